package com.brasanix.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import java.io.FileOutputStream;

/**
 * Decodes image files scaled down to fit the sizes asked for.
 */
public class ImageUtil {

    /**
     * Decodes the file no wider than maxWidth; scale is the share of the free memory the caller
     * allows for it, so a very tall image is sampled down further to fit that share.
     */
    public static Bitmap getBitmapFromMedia(Context context, String path, float scale,
            int maxWidth) {
        Runtime runtime = Runtime.getRuntime();
        long free = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        return decode(path, maxWidth, 0, (long) (free * scale));
    }

    public static Bitmap getBitmapFromMedia(Context context, String path, int maxWidth,
            int maxHeight) {
        return decode(path, maxWidth, maxHeight);
    }

    private static Bitmap decode(String path, int maxWidth, int maxHeight) {
        return decode(path, maxWidth, maxHeight, 0);
    }

    /** maxBytes, when above 0, bounds the decoded bitmap's size at 4 bytes a pixel. */
    private static Bitmap decode(String path, int maxWidth, int maxHeight, long maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while ((maxWidth > 0 && options.outWidth / sample > maxWidth)
                || (maxHeight > 0 && options.outHeight / sample > maxHeight)
                || (maxBytes > 0 && 4L * (options.outWidth / sample)
                        * (options.outHeight / sample) > maxBytes)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the image at path, no wider than maxWidth, as a JPEG of the same name into the
     * compress folder and answers that folder (without a closing separator); callers add the
     * name.
     */
    public static String compressBitmap(String path, int maxWidth, Context context) {
        String dir = MCLibIOUtil.getImageCachePath(context) + "compress";
        MCLibIOUtil.makeDirs(dir);
        Bitmap bitmap = decode(path, maxWidth, 0);
        if (bitmap == null) {
            return dir;
        }
        java.io.OutputStream out = null;
        try {
            out = new java.io.FileOutputStream(dir + path.substring(path.lastIndexOf("/")));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dir;
    }

    /**
     * Decodes the file no wider than the screen.
     */
    public static Bitmap getBitmapFromMedia(Context context, String path) {
        return decode(path, PhoneUtil.getDisplayWidth(context), 0);
    }

    /**
     * The bitmap shrunk to a scale-th of its width and height.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int scale, Context context) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale),
                Math.max(1, bitmap.getHeight() / scale), true);
    }

    /**
     * Writes the bitmap as a JPEG to path and answers path.
     */
    public static String compressBitmap(Bitmap bitmap, String path, Context context) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            MCLogUtil.e("ImageUtil", "could not write " + path + ": " + e);
        }
        return path;
    }

    /**
     * The bitmap turned by degrees (90 turns right, -90 left).
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }

    /**
     * The middle of the bitmap scaled to fill width x height (ThumbnailUtils options).
     */
    public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height, int options) {
        return android.media.ThumbnailUtils.extractThumbnail(bitmap, width, height, options);
    }
}
