/*
 * Finds resource ids at run time by name and type within the app's own package, through
 * Resources.getIdentifier. One shared instance is kept, and it is rebuilt whenever a caller passes
 * a different application context. Each id getter returns 0 when no resource of that name and type
 * exists. getString turns that 0 into an empty string. getColor and getDrawable pass the 0 on to
 * Resources, which throws Resources.NotFoundException.
 */
package com.brasanix.base.activity.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Finds the app's resources by name, so that code never holds generated ids.
 */
public class MCResource {

    private static MCResource instance;

    private Context context;

    private Resources resources;

    private String packageName;

    private MCResource(Context context) {
        // Keeping the application context, not the caller's, stops the static instance from
        // holding on to a screen.
        this.context = context.getApplicationContext();
        this.resources = this.context.getResources();
        this.packageName = this.context.getPackageName();
    }

    public static synchronized MCResource getInstance(Context context) {
        // The contexts are compared by identity, not with equals.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MCResource(context);
        }
        return instance;
    }

    private int getId(String name, String type) {
        return resources.getIdentifier(name, type, packageName);
    }

    public int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public int getViewId(String name) {
        return getId(name, "id");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    public String getString(String name) {
        int id = getStringId(name);
        return id == 0 ? "" : resources.getString(id);
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getColorId(String name) {
        return getId(name, "color");
    }

    public int getColor(String name) {
        return resources.getColor(getColorId(name));
    }

    public int getAnimId(String name) {
        return getId(name, "anim");
    }

    public int getStyleId(String name) {
        return getId(name, "style");
    }

    public int getDimenId(String name) {
        return getId(name, "dimen");
    }

    public android.graphics.drawable.Drawable getDrawable(String name) {
        return resources.getDrawable(getDrawableId(name));
    }
}
