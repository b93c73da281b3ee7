/*
 * Shows an array of subtitle lines, colors every occurrence of each keyword in Constants.keywords
 * red, and applies an optional typeface. All styling is rebuilt in onBindViewHolder from the
 * subtitle text, so a recycled row carries nothing over.
 */
package com.yj.livestream.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yj.common.util.Constants;
import com.yj.livestream.R;

public class RealTimeSubtitleAdapter extends RecyclerView.Adapter<RealTimeSubtitleAdapter.RealTimeSubtitleHolder> {

    private Context context;
    private int layout;
    private String[] subtitles;

    private Typeface typeface;

    /**
     * Does not notify the adapter, so rows already shown keep their old face until they are
     * rebound.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public RealTimeSubtitleAdapter(Context context,int layout, String[] subtitles){
        this.context = context;
        this.layout = layout;
        this.subtitles = subtitles;
    }


    @NonNull
    @Override
    public RealTimeSubtitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RealTimeSubtitleHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RealTimeSubtitleHolder holder, int position) {
        String subtitle = subtitles[position];
        SpannableStringBuilder highlightedText = new SpannableStringBuilder(subtitle);
        // highlight every occurrence of each keyword in red
        for (String keyword : Constants.keywords) {
            int startAt = 0;
            int startIndex;
            // rest is the subtitle after the last match, and startAt maps indexes in rest back
            // into the full subtitle.
            String rest = subtitle;
            // Example: for subtitle "abcab" and keyword "ab", the first match at 0 colors 0 to 2,
            // startAt becomes 2 and rest is "cab"; the next match at 1 colors 3 to 5, startAt
            // becomes 5, rest is empty and the loop ends. Matches never overlap. Keywords must be
            // non-empty, because an empty one never moves startAt and the loop would not end.
            while (rest.contains(keyword)){
                startIndex = rest.indexOf(keyword);
                highlightedText.setSpan(new ForegroundColorSpan(Color.RED), startAt + startIndex, startAt + startIndex + keyword.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startAt += (startIndex + keyword.length());
                rest = subtitle.substring(startAt);
            }
        }
        holder.real_time_subtitle.setText(highlightedText);

        // The face is set on every bind, null included, so a recycled holder goes back to the
        // default face when none is set.
        if (typeface!=null){
            holder.real_time_subtitle.setTypeface(typeface);
        }else {
            holder.real_time_subtitle.setTypeface(null);
        }
    }

    @Override
    public int getItemCount() {
        return subtitles.length;
    }

    class RealTimeSubtitleHolder extends RecyclerView.ViewHolder {
        public TextView real_time_subtitle;

        public RealTimeSubtitleHolder(@NonNull View itemView) {
            super(itemView);
            real_time_subtitle = itemView.findViewById(R.id.real_time_subtitle);

        }
    }
}
