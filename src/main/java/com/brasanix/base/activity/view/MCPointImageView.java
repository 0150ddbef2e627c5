/*
 * Keeps the picture's placement in one matrix that only ever gets uniform scales and shifts, so
 * its x scale is the picture's zoom. A new bitmap or a new view size fits the picture again and
 * records that fit as the scale rate, which is the floor for every zoom. Touches feed a pinch
 * detector and a gesture detector for taps, double taps and pans, and every change goes through
 * applyMatrix, which pulls the picture back over the view. The touch handler also tracks the
 * horizontal drag direction to decide when the parent may take a drag for the pager.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A zoomable picture: it opens fitted to the view (the scale rate), zooms with two fingers or a
 * double tap, pans while zoomed, and tells its listener of a single tap. While the picture is
 * zoomed in, the pager set with setViewPager does not turn the page on a drag.
 */
public class MCPointImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * Scratch array for the matrix values, shared by getScale, applyMatrix and atSideEdge; each
     * fills it before reading it.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Stays 1 until fitImage runs with a drawable and a measured view.
     */
    private float scaleRate = 1f;
    private MCImageViewPager viewPager;
    private MCPointImageViewSingleTapListener singleTapListener;
    private float lastTouchX;
    /**
     * Horizontal move since the previous touch event, positive when the finger goes right, and
     * zero on a down.
     */
    private float dragDx;

    public MCPointImageView(Context context) {
        this(context, null);
    }

    public MCPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the pinched zoom between the rate and four times it: with a rate of 0.5,
                // a pinch toward 3 stops at 2 and one toward 0.3 stops at 0.5.
                float target = Math.max(scaleRate, Math.min(getScale() * detector.getScaleFactor(),
                        scaleRate * MAX_ZOOM));
                // Scaling by the ratio to the current zoom lands exactly on the target, about the
                // fingers' focus.
                postScale(target / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture goes back to the fitted scale, and a fitted one doubles.
                float target = getScale() > scaleRate ? scaleRate : scaleRate * 2;
                zoomTo(target, e.getX(), e.getY(), 200f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only while zoomed in; at the fitted scale the picture is no larger than the
                // view, so applyMatrix would centre it again anyway.
                if (getScale() > scaleRate) {
                    imageMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setPointImageViewSingleTapListener(MCPointImageViewSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    public void setViewPager(MCImageViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * The scale that fits the whole picture into the view.
     */
    public float getScaleRate() {
        return scaleRate;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Zooms to the scale around the point (cx, cy) over the given milliseconds.
     */
    public void zoomTo(final float scale, final float cx, final float cy, final float durationMs) {
        // Start scale and time are taken at the call, so the animation runs from the zoom current
        // then.
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                // Progress t runs from 0 to 1 over the duration, and a duration of zero or less
                // jumps to the end in one step; with start 1, target 2 and 200 ms, a frame at 100
                // ms asks for 1.5.
                float t = durationMs <= 0 ? 1f
                        : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / durationMs);
                float target = startScale + (scale - startScale) * t;
                postScale(target / getScale(), cx, cy);
                if (t < 1f) {
                    // Re-posts itself each frame until the end is reached.
                    post(this);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Taken after the detectors run, so the move spans from the previous event.
        dragDx = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 0 : event.getX() - lastTouchX;
        lastTouchX = event.getX();
        if (viewPager != null && getParent() != null) {
            // A zoomed picture keeps drags from the pager until it reaches its side edge.
            getParent().requestDisallowInterceptTouchEvent(getScale() > scaleRate + 0.01f && !atSideEdge());
        }
        return true;
    }

    /**
     * Needs a drawable with a known size and a laid-out view; otherwise the old rate stays and the
     * next bitmap or size change tries again.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole picture: a 2000×1000 picture in a 1080×1920 view gets
        // 0.54, is shown at 1080×540 and is moved down 690 px to centre it.
        scaleRate = Math.min(getWidth() / dw, getHeight() / dh);
        imageMatrix.reset();
        imageMatrix.postScale(scaleRate, scaleRate);
        imageMatrix.postTranslate((getWidth() - dw * scaleRate) / 2, (getHeight() - dh * scaleRate) / 2);
        applyMatrix();
    }

    private float getScale() {
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void postScale(float factor, float cx, float cy) {
        imageMatrix.postScale(factor, factor, cx, cy);
        applyMatrix();
    }

    /**
     * Keeps the picture over the view: centred where it is smaller, edge to edge where larger.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            imageMatrix.getValues(values);
            float w = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
            float h = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            // In a 1000 px wide view, an 800 px wide picture at x 50 moves by 50 to sit centred at
            // 100; a 2000 px wide one at x 100 moves back to 0, and one at x -1500 moves to -1000
            // so its right edge meets the view's.
            float dx = w <= getWidth() ? (getWidth() - w) / 2 - x : Math.min(0, Math.max(getWidth() - w, x)) - x;
            float dy = h <= getHeight() ? (getHeight() - h) / 2 - y : Math.min(0, Math.max(getHeight() - h, y)) - y;
            imageMatrix.postTranslate(dx, dy);
        }
        // The matrix is applied even without a drawable.
        setImageMatrix(imageMatrix);
    }

    /**
     * True when the drag pushes toward a side the picture has already reached, within a pixel, so
     * the pager may take it; with a drawable, a down has no drag and is never at an edge, and with
     * no drawable every drag counts as at the edge.
     */
    private boolean atSideEdge() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return true;
        }
        imageMatrix.getValues(values);
        float w = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float x = values[Matrix.MTRANS_X];
        return (dragDx > 0 && x >= -1) || (dragDx < 0 && x + w <= getWidth() + 1);
    }

    public interface MCPointImageViewSingleTapListener {
        void onSingleTap(MotionEvent e);
    }
}
