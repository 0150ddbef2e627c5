/*
 * Holds one decoded movie and a start time. onDraw picks the frame from the time since the first
 * draw and keeps asking for redraws while the movie has a length. setGifImage replaces the movie
 * and restarts the clock, and free drops it so that nothing more is drawn. Every touch goes to the
 * tap detector and is consumed.
 */
package com.brasanix.base.activity.view.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF, fitted into the view and centred. The listener hears a single tap and,
 * once the stream is read, whether decoding failed.
 */
public class GifView extends ImageView {

    private Movie movie;
    /**
     * Zero until the first draw after a new image, when onDraw sets it.
     */
    private long movieStart;
    private GifImageType gifImageType = GifImageType.SYNC_DECODER;
    private GifViewListener gifViewListener;
    private final GestureDetector gestureDetector;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gifViewListener != null) {
                    gifViewListener.onSingleTap(e);
                }
                return true;
            }
        });
    }

    public void setGifViewListener(GifViewListener gifViewListener) {
        this.gifViewListener = gifViewListener;
    }

    public void setGifImageType(GifImageType gifImageType) {
        this.gifImageType = gifImageType;
    }

    /**
     * Reads and decodes the whole stream, then starts playing; the listener's done tells failure.
     */
    public void setGifImage(InputStream is) {
        Movie decoded = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads the whole stream into memory first, because the movie is decoded from a byte
            // array.
            while ((n = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            byte[] data = bytes.toByteArray();
            decoded = Movie.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            // A read error leaves no movie, and the listener below then hears of a failure.
            decoded = null;
        }
        movie = decoded;
        movieStart = 0;
        invalidate();
        if (gifViewListener != null) {
            // Called on every load, after the old movie has already been replaced.
            gifViewListener.done(movie == null);
        }
    }

    /**
     * Stops playing and lets the decoded frames go.
     */
    public void free() {
        movie = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once, so the checks and the drawing below use the same movie.
        Movie current = movie;
        if (current == null || current.width() <= 0 || current.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = current.duration();
        // The clock wraps by the duration: with a 1000 ms GIF, 2500 ms after the start the frame
        // at 500 is shown, and a duration of 0 always shows time 0.
        current.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        // Fits and centres the movie: a 300×200 GIF in a 600×600 view scales by 2 to 600×400 and
        // is moved down 100 px.
        float scale = Math.min(getWidth() / (float) current.width(), getHeight() / (float) current.height());
        canvas.save();
        canvas.translate((getWidth() - current.width() * scale) / 2, (getHeight() - current.height() * scale) / 2);
        canvas.scale(scale, scale);
        current.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            // Only a movie with a length asks for the next frame; a still one is drawn again only
            // when something else invalidates the view.
            postInvalidateOnAnimation();
        }
    }

    /**
     * How the frames are decoded: SYNC_DECODER decodes them while playing.
     */
    public enum GifImageType {
        SYNC_DECODER
    }

    public interface GifViewListener {

        void onSingleTap(MotionEvent e);

        void done(boolean isFail);
    }
}
