/*
 * Lays out items top to bottom as an endless loop. All scroll state is two values: firstPos, the
 * adapter position of the top laid-out item, and firstOffset, that item's top edge in pixels.
 * Scrolling shifts firstOffset, and fill then rebuilds every child from those two values, wrapping
 * positions modulo the item count.
 */
package com.yj.livestream.util.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// Vertical list whose items repeat endlessly: after the last item comes the first again.
public class CycleLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Only VERTICAL enables scrolling. Horizontal scrolling is never offered, so any other value
     * freezes the list.
     */
    private int orientation = RecyclerView.VERTICAL;
    private int firstPos;
    private int firstOffset;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        // Resets to the first item when the list has shrunk below the remembered position.
        if (firstPos >= getItemCount())
            firstPos = 0;
        fill(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0)
            return 0;
        firstOffset -= dy;
        fill(recycler);
        // Consumes all of dy, since a loop has no end to stop at.
        return dy;
    }

    @Override
    public void scrollToPosition(int position) {
        firstPos = position;
        firstOffset = getPaddingTop();
        requestLayout();
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int n = getItemCount();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // Move the first item so that it covers the top edge, wrapping around the ends; stop if
        // a whole round of items has no height.
        for (int empty = 0; firstOffset > top && empty < n; ) {
            // Wraps backwards: with 5 items, stepping back from 0 gives (0 - 1 + 5) % 5 = 4.
            firstPos = (firstPos - 1 + n) % n;
            int h = heightOf(recycler, firstPos);
            firstOffset -= h;
            empty = h > 0 ? 0 : empty + 1;
        }
        // Reached only when a whole round of items had zero height; this pins the first item to
        // the top.
        if (firstOffset > top)
            firstOffset = top;
        // Skips items scrolled fully above the top. With top 0, firstOffset -120 and a 100 px
        // item, -120 + 100 = -20 <= 0, so firstOffset becomes -20 and the next item becomes first.
        for (int empty = 0; empty < n; ) {
            int h = heightOf(recycler, firstPos);
            if (firstOffset + h > top)
                break;
            firstOffset += h;
            firstPos = (firstPos + 1) % n;
            empty = h > 0 ? 0 : empty + 1;
        }
        int y = firstOffset;
        int pos = firstPos;
        // Places each position at most once, so a short list leaves a gap rather than showing an
        // item twice.
        for (int i = 0; i < n && y < bottom; i++) {
            View view = recycler.getViewForPosition(pos);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int h = getDecoratedMeasuredHeight(view);
            layoutDecorated(view, getPaddingLeft(), y, getPaddingLeft() + getDecoratedMeasuredWidth(view), y + h);
            y += h;
            pos = (pos + 1) % n;
        }
        // Views still in scrap were not reused in this pass. The copy is needed because
        // recycleView removes them from the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList()))
            recycler.recycleView(holder.itemView);
    }

    private int heightOf(RecyclerView.Recycler recycler, int pos) {
        // Measures the item without keeping the view, which goes straight back to the pool for the
        // next getViewForPosition.
        View view = recycler.getViewForPosition(pos);
        measureChildWithMargins(view, 0, 0);
        int h = getDecoratedMeasuredHeight(view);
        recycler.recycleView(view);
        return h;
    }
}
