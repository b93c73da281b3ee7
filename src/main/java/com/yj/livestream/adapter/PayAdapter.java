/*
 * Lists payment options with an icon and a name and keeps exactly one chosen. A tap moves
 * currentIndex and rebinds the old and new rows. onBindViewHolder then draws a teal border on the
 * chosen row and a gray one on the rest. Callers read the choice through getCurrentPay, and no
 * listener is involved.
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
import com.yj.livestream.util.enums.Pay;

import java.util.List;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.PayHolder> {

    /**
     * Starts at 0, so the first option is chosen before any tap.
     */
    private int currentIndex = 0;
    private Context context;
    private int layout;
    private List<Pay> payItems;

    public PayAdapter(Context context,int layout,List<Pay> payItems){
        this.context = context;
        this.layout = layout;
        this.payItems = payItems;
    }

    /**
     * Returns the option at currentIndex; with an empty list there is no element 0, and List.get
     * throws.
     */
    public Pay getCurrentPay(){
        return payItems.get(currentIndex);
    }



    @NonNull
    @Override
    public PayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PayHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull PayHolder holder, int position) {
        holder.pay_img.setImageResource(payItems.get(position).getIcon());
        holder.pay_name.setText(payItems.get(position).getName());
        // Both branches set a border, so a recycled holder never keeps the wrong one.
        if (currentIndex==position){
            holder.pay_layout.setBackgroundResource(R.drawable.teal_border);
        }else {
            holder.pay_layout.setBackgroundResource(R.drawable.gray_border);

        }
    }

    @Override
    public int getItemCount() {
        return payItems.size();
    }

    class PayHolder extends RecyclerView.ViewHolder {

        public ImageView pay_img;
        public TextView pay_name;
        public LinearLayout pay_layout;

        public PayHolder(@NonNull View itemView) {
            super(itemView);
            pay_img = itemView.findViewById(R.id.pay_img);
            pay_name = itemView.findViewById(R.id.pay_name);
            pay_layout = itemView.findViewById(R.id.pay_layout);
            pay_layout.setOnClickListener(v ->{
                int adapterPosition = getAdapterPosition();
                int temp = currentIndex;
                // Example: with row 0 chosen, tapping row 2 sets currentIndex to 2 and rebinds
                // rows 0 and 2, so row 0 turns gray and row 2 teal; tapping the chosen row does
                // nothing.
                if (adapterPosition!=currentIndex){
                    currentIndex = adapterPosition;
                    notifyItemChanged(temp);
                    notifyItemChanged(currentIndex);
                }
            });
        }
    }
}
