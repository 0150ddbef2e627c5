/*
 * Pairs a portal module's long id with its display name, stored as given; the id reads 0 and the
 * name null until set.
 */
package com.brasanix.forum.android.model;

/**
 * A portal module offered as a tab of the portal.
 */
public class PortalModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private long moduleId;
    private String moduleName;

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
