/*
 * Reserves room to the right of and below each cell equal to the drawable's intrinsic size, then
 * paints the drawable into that room for every attached child.
 */
package com.yj.livestream.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

// Draws the drawable below and to the right of every cell, sized by its intrinsic width/height.
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public GridItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int w = divider.getIntrinsicWidth();
        int h = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            // right includes the divider width, so the bottom strip also fills the corner where
            // the two strips meet. Example: child right 100, no margin, w 2 gives a bottom strip
            // out to x 102 and a right strip from 100 to 102.
            int right = child.getRight() + lp.rightMargin + w;
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // The bottom strip spans the cell and its margins, h tall. The right strip then runs
            // from top to bottom beside it, without the corner.
            divider.setBounds(left, bottom, right, bottom + h);
            divider.draw(c);
            divider.setBounds(right - w, top, right, bottom);
            divider.draw(c);
        }
    }
}
