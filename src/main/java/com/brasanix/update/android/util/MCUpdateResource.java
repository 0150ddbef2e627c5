/*
 * Looks up the update module's layout, view and string ids by name, passing each lookup to
 * MCResource. One shared instance is kept, and it is rebuilt whenever MCResource.getInstance
 * returns a different object for the context given.
 */
package com.brasanix.update.android.util;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;

/**
 * The update module's resource lookups by name.
 */
public class MCUpdateResource {

    private static MCUpdateResource instance;

    private MCResource resource;

    private MCUpdateResource(Context context) {
        resource = MCResource.getInstance(context);
    }

    public static synchronized MCUpdateResource getInstance(Context context) {
        // The comparison is by reference, so a replaced MCResource singleton rebuilds this wrapper
        // and no lookup goes through an outdated MCResource.
        if (instance == null || instance.resource != MCResource.getInstance(context)) {
            instance = new MCUpdateResource(context);
        }
        return instance;
    }

    public int getLayoutId(String name) {
        return resource.getLayoutId(name);
    }

    public int getViewId(String name) {
        return resource.getViewId(name);
    }

    public int getStringId(String name) {
        return resource.getStringId(name);
    }
}
