/*
 * Holds one classification entry as get/set pairs: its id, its name, its filter kind and whether
 * it is picked.
 */
package com.brasanix.forum.android.model;

/**
 * A classification type a board offers for its topics.
 */
public class ClassficationTypeModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as given and 0 when unset, and nothing here tells an unset id apart from a real id of
     * 0.
     */
    private int classficationTypeId;
    private String classficationTypeName;
    /**
     * -1 filters by type id, -2 by sort id.
     */
    private int type;
    /**
     * False until set. Nothing here clears the flag on other entries, so keeping only one entry
     * picked is left to callers.
     */
    private boolean select;

    public int getClassficationTypeId() {
        return classficationTypeId;
    }

    public void setClassficationTypeId(int classficationTypeId) {
        this.classficationTypeId = classficationTypeId;
    }

    public String getClassficationTypeName() {
        return classficationTypeName;
    }

    public void setClassficationTypeName(String classficationTypeName) {
        this.classficationTypeName = classficationTypeName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
