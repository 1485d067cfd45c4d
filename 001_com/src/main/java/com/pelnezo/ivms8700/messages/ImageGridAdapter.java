/*
 * Supplies the cells of a grid of message images or videos, one square cell per Image in the list
 * it was given. Each call to getView inflates a new cell and sizes it so that four cells and their
 * gaps fill the screen width. It then fills the cell according to the adapter's single ImageType:
 * pictures get a thumbnail loaded from the server, and videos get an overlay and a name. The cell
 * size is worked out on the first call and kept for every later cell.
 */
package com.pelnezo.ivms8700.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.util.Logger2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<Image> images;
	/**
	 * Fixed in the constructor; every cell is drawn by this one value rather than by anything on
	 * the individual Image.
	 */
	private Image.ImageType imageType;
	private LayoutInflater inflater;
	/**
	 * Stays null until resizeItem handles the first cell, then is cached for all later cells.
	 */
	private AbsListView.LayoutParams layoutParams;

	public ImageGridAdapter(Context context, List<Image> images,
			Image.ImageType type) {
		this.context = context;
		this.images = images;
		imageType = type;
		inflater = LayoutInflater.from(context);
	}

	private void resizeItem(View view) {
		if (layoutParams == null) {
			// Four columns with three gaps between them and padding on both sides. With a 1080 px
			// screen, 20 px padding and 10 px spacing, (1080 - 40 - 30) / 4 = 252 px, and integer
			// division drops any remainder.
			int width = (MyApplication.getInstance().getAppComponent().getScreenWidth()
					- context
							.getResources()
							.getDimensionPixelSize(
									R.dimen.msg_center_detail_img_gridview_padding_left_right)
					* 2 - context
					.getResources()
					.getDimensionPixelSize(
							R.dimen.msg_center_detail_img_gridview_horizontal_space)
					* (4 - 1)) / 4;
			// The first cell's own LayoutParams object is taken and edited, and that same object
			// is then set on every later cell, so height always equals width.
			layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
		}
		view.setLayoutParams(layoutParams);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images == null ? null : images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is never reused; the lint
		// annotation above silences the ViewHolder warning for this.
		View view = inflater.inflate(
				R.layout.images_listview_thumbnail_item_layout, parent, false);
		RelativeLayout rl_item = (RelativeLayout) view
				.findViewById(R.id.rl_images_thumbnail_item);
		ImageView img_icon = (ImageView) view
				.findViewById(R.id.img_images_thumbnail_item);
		ImageView img_type = (ImageView) view
				.findViewById(R.id.img_images_thumbnail_item_video_bg);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		// Sizing happens before the type branch, so every cell is square whatever its type.
		resizeItem(rl_item);
		if (this.imageType == Image.ImageType.PICTURE) {
			img_type.setVisibility(View.GONE);
			tv_name.setVisibility(View.GONE);
			// The thumbnail URL is the formatted picture endpoint with the image path appended as
			// the url query parameter.
			Image image = images.get(position);
			String url = String.format(AppConfig.Urls.picUrl,
					AppConfig.Urls.getServerUrl())
					+ "?url=" + image.getImagePath();
			// Loading runs asynchronously through the shared ImageLoader; of the four callbacks
			// only failure does anything, and it only writes a log line.
			ImageLoader.getInstance().displayImage(
					url,
					img_icon,
					MyApplication.getInstance().defaultImageOptions(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							Logger2.log("MsgImagesGridViewAdapter",
									"load image fail");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		} else if (Image.ImageType.VIDEO == this.imageType) {
			Image image = images.get(position);
			img_type.setVisibility(View.VISIBLE);
			// Video cells load no picture: the icon is cleared and the overlay is shown instead.
			img_icon.setImageDrawable(null);
			tv_name.setVisibility(View.VISIBLE);
			// A null name shows as empty text; otherwise the name is prefixed with two spaces.
			tv_name.setText(image.getName() == null ? "" : "  "
					+ image.getName());
		}
		// Types other than PICTURE and VIDEO get back the cell as inflated, after sizing only.
		return view;
	}
}
