/*
 * Keeps an ordered list of CustomBitmaps, where later entries are drawn on top and are hit first,
 * and one selected entry that is reported to OnChange whenever it is set. onDraw runs the
 * animation loop: while any bitmap animates and the view is neither paused nor in edit mode, it
 * advances each one by the time since the last frame and posts another frame. When that stops
 * holding, it posts nothing and forgets the frame time.
 */
package com.yj.livestream.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Holds CustomBitmaps. In edit mode they are shown at rest and can be picked and dragged;
// otherwise they play their animations, and a tap reaches OnChange.onClick while clickable.
public class DrawingView extends View {
    private final List<CustomBitmap> views = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CustomBitmap current;
    private boolean is_edit;
    private boolean paused;
    /**
     * uptimeMillis of the previous running frame, or 0 when the loop is stopped.
     */
    private long lastFrame;
    private float lastX, lastY;
    private OnChange onChange;

    public interface OnChange {
        void onCurrentChanged(boolean selected);

        void onClick();
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnChange(OnChange onChange) {
        this.onChange = onChange;
    }

    public void addBitmap(CustomBitmap bitmap) {
        // Centres the bitmap, clamped to 0 when it is wider or taller than the view. Before layout
        // getWidth is 0, so the bitmap lands at the top-left.
        bitmap.x = Math.max(0, (getWidth() - bitmap.getWidth()) / 2f);
        bitmap.y = Math.max(0, (getHeight() - bitmap.getHeight()) / 2f);
        views.add(bitmap);
        invalidate();
    }

    public void delById(long id) {
        // Walks backwards so removing at i does not skip the next entry. Every bitmap with the id
        // is removed, and the selection is cleared first if it was one of them.
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getId() == id) {
                if (views.get(i) == current)
                    setCurrent(null);
                views.remove(i);
            }
        }
        invalidate();
    }

    public void delCurrent() {
        if (current == null)
            return;
        views.remove(current);
        setCurrent(null);
        invalidate();
    }

    public List<CustomBitmap> getViews() {
        return views;
    }

    public boolean isIs_edit() {
        return is_edit;
    }

    public void setIs_edit(boolean is_edit) {
        this.is_edit = is_edit;
        if (!is_edit)
            setCurrent(null);
        invalidate();
    }

    public void pauseAllAnimate() {
        paused = true;
    }

    public void resumeAllAnimate() {
        paused = false;
        // Invalidating restarts the loop, because onDraw only posts follow-up frames while it is
        // running.
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    private void setCurrent(CustomBitmap bitmap) {
        current = bitmap;
        if (onChange != null)
            onChange.onCurrentChanged(bitmap != null);
    }

    private boolean animating() {
        if (paused || is_edit)
            return false;
        for (CustomBitmap bitmap : views)
            if (bitmap.isAnimated())
                return true;
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean run = animating();
        long now = SystemClock.uptimeMillis();
        // A lastFrame of 0 marks the first running frame, which advances nothing, so the idle gap
        // before a resume is not added to elapsed.
        if (run && lastFrame != 0) {
            for (CustomBitmap bitmap : views)
                if (bitmap.isAnimated())
                    bitmap.advance(now - lastFrame);
        }
        lastFrame = run ? now : 0;
        for (CustomBitmap bitmap : views)
            bitmap.draw(canvas, paint, !is_edit, getWidth(), getHeight());
        if (is_edit && current != null)
            canvas.drawRect(current.x, current.y, current.x + current.getWidth(), current.y + current.getHeight(), border);
        if (run)
            postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode only ACTION_UP matters: any completed tap fires onClick, wherever it
        // lands.
        if (!is_edit) {
            if (!isClickable())
                return false;
            if (event.getAction() == MotionEvent.ACTION_UP && onChange != null)
                onChange.onClick();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                CustomBitmap touched = null;
                // Searches from the end because later bitmaps are drawn on top. A press on empty
                // space selects null and so clears the selection.
                for (int i = views.size() - 1; i >= 0 && touched == null; i--)
                    if (views.get(i).contains(event.getX(), event.getY()))
                        touched = views.get(i);
                setCurrent(touched);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.x += event.getX() - lastX;
                    current.y += event.getY() - lastY;
                    invalidate();
                }
                break;
        }
        // Recorded for every action, including DOWN, so the first MOVE measures its offset from
        // the press point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
