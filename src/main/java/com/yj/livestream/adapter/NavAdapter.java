/*
 * Renders Nav entries as rows with an icon and a name, with a red dot that can flag the first
 * entry, and hands the tapped Nav entry to the listener. The dot depends on hasUpdate, which
 * onBindViewHolder checks for each row.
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
import com.yj.livestream.util.enums.Nav;

import java.util.List;

public class NavAdapter extends RecyclerView.Adapter<NavAdapter.NavHolder> {

    private Context context;
    private int layout;
    private List<Nav> navItems;
    private OnClick onClick;

    /**
     * Read only when holders are created, so call it before rows are first laid out.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public NavAdapter(Context context,int layout,List<Nav> navItems){
        this.context = context;
        this.layout = layout;
        this.navItems = navItems;
    }


    @NonNull
    @Override
    public NavHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NavHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false),onClick);
    }


    /**
     * When true the first row shows the red dot; no other position ever shows it.
     */
    private boolean hasUpdate = false;

    /**
     * Does not notify the adapter, so the dot appears or goes only after row 0 is rebound, for
     * example after notifyItemChanged(0).
     */
    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Override
    public void onBindViewHolder(@NonNull NavHolder holder, int position) {
        if (hasUpdate && position == 0){
            holder.red_pot.setVisibility(View.VISIBLE);
        }else {
            // Visibility is set on every bind because a recycled holder may come from row 0;
            // INVISIBLE keeps the dot's space so the row layout stays the same.
            holder.red_pot.setVisibility(View.INVISIBLE);

        }
        holder.nav_name.setText(navItems.get(position).getName());
        holder.nav_img.setImageResource(navItems.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return navItems.size();
    }

    class NavHolder extends RecyclerView.ViewHolder {
        public ImageView nav_img;
        public LinearLayout nav_layout;
        public TextView nav_name;
        public View red_pot;

        public NavHolder(@NonNull View itemView,OnClick onClick) {
            super(itemView);
            nav_img = itemView.findViewById(R.id.nav_img);
            nav_layout = itemView.findViewById(R.id.nav_layout);
            nav_name = itemView.findViewById(R.id.nav_name);
            red_pot = itemView.findViewById(R.id.red_pot);
            if (onClick!=null){
                nav_layout.setOnClickListener(v ->{
                    // The entry is looked up at click time from navItems by the row's current
                    // position.
                    onClick.click(navItems.get(getAdapterPosition()));
                });
            }
        }
    }

    /**
     * Receives the Nav entry of the tapped row.
     */
    public interface OnClick{
        void click(Nav nav);
    }
}
