// Stand-in for the base library's BitmapModel: a picture's width and height.
package com.brasanix.lowest.base.model;

public class BitmapModel {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
