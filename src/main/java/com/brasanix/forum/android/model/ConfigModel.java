/*
 * Holds the forum's settings as get/set pairs with no logic. The module list is kept and handed
 * back as the same list object.
 */
package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The forum's config: whether it has a portal, its style and its home modules.
 */
public class ConfigModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private boolean hasPortal;
    /**
     * An int kept as given and 0 until set. hasPortal is false until set.
     */
    private int style;
    private List<ModuleModel> moduleList;

    public boolean isHasPortal() {
        return hasPortal;
    }

    public void setHasPortal(boolean hasPortal) {
        this.hasPortal = hasPortal;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<ModuleModel> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<ModuleModel> moduleList) {
        this.moduleList = moduleList;
    }
}
