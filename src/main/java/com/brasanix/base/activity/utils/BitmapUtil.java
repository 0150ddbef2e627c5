package com.brasanix.base.activity.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the top bar's user icon.
 */
public class BitmapUtil {

    /**
     * The image scaled into a width x height picture with corners of the given radius; a radius of
     * half the size gives a round photo.
     */
    public static Bitmap createFramedPhoto2(int width, int height, Bitmap image, float radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF frame = new RectF(0, 0, width, height);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the picture only where
        // the mask has paint, so the corners stay clear.
        canvas.drawRoundRect(frame, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole image is stretched to width x height without keeping its aspect ratio: a
        // 100x50 image in 80x80 is distorted.
        canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()),
                new Rect(0, 0, width, height), paint);
        return output;
    }
}
