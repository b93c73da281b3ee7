/*
 * Adapter for the top-up package choices: each row shows a goods number and an amount from a
 * GoodsItem, the chosen row gets a teal border and the others a gray one. No callback is offered.
 * Taps only move currentIndex and redraw the two affected rows, and the caller reads the choice
 * back through getCurrentIndex.
 */
package com.yj.livestream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.GoodsItem;
import com.yj.livestream.R;

import java.util.List;

public class TopUpAdapter extends RecyclerView.Adapter<TopUpAdapter.TopUpHolder> {
    private Context context;
    private int layout;
    /**
     * Starts at 0, so the first package is chosen before any tap; an empty list still reports 0.
     */
    private int currentIndex = 0;
    private List<GoodsItem> topUpItems;

    /**
     * The only way the chosen package leaves this adapter.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public TopUpAdapter(Context context, int layout, List<GoodsItem> topUpItems) {
        this.context = context;
        this.layout = layout;
        this.topUpItems = topUpItems;
    }

    @NonNull
    @Override
    public TopUpHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new TopUpHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull TopUpHolder holder, int position) {
        holder.top_up_hour.setText(topUpItems.get(position).getGoodsNumber());
        holder.top_up_price.setText(topUpItems.get(position).getAmount());
        // Both branches set a border, so recycled rows never keep the teal one.
        if (currentIndex == position) {
            holder.top_up_layout.setBackgroundResource(R.drawable.teal_border);
        } else {
            holder.top_up_layout.setBackgroundResource(R.drawable.gray_border);
        }
    }

    @Override
    public int getItemCount() {
        return topUpItems.size();
    }

    class TopUpHolder extends RecyclerView.ViewHolder {
        public TextView top_up_hour;
        public TextView top_up_price;
        public LinearLayout top_up_layout;

        public TopUpHolder(@NonNull View itemView) {
            super(itemView);
            top_up_hour = itemView.findViewById(R.id.top_up_hour);
            top_up_price = itemView.findViewById(R.id.top_up_price);
            top_up_layout = itemView.findViewById(R.id.top_up_layout);
            // Attached unconditionally because no callback is involved; the position is read at
            // tap time.
            top_up_layout.setOnClickListener(v -> {
                int index = getAdapterPosition();
                // Tapping the chosen row again keeps it chosen instead of clearing it.
                if (index != currentIndex) {
                    int old = currentIndex;
                    currentIndex = index;
                    TopUpAdapter.this.notifyItemChanged(old);
                    TopUpAdapter.this.notifyItemChanged(currentIndex);
                }
            });
        }
    }
}
