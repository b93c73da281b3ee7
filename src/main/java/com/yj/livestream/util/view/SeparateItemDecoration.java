/*
 * Puts a fixed gap under each RecyclerView item by setting only the bottom offset of its
 * rectangle.
 */
package com.yj.livestream.util.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SeparateItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Gap in pixels, added below every item including the last.
     */
    private int space;

    public SeparateItemDecoration(int space){
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
