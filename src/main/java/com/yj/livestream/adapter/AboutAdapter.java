/*
 * Shows a list of strings in a RecyclerView, one per row, using a row layout chosen by the caller.
 * The only binding is the text of each row. A click listener set with setOnClick is passed to each
 * holder when the holder is created, and it reports the clicked row's adapter position.
 */
package com.yj.livestream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.livestream.R;

import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutHolder> {
    private Context context;
    private int layout;
    private List<String> strings;
    private OnClick onClick;

    /**
     * Must be called before rows are created; holders built earlier keep no click listener.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public AboutAdapter(Context context, int layout, List<String> strings) {
        this.context = context;
        this.layout = layout;
        this.strings = strings;
    }

    @Override
    public AboutAdapter.AboutHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater
                .from(parent.getContext())
                .inflate(layout,parent,false);
        // The current listener is captured here, so later changes reach only newly created
        // holders.
        return new AboutHolder(view,onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull AboutAdapter.AboutHolder holder, int position) {
        // Only about_item is filled; extra_info and the layout are left as inflated.
        holder.about_item.setText(strings.get(position));
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    /**
     * The row layout must contain about_item, extra_info and about_item_layout, or the lookups
     * return null.
     */
    class AboutHolder extends RecyclerView.ViewHolder{
        public TextView about_item;
        public TextView extra_info;
        public LinearLayout about_item_layout;

        public AboutHolder(View itemView, OnClick onClick) {
            super(itemView);
            about_item=itemView.findViewById(R.id.about_item);
            extra_info=itemView.findViewById(R.id.extra_info);
            about_item_layout=itemView.findViewById(R.id.about_item_layout);
            if (onClick!=null){
                about_item_layout.setOnClickListener(view -> {
                    // getAdapterPosition gives the row's position at click time and can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    onClick.click(getAdapterPosition());
                });
            }
        }
    }

    public interface OnClick{
        void click(int position);
    }
}
