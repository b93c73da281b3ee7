/*
 * Read-only adapter for the top-up history, binding each TopUpRecord's creation time, paid amount,
 * order id and goods name into four text views. It handles no taps and keeps no selection; each
 * row depends only on the list given to the constructor, which is read at bind time.
 */
package com.yj.livestream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.network.bean.TopUpRecord;
import com.yj.livestream.R;

import java.util.List;

public class TopUpRecordAdapter extends RecyclerView.Adapter<TopUpRecordAdapter.TopUpRecordHolder> {
    private Context context;
    private int layout;
    private List<TopUpRecord> topUpRecordItems;

    public TopUpRecordAdapter(Context context, int layout, List<TopUpRecord> topUpRecordItems) {
        this.context = context;
        this.layout = layout;
        this.topUpRecordItems = topUpRecordItems;
    }

    @NonNull
    @Override
    public TopUpRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new TopUpRecordHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopUpRecordHolder holder, int position) {
        holder.record_time.setText(topUpRecordItems.get(position).getCreateTime());
        // The pay amount arrives as a string, is parsed with Float.parseFloat and is then
        // formatted through the price string resource, so a non-numeric value throws
        // NumberFormatException during binding; e.g. "12.5" reaches the pattern as 12.5f.
        holder.record_amount.setText(String.format(context.getString(R.string.price), Float.parseFloat(topUpRecordItems.get(position).getPayAmount())));
        // The order id is placed into the order_id string resource pattern rather than shown raw.
        holder.record_id.setText(String.format(context.getString(R.string.order_id), topUpRecordItems.get(position).getOrderId()));
        holder.record_name.setText(topUpRecordItems.get(position).getGoodsName());
    }

    @Override
    public int getItemCount() {
        return topUpRecordItems.size();
    }

    class TopUpRecordHolder extends RecyclerView.ViewHolder {
        public TextView record_name;
        public TextView record_id;
        public TextView record_amount;
        public TextView record_time;

        /**
         * Views are looked up once per holder, so binding only sets text.
         */
        public TopUpRecordHolder(@NonNull View itemView) {
            super(itemView);
            record_name = itemView.findViewById(R.id.record_name);
            record_id = itemView.findViewById(R.id.record_id);
            record_amount = itemView.findViewById(R.id.record_amount);
            record_time = itemView.findViewById(R.id.record_time);
        }
    }
}
