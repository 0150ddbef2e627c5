// Stand-in for the base library's PlazaAppModel: one entry of the discover square.
package com.brasanix.lowest.module.plaza.model;

import java.io.Serializable;

public class PlazaAppModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String modelName;
    private String modelDrawable;
    private int modelAction;
    private int nativeCat;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * The drawable's resource name.
     */
    public String getModelDrawable() {
        return modelDrawable;
    }

    public void setModelDrawable(String modelDrawable) {
        this.modelDrawable = modelDrawable;
    }

    public int getModelAction() {
        return modelAction;
    }

    public void setModelAction(int modelAction) {
        this.modelAction = modelAction;
    }

    public int getNativeCat() {
        return nativeCat;
    }
}
