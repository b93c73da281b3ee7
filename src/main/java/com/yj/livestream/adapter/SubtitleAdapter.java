/*
 * Adapter for the subtitle list, where each row shows its text, an on/off switch and a delete
 * icon, and at most one row is highlighted as current (-1 means none). The current index starts
 * from and is copied into Constants.currentSubtitleIndex. Switch changes are written both to this
 * adapter's list and to Constants.subtitleSetItems at the same index, so the two lists must stay
 * aligned by position. Row taps, switch toggles and deletes update the highlight here and then
 * report to the OnClick callback, which each holder captures when it is created, so setOnClick
 * must come before the list is laid out.
 */
package com.yj.livestream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.util.Constants;
import com.yj.livestream.R;
import com.yj.livestream.bean.SubtitleItem;

import java.util.List;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleHolder> {
    private Context context;
    private int layout;
    private OnClick onClick;
    private int currentIndex = -1;
    private List<SubtitleItem> subtitleItems;

    public void setCurrentIndex(int index) {
        if (currentIndex != index) {
            int old = currentIndex;
            currentIndex = index;
            notifyItemChanged(old);
            notifyItemChanged(currentIndex);
        }
    }

    public void setOnClick(OnClick Click) {
        onClick = Click;
    }

    public interface OnClick {
        void onDel(int position);

        void onSwitch(int position, boolean on);

        void onClick();
    }

    public SubtitleAdapter(Context context, int layout, List<SubtitleItem> subtitleItems) {
        this.context = context;
        this.layout = layout;
        this.subtitleItems = subtitleItems;
        // Restores the highlight from the shared value, so a newly built list keeps the earlier
        // choice.
        currentIndex = Constants.currentSubtitleIndex;
    }

    @NonNull
    @Override
    public SubtitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new SubtitleHolder(view, onClick);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull SubtitleHolder holder, int position) {
        holder.subtitle.setText(subtitleItems.get(position).getSubtitle());
        // is_on uses 1 for on; any other value shows as off.
        holder.subtitle_switch.setChecked(subtitleItems.get(position).getIs_on() == 1);
        if (currentIndex == position) {
            holder.subtitle_layout.setBackgroundResource(R.drawable.teal_border);
        } else {
            // setBackgroundResource(0) removes the drawable; the check skips the call when the row
            // has no background.
            if (holder.subtitle_layout.getBackground() != null)
                holder.subtitle_layout.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return subtitleItems.size();
    }

    class SubtitleHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;
        public SwitchCompat subtitle_switch;
        public LinearLayout subtitle_layout;
        public ImageView subtitle_del;

        public SubtitleHolder(@NonNull View itemView, OnClick click) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.subtitle);
            subtitle_switch = itemView.findViewById(R.id.subtitle_switch);
            subtitle_layout = itemView.findViewById(R.id.subtitle_layout);
            subtitle_del = itemView.findViewById(R.id.subtitle_del);
            if (click != null) {
                subtitle_del.setOnClickListener(v -> {
                    // A deleted current row is unhighlighted first, so the highlight does not pass
                    // to the row that moves into its place.
                    if (getAdapterPosition() == currentIndex) {
                        int old = currentIndex;
                        currentIndex = -1;
                        SubtitleAdapter.this.notifyItemChanged(old);
                    }
                    // The listener does not remove the item itself; the callback receives the
                    // position so it can do that.
                    click.onDel(getAdapterPosition());
                });
                subtitle_switch.setOnClickListener(v -> {
                    int index = getAdapterPosition();
                    int old = currentIndex;
                    // The new state is the inverse of the stored flag, not read from the switch
                    // widget; e.g. a stored 1 gives on == false.
                    boolean on = subtitleItems.get(index).getIs_on() == 1 ? false : true;
                    // Turning on a row other than the current one also makes it current, both here
                    // and in the shared value.
                    if (index != old && on) {
                        currentIndex = index;
                        Constants.currentSubtitleIndex = currentIndex;
                    }
                    // The callback sees the new state before the item flag changes, so it can
                    // still read the old value from the list.
                    click.onSwitch(index, on);
                    subtitleItems.get(index).setIs_on(on ? 1 : 0);
                    // The shared copy is updated at the same index, which relies on it matching
                    // subtitleItems position by position.
                    Constants.subtitleSetItems.get(index).setIs_on(on ? 1 : 0);
                    if (index != old && on) {
                        SubtitleAdapter.this.notifyItemChanged(old);
                        SubtitleAdapter.this.notifyItemChanged(currentIndex);
                    }
                    // Turning off the current row drops the highlight; here old equals index, so
                    // that row is the one refreshed.
                    if (!on && currentIndex == index) {
                        currentIndex = -1;
                        SubtitleAdapter.this.notifyItemChanged(old);
                    }
                });
                subtitle_layout.setOnClickListener(v -> {
                    int index = getAdapterPosition();
                    int old = currentIndex;
                    // Tapping another row moves the highlight; tapping the current row clears it,
                    // so the row works as a toggle, and both cases are copied to the shared value.
                    if (index != currentIndex) {
                        currentIndex = index;
                        SubtitleAdapter.this.notifyItemChanged(old);
                        SubtitleAdapter.this.notifyItemChanged(currentIndex);
                        Constants.currentSubtitleIndex = currentIndex;
                    } else {
                        currentIndex = -1;
                        SubtitleAdapter.this.notifyItemChanged(old);
                        Constants.currentSubtitleIndex = -1;
                    }
                    // Called after the selection has changed and with no position, so any state it
                    // needs is already updated.
                    click.onClick();
                });
            }
        }
    }
}
