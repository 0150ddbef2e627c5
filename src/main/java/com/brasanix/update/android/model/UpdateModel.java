/*
 * Serializable holder for one offered app version, filled by the update service from the server's
 * answer. It carries an integer version code compared against the installed one, a version name,
 * the app name, notes and a download link.
 */
package com.brasanix.update.android.model;

import java.io.Serializable;

/**
 * The newest version of the app the server offers: its number, name, notes and where its apk is
 * downloaded from.
 */
public class UpdateModel implements Serializable {

    /**
     * Fixed, so a serialized instance still reads back while its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Compared with the installed package's versionCode, and used as the primary key of the update
     * status table.
     */
    private int versionCode;

    private String versionName;

    private String appName;

    private String description;

    /**
     * Where the apk is downloaded from.
     */
    private String link;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
