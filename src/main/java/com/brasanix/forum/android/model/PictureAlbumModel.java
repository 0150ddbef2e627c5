package com.brasanix.forum.android.model;

/**
 * One folder of pictures on the device: its path, name, picture count and cover picture.
 */
public class PictureAlbumModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String path;

    private String name;

    /**
     * The number of pictures in the folder, not a size in bytes; 0 until set.
     */
    private int size;

    /** The cover: the newest picture of the folder. */
    private String picturePath;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The newest picture's path, used as the folder's cover; null until set.
     */
    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
