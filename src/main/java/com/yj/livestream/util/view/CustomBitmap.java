/*
 * Keeps one bitmap's resting place, id and optional animation for DrawingView, which sets x and y
 * directly, calls advance with the time between frames and asks draw to paint it. elapsed counts
 * milliseconds into the current cycle, and draw turns it into a fraction of the cycle that picks
 * the frame.
 */
package com.yj.livestream.util.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.yj.livestream.util.enums.Animate;

// A bitmap placed on DrawingView at (x, y), optionally animated over `duration` seconds per cycle.
public class CustomBitmap {
    private final Bitmap bitmap;
    private long id;
    private Animate animate;
    private int duration;
    float x, y;
    /**
     * Milliseconds into the current cycle; advance keeps it below duration * 1000 for non-negative
     * steps.
     */
    private long elapsed;

    public CustomBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAnimate(Animate animate) {
        this.animate = animate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    boolean isAnimated() {
        return animate != null && duration > 0;
    }

    /**
     * Only meaningful while isAnimated holds, because with duration 0 the modulus is zero and long
     * division throws ArithmeticException. Example: duration 2 and elapsed 1900, then advance(300)
     * gives 2200 % 2000 = 200.
     */
    void advance(long ms) {
        elapsed = (elapsed + ms) % (duration * 1000L);
    }

    boolean contains(float px, float py) {
        return px >= x && px < x + bitmap.getWidth() && py >= y && py < y + bitmap.getHeight();
    }

    int getWidth() {
        return bitmap.getWidth();
    }

    int getHeight() {
        return bitmap.getHeight();
    }

    // Draws at rest, or at the current animation frame: flicker fades out and in, the moves
    // scroll across the view and wrap round to the starting place.
    void draw(Canvas canvas, Paint paint, boolean animated, int viewWidth, int viewHeight) {
        float dx = x, dy = y;
        paint.setAlpha(255);
        if (animated && isAnimated()) {
            float p = elapsed / (duration * 1000f);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            switch (animate) {
                case flicker:
                    paint.setAlpha((int) (255 * Math.abs(1 - 2 * p)));
                    break;
                case move_to_right:
                    // Adding w before wrapping lets the bitmap leave one edge fully before it
                    // comes back at the other, so dx stays in [-w, viewWidth). Example: viewWidth
                    // 100, w 20, x 0, p 0.5 gives wrap(80, 120) - 20 = 60.
                    dx = wrap(x + w + p * (viewWidth + w), viewWidth + w) - w;
                    break;
                case move_to_left:
                    dx = wrap(x + w - p * (viewWidth + w), viewWidth + w) - w;
                    break;
                case move_to_top:
                    dy = wrap(y + h - p * (viewHeight + h), viewHeight + h) - h;
                    break;
                case move_to_bottom:
                    dy = wrap(y + h + p * (viewHeight + h), viewHeight + h) - h;
                    break;
            }
        }
        canvas.drawBitmap(bitmap, dx, dy, paint);
    }

    /**
     * Java's % keeps the sign of value, so a negative remainder is shifted up into [0, span).
     */
    private static float wrap(float value, float span) {
        float r = value % span;
        return r < 0 ? r + span : r;
    }
}
