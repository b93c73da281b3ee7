/*
 * Adapter for a row of style choices that runs in one of two modes, chosen by type. Mode 0 shows a
 * "none" image followed by one stroked-text sample per Combine constant; any other mode shows the
 * drawable resources held in list. A single selected index drives the highlight border, and both
 * the public setter and a row tap change it and refresh only the old and new rows. Holders are
 * inner instances that read type and currentIndex straight from the adapter, and each captures the
 * callback when it is created, so setOnClick must be called first.
 */
package com.yj.livestream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meihu.beauty.glide.ImgLoader;
import com.yj.common.util.LogUtils;
import com.yj.livestream.R;
import com.yj.livestream.util.enums.Combine;
import com.yj.livestream.util.view.StrokeTextView;

import java.util.List;

public class StyleItemAdapter extends RecyclerView.Adapter<StyleItemAdapter.StyleItemHolder> {
    private Context context;
    private int layout;
    private OnClick onClick;
    /**
     * Selected row, starting at the first; in mode 0, index 0 is the "none" choice.
     */
    private int currentIndex = 0;
    private List<Integer> list;
    /**
     * 0 selects the Combine mode; any other value makes list the item source and the image the
     * only view that is bound.
     */
    private int type = 0;

    public void setCurrentIndex(int index) {
        // Negative input is clamped to 0, so this adapter always has a selected row rather than
        // using -1 for none.
        if (index < 0) index = 0;
        LogUtils.e("color index " + index);
        if (currentIndex != index) {
            int old = currentIndex;
            currentIndex = index;
            // Both rows are refreshed so the old border is cleared and the new one is drawn.
            notifyItemChanged(old);
            notifyItemChanged(currentIndex);
        }
    }

    public void setOnClick(OnClick Click) {
        onClick = Click;
    }

    public interface OnClick {
        void click(int position);
    }

    public StyleItemAdapter(Context context, int layout, List<Integer> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    public StyleItemAdapter(Context context, int layout, List<Integer> list, int type) {
        this.context = context;
        this.layout = layout;
        this.list = list;
        this.type = type;
    }

    @NonNull
    @Override
    public StyleItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new StyleItemHolder(view, onClick);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull StyleItemHolder holder, int position) {
        // Rows are recycled, so each branch sets the visibility of both views rather than relying
        // on the layout defaults.
        if (type == 0) {
            if (position == 0) {
                if (holder.item_typeface.getVisibility() == View.VISIBLE)
                    holder.item_typeface.setVisibility(View.GONE);
                if (holder.item_img.getVisibility() == View.GONE)
                    holder.item_img.setVisibility(View.VISIBLE);
                ImgLoader.displayLocal(context, R.mipmap.oval_none, holder.item_img);
            } else {
                if (holder.item_img.getVisibility() == View.VISIBLE)
                    holder.item_img.setVisibility(View.GONE);
                if (holder.item_typeface.getVisibility() == View.GONE)
                    holder.item_typeface.setVisibility(View.VISIBLE);
                // The position is shifted by one because row 0 is the "none" image; e.g. with 5
                // Combine constants there are 6 rows, and row 3 shows Combine index 2.
                Combine combine = Combine.values()[position - 1];
                holder.item_typeface.setStrokeColor(context.getColor(combine.getStrokeColor().getColor()));
                holder.item_typeface.setTextColor(context.getColor(combine.getTextColor().getColor()));
            }
        } else {
            ImgLoader.displayLocal(context, list.get(position), holder.item_img);
        }
        if (currentIndex == position) {
            // Mode 0 uses an oval border and other modes a rounded one; unselected rows have their
            // background removed so recycled views lose an old highlight.
            holder.item_layout.setBackgroundResource(type == 0 ? R.drawable.teal_oval_border : R.drawable.teal_round_border);
        } else {
            holder.item_layout.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        // Mode 0 adds one to the enum size for the leading "none" row; list is counted only in
        // other modes.
        return type == 0 ? Combine.values().length + 1 : list.size();
    }

    class StyleItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout item_layout;
        public ImageView item_img;
        public StrokeTextView item_typeface;

        public StyleItemHolder(@NonNull View itemView, OnClick click) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            item_img = itemView.findViewById(R.id.item_img);
            // The text view is looked up only in mode 0, so item_typeface stays null in other
            // modes, where the bind code never touches it.
            if (type == 0) item_typeface = itemView.findViewById(R.id.item_typeface);
            if (click != null) {
                item_layout.setOnClickListener(v -> {
                    // The position is read at tap time, so it matches the row's current place even
                    // after items have moved.
                    int index = getAdapterPosition();
                    if (index != currentIndex) {
                        // The callback runs before the index changes; tapping the row that is
                        // already selected does nothing.
                        click.click(index);
                        int old = currentIndex;
                        currentIndex = index;
                        StyleItemAdapter.this.notifyItemChanged(currentIndex);
                        StyleItemAdapter.this.notifyItemChanged(old);
                    }
                });
            }
        }
    }
}
