/*
 * Shows notice entries with an image, name, content, time and unread badge, and reports the
 * position of a tapped row to the listener. Each bind sets every view, badge visibility included,
 * so a recycled holder shows nothing left over from its former row.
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
import com.yj.livestream.bean.NoticeItem;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeHolder> {

    private Context context;
    private int layout;
    private List<NoticeItem> noticeItems;
    private OnClick onClick;

    /**
     * Holders take the listener when created, so set it before rows are first laid out; rows made
     * while it is null stay untappable.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public NoticeAdapter(Context context,int layout,List<NoticeItem> noticeItems){
        this.context = context;
        this.layout = layout;
        this.noticeItems = noticeItems;
    }


    @NonNull
    @Override
    public NoticeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoticeHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false),onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeHolder holder, int position) {
        // getImg supplies a drawable resource id for setImageResource.
        holder.notice_img.setImageResource(noticeItems.get(position).getImg());
        holder.notice_name.setText(noticeItems.get(position).getName());
        holder.notice_content.setText(noticeItems.get(position).getContent());
        holder.notice_time.setText(noticeItems.get(position).getTime());
        // Example: number 3 shows a badge reading "3"; 0 or any negative number hides the badge.
        int number = noticeItems.get(position).getNumber();
        if (number>0){
            // String.valueOf is needed because TextView.setText(int) would treat the number as a
            // string resource id.
            holder.un_read.setText(String.valueOf(number));
            holder.un_read.setVisibility(View.VISIBLE);
        }else {
           // INVISIBLE keeps the badge's space, so the row's layout does not shift.
           holder.un_read.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return noticeItems.size();
    }

    class NoticeHolder extends RecyclerView.ViewHolder {
        public LinearLayout notice_layout;
        public TextView notice_content;
        public TextView notice_name;
        public TextView notice_time;
        public TextView un_read;
        public ImageView notice_img;

        public NoticeHolder(@NonNull View itemView,OnClick onClick) {
            super(itemView);
            notice_layout = itemView.findViewById(R.id.notice_layout);
            notice_content = itemView.findViewById(R.id.notice_content);
            notice_img = itemView.findViewById(R.id.notice_img);
            notice_name = itemView.findViewById(R.id.notice_name);
            notice_time = itemView.findViewById(R.id.notice_time);
            un_read = itemView.findViewById(R.id.un_read);
            if (onClick!=null){
                notice_layout.setOnClickListener(v ->{
                    // The position is read at click time, so it stays correct after items move.
                    onClick.click(getAdapterPosition());
                });
            }

        }
    }

    public interface OnClick{
        void click(int position);
    }
}
