// Stand-in for the base library's AdManager: ad services are not rebuilt, so no ad is ever held and
// recycling a tag frees nothing.
package com.brasanix.lowest.module.ad.manager;

public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Frees the ads shown under the tag; none are ever shown here.
     */
    public void recyclAdByTag(String tag) {
    }
}
