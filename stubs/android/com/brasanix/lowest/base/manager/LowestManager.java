// Stand-in for the base library's LowestManager: holds the config the app registers for the base
// library's screens (discover square, weather).
package com.brasanix.lowest.base.manager;

import com.brasanix.lowest.base.config.LowestConfig;

public class LowestManager {

    private static LowestManager instance;

    private LowestConfig config;

    public static synchronized LowestManager getInstance() {
        if (instance == null) {
            instance = new LowestManager();
        }
        return instance;
    }

    public LowestConfig getConfig() {
        return config;
    }

    public void setConfig(LowestConfig config) {
        this.config = config;
    }
}
