/*
 * Works out the size at which an image should be shown on the device screen and returns it as a
 * BitmapModel. The Bitmap overload reads the bitmap's pixel size and delegates with a divisor of
 * 1, meaning the full screen. The int overload compares each side with the screen and either keeps
 * the original size or fits one side to the screen, deriving the other from the aspect ratio. The
 * context is cast to Activity, so any other Context type throws ClassCastException.
 */
package com.brasanix.lowest.module.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brasanix.lowest.base.model.BitmapModel;
import com.brasanix.forum.android.util.PhoneUtil;

public class BitmapUtil {

    /**
     * 根据图片原高宽拉伸到手机屏幕的高宽
     * 
     * @param context
     * @param bitmap
     * @param doOverScreen
     *            true时比屏幕小的图片拉伸到屏幕大小， false时保持原大小
     */
    public static BitmapModel getBitmapWidHeightByScreen(
            final Context context, Bitmap bitmap, boolean doOverScreen) {

        // 图片的原宽高
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        return getBitmapWidHeightByScreen(context, originalWidth,
                originalHeight, doOverScreen, 1);
    }

    /**
     * 根据图片原高宽拉伸到手机屏幕的高宽
     * 
     * @param context
     * @param originalWidth
     * @param originalHeight
     * @param doOverScreen
     *            true时比屏幕小的图片拉伸到屏幕大小， false时保持原大小
     * @param divide
     *            屏幕宽高的除数
     */
    public static BitmapModel getBitmapWidHeightByScreen(
            final Context context, int originalWidth, int originalHeight,
            boolean doOverScreen, int divide) {

        // 手机的宽度高度
        int screenWidth = PhoneUtil.getDisplayWidth((Activity) context)
                / divide;
        // Integer division by divide, so a divide of 2 fits against half the screen in each
        // direction, and a divide of 0 throws ArithmeticException.
        int screenHeight = PhoneUtil.getDisplayHeight((Activity) context)
                / divide;

        // 图片比屏幕大的倍数
        float scale_w = originalWidth / (float) screenWidth;
        float scale_h = originalHeight / (float) screenHeight;

        // scale_wh turns a fixed width into a matching height, and scale_hw turns a fixed height
        // into a matching width, so the aspect ratio is kept.
        float scale_wh = originalHeight / (float) originalWidth;
        float scale_hw = originalWidth / (float) originalHeight;

        BitmapModel model = new BitmapModel();

        // 两者都是小于1，说明图片比屏幕小
        if (scale_w <= 1 && scale_h <= 1 && doOverScreen) {
            // The side closer to the screen edge is stretched to it. Example: screen 1080x1920,
            // image 540x480 gives scale_w 0.5 and scale_h 0.25, so width 1080 and height
            // (int)(1080 * 0.889) = 960.
            if (scale_w >= scale_h) { // 说明图片宽度比较占优势
                model.setWidth(screenWidth);
                model.setHeight((int) (screenWidth * scale_wh));
            } else if (scale_w < scale_h) {
                model.setHeight(screenHeight);
                model.setWidth((int) (screenHeight * scale_hw));
            }
        } else if (scale_w <= 1 && scale_h <= 1 && !doOverScreen) {
            model.setWidth(originalWidth);
            model.setHeight(originalHeight);
        }
        // 宽度大于屏幕宽度，高度不大于屏幕高度
        else if (scale_w > 1 && scale_h <= 1) {
            model.setWidth(screenWidth);
            model.setHeight((int) (screenWidth * scale_wh));
        }
        // 宽度不大于屏幕宽度，高度大于屏幕高度
        else if (scale_w <= 1 && scale_h > 1) {
            model.setHeight(screenHeight);
            model.setWidth((int) (screenHeight * scale_hw));
        }
        // 两者都大于屏幕的宽度和高度
        else if (scale_w > 1 && scale_h > 1) {
            // The side that overflows more is clamped, so the other side ends up inside the screen
            // too. Example: screen 1080x1920, image 2160x2400 gives 2.0 against 1.25, so width
            // 1080 and height 1200.
            if (scale_w >= scale_h) { // 说明宽越出屏幕的比例更大
                model.setWidth(screenWidth);
                model.setHeight((int) (screenWidth * scale_wh));
            } else {
                model.setHeight(screenHeight);
                model.setWidth((int) (screenHeight * scale_hw));
            }

        }

        return model;
    }

}
