/*
 * Lists plain strings as document titles, one per row, and reports the adapter position of a
 * tapped row to an OnClick listener. The list is held by reference, so whoever changes it must
 * also notify the adapter.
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

public class DocAdapter extends RecyclerView.Adapter<DocAdapter.DocHolder> {

    private Context context;
    private int layout;
    private List<String> docs;
    private OnClick onClick;

    /**
     * Read only when holders are created, so call it before rows are first laid out.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public DocAdapter(Context context,int layout,List<String> docs){
        this.context = context;
        this.layout = layout;
        this.docs = docs;
    }


    @NonNull
    @Override
    public DocHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false),onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull DocHolder holder, int position) {
        holder.doc_title.setText(docs.get(position));
    }

    @Override
    public int getItemCount() {
        return docs.size();
    }

    public interface OnClick{
        void click(int position);
    }

    class DocHolder extends RecyclerView.ViewHolder {

        public LinearLayout doc_layout;
        public TextView doc_title;

        public DocHolder(@NonNull View itemView, OnClick onClick) {
            super(itemView);
            doc_layout = itemView.findViewById(R.id.doc_layout);
            doc_title = itemView.findViewById(R.id.doc_title);
            // With no listener at creation, the row gets no click handler at all.
            if (onClick!=null){
                doc_layout.setOnClickListener(v ->{
                    // The position is read at click time, so it stays correct after items move.
                    onClick.click(getAdapterPosition());
                });
            }
        }
    }
}
