package com.brasanix.forum.android.model;

/**
 * Which paid features the forum has: its own loading page (with its images, names under
 * imgUrl, comma separated).
 */
public class PayStateModel extends BaseModel {

    /**
     * Changing this value makes Java serialization reject instances written with the old one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * False by default, so a forum whose state is never set has no loading page.
     */
    private boolean loadingPage;

    private String loadingPageImage;

    private String imgUrl;

    public boolean isLoadingPage() {
        return loadingPage;
    }

    public void setLoadingPage(boolean loadingPage) {
        this.loadingPage = loadingPage;
    }

    public String getLoadingPageImage() {
        return loadingPageImage;
    }

    public void setLoadingPageImage(String loadingPageImage) {
        this.loadingPageImage = loadingPageImage;
    }

    /**
     * Several names in one string: "a.jpg,b.jpg" splits on the comma into two images.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
