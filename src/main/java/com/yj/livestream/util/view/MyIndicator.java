/*
 * Draws a horizontal row of filled circles centered in the view, one per dot, with the dot at
 * index current in the opaque color and the rest in the translucent one. setDots sets the count
 * and restarts at the first dot, and next and previous step the index. Each of the three requests
 * a redraw.
 */
package com.yj.livestream.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.yj.common.util.LogUtils;

public class MyIndicator extends View {

    private int dots = 0;

    private int current = 0;

    private float radius = 10.0f;

    /**
     * Same color channels as activeColor, but with alpha 0x88 instead of 0xFF, so inactive dots
     * are translucent.
     */
    private int color = 0x8835E0D8;

    private int activeColor = 0xFF35E0D8;

    private Paint paint;

    /**
     * Gap in pixels between the edges of neighbouring circles.
     */
    private int offset = 20;

    public MyIndicator(Context context) {
        this(context, null);
    }

    public MyIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dots <= 0) {
            return;
        }
        // Total row width: 3 dots of radius 10 with offset 20 give 60 + 40 = 100. In a view 300
        // wide, startX is 100 and the centers fall at 110, 140 and 170.
        float allWidth = (2.0f * radius) * dots + (dots - 1) * offset;
        float startX = (getWidth() - allWidth) / 2.0f;
        float centerX = startX + radius;
        // getHeight() / 2 is integer division, done before the result becomes a float.
        float centerY = getHeight() / 2;

        for (int i = 0; i < dots; i++) {
            LogUtils.e("current " + current);
            if (current == i) {
                paint.setColor(activeColor);
            } else {
                paint.setColor(color);
            }
            canvas.drawCircle(centerX, centerY, radius, paint);
            centerX += (2.0f * radius) + offset;
        }
    }

    public void setDots(int dots) {
        this.dots = dots;
        current = 0;
        postInvalidate();
    }

    public void next() {
        // The index is not clamped. A value outside 0 to dots - 1 leaves every dot in the inactive
        // color.
        current++;
        postInvalidate();
    }

    public void previous() {
        current--;
        postInvalidate();
    }
}
