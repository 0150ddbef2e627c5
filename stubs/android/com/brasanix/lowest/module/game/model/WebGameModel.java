// Stand-in for the base library's WebGameModel: one web game of the game center.
package com.brasanix.lowest.module.game.model;

import java.io.Serializable;

public class WebGameModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
