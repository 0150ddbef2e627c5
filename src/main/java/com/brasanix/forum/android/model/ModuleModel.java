/*
 * Holds one home module read from the config, each value in a field with a plain getter and
 * setter. No setter checks or converts anything, so screens read back exactly what was set. Four
 * ints pick the tab, board, detail and list styles, and moduleType picks the module's kind.
 */
package com.brasanix.forum.android.model;

/**
 * One home module of the config: its type (1 portal, 2 boards, 3 gallery, 4 messages, 5
 * discover) and the display styles of its screens.
 */
public class ModuleModel extends BaseModel {

    /**
     * Fixed id for Java serialization: while it stays 1, instances written before a field was
     * added can still be read back.
     */
    private static final long serialVersionUID = 1L;

    private int tabStyle;
    private int boardStyle;
    private int detailStyle;
    private int listStyle;
    private String moduleIcon;
    private String moduleName;
    private int moduleStatus;
    /**
     * Stays at its default of 0 until set, and 0 is none of the types 1 to 5, so an unset module
     * matches no kind.
     */
    private int moduleType;
    private int position;

    public int getTabStyle() {
        return tabStyle;
    }

    public void setTabStyle(int tabStyle) {
        this.tabStyle = tabStyle;
    }

    public int getBoardStyle() {
        return boardStyle;
    }

    public void setBoardStyle(int boardStyle) {
        this.boardStyle = boardStyle;
    }

    public int getDetailStyle() {
        return detailStyle;
    }

    public void setDetailStyle(int detailStyle) {
        this.detailStyle = detailStyle;
    }

    public int getListStyle() {
        return listStyle;
    }

    public void setListStyle(int listStyle) {
        this.listStyle = listStyle;
    }

    public String getModuleIcon() {
        return moduleIcon;
    }

    public void setModuleIcon(String moduleIcon) {
        this.moduleIcon = moduleIcon;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getModuleStatus() {
        return moduleStatus;
    }

    public void setModuleStatus(int moduleStatus) {
        this.moduleStatus = moduleStatus;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
