/*
 * Shows a list of devices, each row with a name and an image, and marks the selected row with a
 * teal border. The selection lives in currentIndex: each holder's click listener changes it and
 * onBindViewHolder reads it. The listener rebinds both the old and the new row, so only one border
 * shows at a time. Only the row at position 0 reacts to clicks, and the caller's OnClick hears of
 * it only when that row becomes newly selected.
 */
package com.yj.livestream.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.livestream.R;
import com.yj.livestream.bean.DeviceItem;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    /**
     * Position of the selected row; -1 means none, so no row has the border until a click.
     */
    private int currentIndex = -1;
    private Context context;
    private int layout;
    private List<DeviceItem> deviceItems;
    private OnClick onClick;

    /**
     * Holders capture the listener when they are created, so set it before the list first lays out
     * its rows; holders made while it is null get no click handling.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }


    public DeviceAdapter(Context context, int layout, List<DeviceItem> deviceItems) {
        this.context = context;
        this.layout = layout;
        this.deviceItems = deviceItems;
    }


    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false),onClick);
    }


    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        holder.device_name.setText(deviceItems.get(position).getDevice_name());
        holder.device_img.setImageResource(deviceItems.get(position).getDevice_img());
        holder.device_img.setBackgroundColor(context.getColor(R.color.white));
        // The else branch clears the border because holders are recycled and may still carry it
        // from a row that was selected before.
        if (position == currentIndex){
            holder.device_layout.setBackgroundResource(R.drawable.teal_border);;

        }else {
            holder.device_layout.setBackground(null);
        }
    }


    @Override
    public int getItemCount() {
        return deviceItems.size();
    }


    class DeviceHolder extends RecyclerView.ViewHolder {
        public ImageView device_img;
        public LinearLayout device_layout;
        public TextView device_name;



        public DeviceHolder(@NonNull View itemView,OnClick onClick) {
            super(itemView);
            device_img = itemView.findViewById(R.id.device_img);
            device_name = itemView.findViewById(R.id.device_name);
            device_layout = itemView.findViewById(R.id.device_layout);
            if (onClick!=null){
                device_layout.setOnClickListener(view -> {
                    int adapterPosition = getAdapterPosition();
                    // only the first item can be selected
                    switch (adapterPosition){
                        case 0:{
                            // Example: the first click on row 0 with nothing selected gives temp
                            // -1, sets currentIndex to 0 and rebinds rows -1 and 0, so row 0 draws
                            // the border; a second click on row 0 changes nothing.
                            int temp = currentIndex;
                            if (adapterPosition!=currentIndex){
                                currentIndex = adapterPosition;
                                notifyItemChanged(temp);
                                notifyItemChanged(currentIndex);
                                // Reached only on a new selection, so the listener learns of each
                                // selection once.
                                onClick.click(getAdapterPosition());
                            }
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
