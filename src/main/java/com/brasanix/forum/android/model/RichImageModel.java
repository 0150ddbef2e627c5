package com.brasanix.forum.android.model;

/**
 * A picture for the image viewer, with the text shared along with it.
 */
public class RichImageModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String imageUrl;
    private String imageDesc;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The text shared with the picture; it may stay null when only imageUrl is set.
     */
    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }
}
