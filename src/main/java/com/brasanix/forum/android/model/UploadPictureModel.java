package com.brasanix.forum.android.model;

/**
 * A picture picked on the device and, once uploaded, where the server keeps it: picPath is the
 * server's url, changePath the local file (after crop or rotation), aid the attachment id.
 */
public class UploadPictureModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String picPath;

    private String changePath;

    private long aid;

    private String folderPath;

    /** The file name with its leading "/". */
    private String name;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getChangePath() {
        return changePath;
    }

    public void setChangePath(String changePath) {
        this.changePath = changePath;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
