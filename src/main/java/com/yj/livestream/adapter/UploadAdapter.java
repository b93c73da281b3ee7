/*
 * Adapter for the uploaded-file list, showing each UploadItem's type icon, name and time. Taps go
 * to a two-method callback: del for the delete icon and click for the rest of the row. The adapter
 * keeps no selection and removes nothing itself; it passes the adapter position to the callback.
 * Listeners are attached only if setOnClick was called before the holder was created.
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
import com.yj.livestream.bean.UploadItem;

import java.util.List;

public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.UploadHolder> {
    private Context context;
    private int layout;
    private OnClick onClick;
    private List<UploadItem> uploadItems;

    public void setOnClick(OnClick Click) {
        onClick = Click;
    }

    public interface OnClick {
        void click(int position);

        void del(int position);
    }

    public UploadAdapter(Context context, int layout, List<UploadItem> uploadItems) {
        this.context = context;
        this.layout = layout;
        this.uploadItems = uploadItems;
    }

    @NonNull
    @Override
    public UploadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new UploadHolder(view, onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadHolder holder, int position) {
        // The icon resource comes from the item's type value through getImg.
        holder.upload_type.setImageResource(uploadItems.get(position).getType().getImg());
        holder.upload_name.setText(uploadItems.get(position).getName());
        holder.upload_time.setText(uploadItems.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return uploadItems.size();
    }

    class UploadHolder extends RecyclerView.ViewHolder {
        public ImageView upload_type;
        public TextView upload_name;
        public TextView upload_time;
        public ImageView upload_del;
        public LinearLayout upload_layout;

        public UploadHolder(@NonNull View itemView, OnClick click) {
            super(itemView);
            upload_type = itemView.findViewById(R.id.upload_type);
            upload_name = itemView.findViewById(R.id.upload_name);
            upload_time = itemView.findViewById(R.id.upload_time);
            upload_del = itemView.findViewById(R.id.upload_del);
            upload_layout = itemView.findViewById(R.id.upload_layout);
            // If there is no callback when the holder is created, neither the delete icon nor the
            // row responds to taps, even if one is set later.
            if (click != null) {
                upload_del.setOnClickListener(v -> {
                    // The position is read at tap time, so it reflects inserts or removals made
                    // since the row was bound.
                    click.del(getAdapterPosition());
                });
                upload_layout.setOnClickListener(v -> {
                    click.click(getAdapterPosition());
                });
            }
        }
    }
}
