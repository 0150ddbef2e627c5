package com.brasanix.forum.android.model;

/**
 * An uploaded picture or file: the path the server keeps it at, the local path it was changed
 * (cropped, compressed) to, and its attachment id.
 */
public class UploadPictureModel extends BaseModel {

    /**
     * Changing this value makes Java serialization reject instances written with the old one.
     */
    private static final long serialVersionUID = 1L;

    private String picPath;
    private String changePath;
    private long aid;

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

    /**
     * A long here, but a String in TopicDraftModel.
     */
    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    private String folderPath;

    /** The file name with its leading "/". */
    private String name;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * Because of the leading "/", folderPath "/sdcard/DCIM" plus name "/a.jpg" joins to
     * "/sdcard/DCIM/a.jpg" with no separator added.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
