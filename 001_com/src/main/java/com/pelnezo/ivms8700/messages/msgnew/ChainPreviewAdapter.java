/*
 * Feeds an AdapterView with ChainPreview rows. The caller hands over a list through setPreviews,
 * and getView inflates one msg_chainpreviews_item row per entry, keeping its two child views in a
 * holder stored on the row's tag so recycled rows skip findViewById. Each row shows the preview's
 * name, plus a camera icon and text color chosen from getIsOnline.
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.messages.bean.ChainPreview;

import java.util.ArrayList;
import java.util.List;

public class ChainPreviewAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * setPreviews stores the caller's list itself, not a copy, and null is accepted and counted as
     * an empty list.
     */
    private List<ChainPreview> previews = new ArrayList<ChainPreview>();

    public ChainPreviewAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPreviews(List<ChainPreview> previews) {
        this.previews = previews;
    }

    @Override
    public int getCount() {
        return null == previews ? 0 : previews.size();
    }

    public ChainPreview getPreview(int position) {
        // Returns null only when the list is null; a position outside a non-null list throws from
        // List.get.
        return null == previews ? null : previews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getPreview(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChainPreviewViewHolder holder;
        ChainPreview preview = getPreview(position);
        // A null entry returns convertView as passed, with no binding, so the result may be null
        // or a recycled row still showing older content.
        if (preview != null) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.msg_chainpreviews_item, null);
                holder = new ChainPreviewViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_camera_name);
                holder.cameraView = (ImageView) convertView.findViewById(R.id.iv_camera);
                convertView.setTag(holder);
            } else {
                holder = (ChainPreviewViewHolder) convertView.getTag();
            }

            holder.nameView.setText(preview.getName());
            // Only 0 counts as offline and gets the lighter #999999 text and the offline icon; any
            // other value gets the darker text and the online icon.
            if (preview.getIsOnline() == 0) {
                holder.nameView.setTextColor(Color.parseColor("#999999"));
                holder.cameraView.setImageResource(R.drawable.iv_camera_offline);
            } else {
                holder.nameView.setTextColor(Color.parseColor("#5d5d5d"));
                holder.cameraView.setImageResource(R.drawable.iv_camera_online);
            }
        }

        return convertView;
    }

    private static final class ChainPreviewViewHolder {
        private TextView nameView;
        private ImageView cameraView;
    }
}
