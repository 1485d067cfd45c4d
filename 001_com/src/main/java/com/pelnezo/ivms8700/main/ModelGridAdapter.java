/*
 * Adapts one page of a shared MainEntry list for a GridView. Each adapter sees only the slice that
 * starts at page * pageSize, and every position is shifted by that offset before the list is
 * indexed. Cells are recycled through a ViewHolder, and the message dot can be switched on the
 * first laid-out cell.
 */
package com.pelnezo.ivms8700.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

import java.util.List;

/**
 * 功能模块 适配器
 * 
 * 
 *
 */
public class ModelGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MainEntry> entities;
    private int page;
    private int pageSize;

    public ModelGridAdapter(Context context, List<MainEntry> entities, int page, int pageSize) {
        this.inflater = LayoutInflater.from(context);
        this.entities = entities;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Returns a full page unless the list ends inside it; for example, 10 entries with
        // pageSize 8 give 8 on page 0 and 10 - 8 = 2 on page 1.
        return entities.size() > (page + 1) * pageSize ? pageSize : entities.size() - page * pageSize;
    }

    @Override
    public Object getItem(int position) {
        return entities.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute list index, so ids stay unique across pages.
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_model, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.modelText = (TextView) convertView.findViewById(R.id.model_text);
            viewHolder.modelImage = (ImageView) convertView.findViewById(R.id.model_image);
            viewHolder.msgDotImage = convertView.findViewById(R.id.msg_dot_image);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Converts the position within the page to the list index; for example, position 1 on page
        // 1 with pageSize 8 reads entry 9.
        final int rightPos = position + page * pageSize;
        // A null or empty title is shown as a single space.
        viewHolder.modelText.setText(TextUtils.isEmpty(entities.get(rightPos).getTitle()) ? " "
                : entities.get(rightPos).getTitle());

        // The getMenuId value is used directly as a drawable resource id.
        viewHolder.modelImage.setImageResource(entities.get(rightPos).getMenuId());
        // Every bind hides the dot, so a dot shown by setMsgDotVisible lasts only until that cell
        // is bound again.
        viewHolder.msgDotImage.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * 设置消息红点显示
     * 
     * @param visibility
     *            红点的可见性，如 View.VISIBLE 或 View.GONE
     */
    public void setMsgDotVisible(GridView gridView, int visibility) {
        if (null != gridView) {
            // Only the grid's first child view changes, which is the first cell currently laid
            // out; if the grid has no children yet, nothing happens.
            View view = gridView.getChildAt(0);
            if (view != null) {
                View viewMsgface = view.findViewById(R.id.msg_dot_image);
                viewMsgface.setVisibility(visibility);
            }

        }

    }

    class ViewHolder {
        TextView modelText;
        ImageView modelImage;
        View msgDotImage;
    }
}
