// Stand-in for the base library's SearchModel: one result of the discover square's search.
package com.brasanix.lowest.module.plaza.model;

import java.io.Serializable;

public class SearchModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
