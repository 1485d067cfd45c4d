/*
 * Fills each cell of a thumbnail grid for one list of images. Each cell gets a square frame a
 * quarter of the screen wide, a thumbnail loaded asynchronously, a selected background when the
 * image is selected, and a badge for videos. Views are recycled through a holder. Each thumbnail
 * view is tagged with its current Image, so a late load cannot draw into a cell that now shows
 * another image.
 */
package com.pelnezo.ivms8700.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.images.bean.Image;

import java.util.List;

class ThumbnailAdapter extends BaseAdapter {
    private List<Image> images = null;
    private Context context = null;

    ThumbnailAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ThumbnailViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.images_listview_thumbnail_item_layout, parent, false);
            holder = new ThumbnailViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_images_thumbnail_item);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_images_thumbnail_item);
            holder.selectedBg = (ImageView) convertView.findViewById(R.id.img_images_thumbnail_item_selected_bg);
            holder.videoBg = (ImageView) convertView.findViewById(R.id.img_images_thumbnail_item_video_bg);
            convertView.setTag(holder);
        } else {
            holder = (ThumbnailViewHolder) convertView.getTag();
        }

        //为缩略图设置大小
        int columnWidth = (MyApplication.getInstance().getAppComponent().getScreenWidth()) / 4;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) holder.container.getLayoutParams();
        params.width = columnWidth;
        params.height = columnWidth;
        holder.container.setLayoutParams(params);

        final Image image = images.get(position);
        //显示图片
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setTag(R.id.img_images_thumbnail_item, image);
        ImageLoader2.getInstance().loadImage(image.getThumbnailsPath(), holder.thumbnail, true, new ImageLoader2.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
                // Loads can finish out of order while the grid scrolls, so the identity check
                // drops a bitmap whose cell has since been bound to another image. A cache hit
                // calls back synchronously, after the tag is set, so it passes the check.
                if (null != imageView && imageView.getTag(R.id.img_images_thumbnail_item) == image) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    imageView.setImageDrawable(drawable);
                }
            }
        });

        //根据当前图片选中状态显示对应的背景
        if (image.isSelected()) {
            holder.selectedBg.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBg.setVisibility(View.GONE);
        }

        //当图片类型为视频时，显示视频背景
        if (image.getType() == Image.ImageType.VIDEO) {
            holder.videoBg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            holder.videoBg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class ThumbnailViewHolder {
        private RelativeLayout container;
        private ImageView thumbnail;
        private ImageView selectedBg;
        private ImageView videoBg;

    }
}
