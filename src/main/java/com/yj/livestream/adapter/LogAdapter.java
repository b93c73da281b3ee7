/*
 * Shows log names in rows and reports taps by position. In selectable mode it also marks one row:
 * a tap moves currentIndex and rebinds the old and new rows. onBindViewHolder then paints the
 * selected row teal with white text and the others white with gray text. The listener is called
 * before the selection moves.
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

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogHolder> {

    /**
     * -1 means no row is selected yet.
     */
    private int currentIndex = -1;
    private boolean selectable = false;
    private Context context;
    private int layout;
    private List<String> names;
    private OnClick onClick;

    /**
     * Does not notify the adapter, so rows already shown keep their colors until they are rebound.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }


    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }


    public LogAdapter(Context context,int layout,List<String> names){
        this.context = context;
        this.layout = layout;
        this.names = names;
    }


    @NonNull
    @Override
    public LogHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LogHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false),onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull LogHolder holder, int position) {
        holder.log_name.setText(names.get(position));
        // When not selectable, colors are left untouched, so a row keeps the layout's own colors
        // or whatever an earlier selectable bind set on that holder.
        if (selectable){
            if (position==currentIndex){
                holder.log_layout.setBackgroundColor(context.getColor(R.color.teal_200));
                holder.log_name.setTextColor(context.getColor(R.color.white));
            }else {
                holder.log_layout.setBackgroundColor(context.getColor(R.color.white));
                holder.log_name.setTextColor(context.getColor(R.color.gray));
            }
        }
    }


    @Override
    public int getItemCount() {
        return names.size();
    }

    class LogHolder extends RecyclerView.ViewHolder {
        public LinearLayout log_layout;
        public TextView log_name;

        public LogHolder(@NonNull View itemView, OnClick onClick) {
            super(itemView);
            log_layout = itemView.findViewById(R.id.log_layout);
            log_name = itemView.findViewById(R.id.log_name);
            if (onClick!=null){
                // Installed only when a listener existed at holder creation; without one, rows can
                // be neither tapped nor selected.
                log_layout.setOnClickListener(v ->{
                    onClick.click(getAdapterPosition());
                    if (selectable){
                        int adapterPosition = getAdapterPosition();
                        int temp = currentIndex;
                        // Example: tapping row 3 while row 1 is selected sets currentIndex to 3
                        // and rebinds rows 1 and 3; tapping row 3 again changes nothing.
                        if (adapterPosition!=currentIndex){
                            currentIndex = adapterPosition;
                            notifyItemChanged(temp);
                            notifyItemChanged(currentIndex);
                        }
                    }
                });
            }
        }
    }

    public interface OnClick{
        void click(int position);
    }
}
