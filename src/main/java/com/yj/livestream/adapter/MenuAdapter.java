/*
 * Shows Menu entries as rows with an icon and a name. On a tap it hands the listener the Menu
 * entry of that row rather than its position, looking it up in the same list the rows were bound
 * from.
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
import com.yj.livestream.util.enums.Menu;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {


    private Context context;
    private int layout;
    private List<Menu> menuItems;
    private OnClick onClick;

    /**
     * Holders take the listener when they are created, so set it before the rows are first laid
     * out.
     */
    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    public MenuAdapter(Context context,int layout,List<Menu> menuItems){
        this.context = context;
        this.layout = layout;
        this.menuItems = menuItems;
    }


    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(layout,parent,false),onClick);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        // getIcon supplies the drawable resource id that setImageResource expects.
        holder.menu_icon.setImageResource(menuItems.get(position).getIcon());
        holder.menu_name.setText(menuItems.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    class MenuHolder extends RecyclerView.ViewHolder {

        public TextView menu_name;
        public ImageView menu_icon;
        private LinearLayout menu_layout;

        public MenuHolder(@NonNull View itemView, OnClick onClick) {
            super(itemView);
            menu_name = itemView.findViewById(R.id.menu_name);
            menu_icon = itemView.findViewById(R.id.menu_icon);
            menu_layout = itemView.findViewById(R.id.menu_layout);
            if (onClick!=null){
                menu_layout.setOnClickListener(v ->{
                    // The lookup happens at click time, so the entry matches the row's current
                    // position in menuItems.
                    onClick.click(menuItems.get(getAdapterPosition()));
                });
            }
        }
    }

    /**
     * Receives the Menu entry of the tapped row.
     */
    public interface OnClick{
        void click(Menu menu);
    }


}
