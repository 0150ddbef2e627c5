// Stand-in for the base library's AdContainerModel: the ads of one ad slot (none here).
package com.brasanix.lowest.module.ad.model;

import java.io.Serializable;

public class AdContainerModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
