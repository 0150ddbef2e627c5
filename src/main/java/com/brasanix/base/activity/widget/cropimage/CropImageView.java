package com.brasanix.base.activity.widget.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the picture to crop, fitted to the view, with the square crop frame over it; dragging
 * moves the frame.
 */
public class CropImageView extends ImageView {

    private final Paint framePaint = new Paint();

    /** The crop frame, in the bitmap's coordinates. */
    private Rect cropRect;

    private Bitmap bitmap;

    private float lastX;

    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // viewFrame relies on the image matrix this fit sets up.
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    /**
     * Shows the bitmap; resetFrame drops the frame so a new one is set for it.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetFrame) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (resetFrame) {
            cropRect = null;
        }
    }

    void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
        invalidate();
    }

    Rect getCropRect() {
        return cropRect;
    }

    /** The frame in view coordinates, through the image's fit. */
    private RectF viewFrame() {
        RectF frame = new RectF(cropRect);
        // The image matrix places the bitmap inside the padding, so the padding is added after.
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect != null && bitmap != null) {
            canvas.drawRect(viewFrame(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null || bitmap == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // View pixels per bitmap pixel: a 1000px-wide bitmap shown 500px wide gives 0.5, so a
            // 10px drag moves the frame 20px.
            float scale = viewFrame().width() / cropRect.width();
            int dx = (int) ((event.getX() - lastX) / scale);
            int dy = (int) ((event.getY() - lastY) / scale);
            // Clamped so the frame never leaves the bitmap.
            dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
            cropRect.offset(dx, dy);
            invalidate();
        }
        // Kept on every event, down included, so the first move is measured from the touch point.
        lastX = event.getX();
        lastY = event.getY();
        // Consumes the whole gesture so moves keep arriving.
        return true;
    }
}
