/*
 * Lists Notice records, showing creation time and content under one title shared by all rows, and
 * reports taps by position. The "see detail" area shows only for notices that have a non-empty
 * phone URL. The title and listener are passed to each holder when it is created.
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

import com.yj.common.network.bean.Notice;
import com.yj.livestream.R;

import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.NoticeListHolder> {

    private Context context;
    private int layout;
    private List<Notice> notices;
    /**
     * The same text for every row, so it is written once per holder at creation and never on bind.
     */
    private String title;
    private OnClick onClick;

    /**
     * Holders take the listener at creation, so set it before rows are first laid out.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public NoticeListAdapter(Context context, int layout, List<Notice> notices,String title) {
        this.context = context;
        this.layout = layout;
        this.notices = notices;
        this.title = title;
    }


    @NonNull
    @Override
    public NoticeListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NoticeListHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false),title,onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeListHolder holder, int position) {
        holder.notice_createTime.setText(notices.get(position).getCreateTime());
        holder.notice_list_content.setText(notices.get(position).getContent());
        String phoneUrl = notices.get(position).getPhoneUrl();
        // Null and empty both count as no link, and either hides the detail area.
        if (phoneUrl==null||phoneUrl.isEmpty()){
            // GONE removes the area from the layout, so such rows are shorter; the visible branch
            // is needed too because holders are recycled.
            holder.see_detail.setVisibility(View.GONE);
        }else {
            holder.see_detail.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    class NoticeListHolder extends RecyclerView.ViewHolder {
        public TextView notice_createTime;
        public TextView notice_title;
        public TextView notice_list_content;
        public LinearLayout see_detail;
        public LinearLayout notice_list_layout;

        public NoticeListHolder(@NonNull View itemView,String title,OnClick onClick) {
            super(itemView);
            notice_createTime = itemView.findViewById(R.id.notice_createTime);
            notice_title = itemView.findViewById(R.id.notice_title);
            notice_title.setText(title);
            notice_list_content = itemView.findViewById(R.id.notice_list_content);
            see_detail = itemView.findViewById(R.id.see_detail);
            notice_list_layout = itemView.findViewById(R.id.notice_list_layout);
            if (onClick!=null){
                notice_list_layout.setOnClickListener(v ->{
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
