/*
 * Binds a list of WorkshopModelInfo entries to rows that show an icon, a name and a selected or
 * unselected marker, and lets the user pick one entry as the default start choice. getView reads
 * each entry's selected flag to choose the marker background. selectItem rewrites the flags across
 * the whole list, stores the chosen entry's id in AppPreferences and triggers a redraw. The list
 * passed to the constructor is kept by reference and changed in place, so the caller sees the new
 * flags too.
 */
package com.pelnezo.ivms8700.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.main.WorkshopModelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能描述:插件列表Adapter
 *
 */
public class PlugListAdapter extends BaseAdapter {
    private List<WorkshopModelInfo> items;
    private Context context;
    /**
     * Scratch buffer reused by selectItem and cleared at the start of each call.
     */
    private List<WorkshopModelInfo> tempList = new ArrayList<WorkshopModelInfo>();

    public PlugListAdapter(Context context, List<WorkshopModelInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WorkshopModelInfo item = items.get(position);
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. The ViewHolder stored as the
        // tag saves repeating the findViewById lookups when a view is reused.
        if (convertView == null) {
            convertView = (View) LayoutInflater.from(context).inflate(R.layout.layout_default_start_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置选中状态
        convertView.setBackgroundResource(R.drawable.layout_selector);
        if (item != null) {
            viewHolder.iconImage.setImageResource(item.getImgResId());
            viewHolder.nameText.setText(item.getName());
            // Both branches set the marker, because a recycled row may still show the previous
            // entry's state.
            if (item.isSelected()) {
                viewHolder.selectButton.setBackgroundResource(R.drawable.default_plug_select_bg);
            } else {
                viewHolder.selectButton.setBackgroundResource(R.drawable.default_plug_unselect_bg);
            }
        }

        // Only the last row hides its divider. INVISIBLE keeps the divider's space, so every row
        // keeps the same height.
        if ((items.size() - 1) == position) {
            viewHolder.dividerLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 选中项设置
     *
     * @param position
     */
    public void selectItem(int position) {
        // With three entries, selectItem(1) leaves only index 1 selected and saves that entry's id
        // as the default start type. A position outside 0..size-1 clears every flag and leaves the
        // preference untouched.
        tempList.clear();
        for (int index = 0; index < items.size(); index++) {
            WorkshopModelInfo info = items.get(index);
            if (index == position) {
                info.setSelected(true);
                AppPreferences.getInstance().setDefaultStartType(info.getId());
            } else {
                info.setSelected(false);
            }
            tempList.add(info);
        }
        // The same objects are copied back in the same order. notifyDataSetChanged then makes
        // getView redraw every marker.
        items.clear();
        items.addAll(tempList);
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views of one row layout.
     */
    class ViewHolder {
        ImageView selectButton = null;
        TextView nameText = null;
        ImageView iconImage = null;
        View dividerLine = null;

        public ViewHolder(View convertView) {
            selectButton = (ImageView) convertView.findViewById(R.id.default_plug_select_btn);
            nameText = (TextView) convertView.findViewById(R.id.default_plug_name_txt);
            iconImage = (ImageView) convertView.findViewById(R.id.default_start_list_icon);
            dividerLine = convertView.findViewById(R.id.default_start_list_devide_line);
        }
    }

}
