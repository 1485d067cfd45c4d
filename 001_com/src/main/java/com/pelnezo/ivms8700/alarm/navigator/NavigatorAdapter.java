/*
 * Shows a list of strings in a RecyclerView, one inflated row per entry with the string written
 * into its name text view. The list is replaced whole by setItems, and the framework's create and
 * bind callbacks are forwarded to public helpers that do the inflation and binding.
 */
package com.pelnezo.ivms8700.alarm.navigator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

import java.util.ArrayList;

/**
 * 导航列表，每一项显示一个名称
 */
public class NavigatorAdapter  extends RecyclerView.Adapter<NavigatorAdapter.ItemViewHolder>{

    private Context context;
    /**
     * Starts empty, so getItemCount returns zero before setItems is called.
     */
    private ArrayList<String> items = new ArrayList<>();

    public NavigatorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference and calls no notify method, so the caller must trigger a refresh
     * for rows already on screen to change.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }
    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        bindItemViewHolder(itemViewHolder, i);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_alarm_main_navigator_item, viewGroup, false);
        return new ItemViewHolder(view);
    }

    public void bindItemViewHolder(ItemViewHolder itemViewHolder, int i) {
        String dataStr = items.get(i);
        itemViewHolder.nameView.setText(dataStr);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);

        }
    }
}
