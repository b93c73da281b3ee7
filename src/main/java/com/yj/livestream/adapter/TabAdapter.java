/*
 * Adapter for a row of text tabs, where the selected tab's label is teal and the others are white.
 * The selection lives in currentSelected. A tap moves it and fires the callback only when it
 * changes, while setCurrentSelected moves it from code without calling back. Each holder captures
 * the callback when it is created, so setOnClick must be called first.
 */
package com.yj.livestream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.livestream.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {
    private Context context;
    private int layout;
    private List<String> tabs;
    private int currentSelected = 0;
    private OnClick onClick;

    public int getCurrentSelected() {
        return currentSelected;
    }

    /**
     * Refreshes the old and new tabs even when they are the same, and never calls the callback.
     */
    public void setCurrentSelected(int position) {
        notifyItemChanged(currentSelected);
        currentSelected = position;
        notifyItemChanged(position);
    }

    public void setOnClick(OnClick Click) {
        onClick = Click;
    }

    public interface OnClick {
        void click(int position);
    }

    public TabAdapter(Context context, int layout, List<String> tabs) {
        this.context = context;
        this.layout = layout;
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new TabHolder(view, onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        // Both colour branches are set because a recycled view keeps the previous row's colour.
        holder.tab_name.setText(tabs.get(position));
        if (currentSelected == position) {
            holder.tab_name.setTextColor(context.getColor(R.color.teal_200));
        } else {
            holder.tab_name.setTextColor(context.getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    class TabHolder extends RecyclerView.ViewHolder {
        public TextView tab_name;

        public TabHolder(@NonNull View itemView, OnClick click) {
            super(itemView);
            tab_name = itemView.findViewById(R.id.tab_name);
            if (click != null) {
                tab_name.setOnClickListener(v -> {
                    int index = getAdapterPosition();
                    // Tapping the selected tab again does nothing; otherwise both rows are redrawn
                    // before the callback receives the new position.
                    if (currentSelected != index) {
                        int old = currentSelected;
                        currentSelected = index;
                        TabAdapter.this.notifyItemChanged(old);
                        TabAdapter.this.notifyItemChanged(index);
                        click.click(index);
                    }
                });
            }
        }
    }
}
