/*
 * Backs an expandable list in which each group is a dated set of images. The group header shows
 * the date and the image count. The group's single child is a grid of all its thumbnails, filled
 * by a ThumbnailAdapter. A tap on a grid cell goes to the ThumbnailClickListener with the group
 * position, the cell's index in the grid and that cell's selected-state ImageView, so the caller
 * can change the selection mark directly. The groups list is kept by reference, so changes to it
 * show once the list is notified.
 */
package com.pelnezo.ivms8700.images;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.images.bean.ImagesGroup;

import java.util.List;

/**
 * Image Group Adapter
 */
public class ImageGroupAdapter extends BaseExpandableListAdapter {
    private Activity activity = null;
    private List<ImagesGroup> groups = null;
    private LayoutInflater inflater = null;

    private ThumbnailClickListener listener;


    /**
     * The ImageView passed is the cell's selected background, letting the caller show or hide it
     * without rebinding the grid.
     */
    public interface ThumbnailClickListener {
        /**
         * callback that notifies a thumbnail click
         *
         * @param groupPosition group position
         * @param childPosition childPosition
         */
        void onThumbnailClick(int groupPosition, int childPosition, ImageView selectedImage);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getImage(groupPosition, childPosition);
    }

    public void setThumbnailClickListener(ThumbnailClickListener listener) {
        this.listener = listener;
    }

    /**
     * Instantiates a new Image group adapter.
     *
     * @param activity activity context
     * @param groups   list of images group
     */
    public ImageGroupAdapter(Activity activity, List<ImagesGroup> groups) {
        this.activity = activity;
        this.groups = groups;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Throws IndexOutOfBoundsException when either position is outside the groups list or that
     * group's thumbnail list.
     */
    public Image getImage(int groupPosition, int position) {
        return groups.get(groupPosition).getThumbnailList().get(position);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.images_listview_thumbnail_layout, null);
            holder = new ChildViewHolder();
            holder.gridView = (GridView) convertView.findViewById(R.id.images_listview_image_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        //加载缩略图网格布局
        ThumbnailAdapter adapter = new ThumbnailAdapter(activity, groups.get(groupPosition).getThumbnailList());
        holder.gridView.setAdapter(adapter);
        // The listener is replaced on each bind so the captured groupPosition always matches the
        // group this recycled view now shows.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //在view中找到“选中”状态的图片视图
                ImageView imgSelectedBg = (ImageView) view.findViewById(R.id.img_images_thumbnail_item_selected_bg);
                if (null != listener) {
                    // position is the cell index in the grid, passed on as childPosition; for
                    // example, the fifth thumbnail in group 2 reports (2, 4, its selected
                    // background).
                    listener.onThumbnailClick(groupPosition, position, imgSelectedBg);
                }
            }
        });


        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        GroupViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.images_listview_date_info_layout, null);
            holder = new GroupViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.images_date_textview);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }


        //显示组的详细信息：日期(数量)
        StringBuilder sb = new StringBuilder();
        sb.append(groups.get(groupPosition).getDateInfo());
        sb.append("(");
        sb.append(groups.get(groupPosition).getGroupSize());
        sb.append(")");
        holder.dateText.setText(sb.toString());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupViewHolder {
        private TextView dateText;
    }

    private static class ChildViewHolder {
        private GridView gridView;
    }
}
