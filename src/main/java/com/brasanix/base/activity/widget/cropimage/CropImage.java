package com.brasanix.base.activity.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops a picture to the square frame its CropImageView shows, and saves the result.
 */
public class CropImage {

    private Context context;

    private CropImageView cropImageView;

    public CropImage(Context context, CropImageView cropImageView) {
        this.context = context;
        this.cropImageView = cropImageView;
    }

    /**
     * Puts the largest centered square frame on the bitmap.
     */
    public void crop(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // E.g. 800x600: side 600, left 100, top 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        cropImageView.setCropRect(new Rect(left, top, left + side, top + side));
    }

    /**
     * The part of the bitmap inside the frame; the whole bitmap when there is no frame.
     */
    public Bitmap cropAndSave(Bitmap bitmap) {
        // The bitmap must be the one the frame was set for; a frame past its edges makes
        // createBitmap throw.
        Rect rect = cropImageView.getCropRect();
        if (bitmap == null || rect == null) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * Writes the bitmap as a JPEG to path, making its folder when missing.
     */
    public void saveToLocal(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 90, whatever the path's extension.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed in finally so the file is released even if compress throws.
                out.close();
            }
        } catch (Exception e) {
            // Failures are only logged; the caller is not told.
            e.printStackTrace();
        }
    }
}
