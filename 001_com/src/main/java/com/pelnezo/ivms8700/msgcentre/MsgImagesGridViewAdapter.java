/*
 * Adapter for a grid of square thumbnails, four to a row, for one image type chosen when the
 * adapter is built. The cell size is computed once from the screen width, the grid padding and the
 * spacing, then stored and applied to every cell. For pictures, each cell loads its image through
 * ImageLoader from the picture endpoint, with the image path passed as a query parameter. For
 * videos, each cell shows the video overlay and clears the thumbnail.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.images.bean.Image.ImageType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * @ClassName: MsgImagesGridViewAdapter
 * @Description: 消息中心图片适配器
 * 
 */
public class MsgImagesGridViewAdapter extends BaseAdapter {
	
	/**
	 * 图片格式，
	 */
	public static final int TYPE_IMG = 1 ;
	/**
	 * 视频格式
	 */
	public static final int TYPE_VIDEO = 2 ;
	/**
	 * 一行的图片数量
	 */
	private static final int THUMBNAIL_COLUMNS_NUM = 4;

	// 视频、图片集
	private List<Image> mImageList;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Layout params taken from the first cell and reused for every later cell.
	 */
	private LinearLayout.LayoutParams params;
	private ImageType type;

	public MsgImagesGridViewAdapter(Context context, List<Image> imageList,
			ImageType type) {
		mContext = context;
		mImageList = imageList;
		// The type applies to every cell; each call to getView follows the same branch.
		this.type = type;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void setItemLayoutParam(View view) {

		if (params == null) {
			int width = MyApplication.getInstance().getAppComponent()
					.getScreenWidth();
			int paddingLeftRight = mContext.getResources()
					.getDimensionPixelSize(
							R.dimen.msg_center_detail_img_gridview_padding_left_right);
			int space = mContext
					.getResources()
					.getDimensionPixelSize(
							R.dimen.msg_center_detail_img_gridview_horizontal_space);
			// Four columns leave three gaps, hence 3 * space. For example, a width of 1080 with
			// padding 24 and space 8 gives (1080 - 48 - 24) / 4 = 252 pixels per side.
			int bitmapWidth = (width - paddingLeftRight * 2 - 3 * space)
					/ THUMBNAIL_COLUMNS_NUM;
			// The cast requires the cell's layout params to be LinearLayout.LayoutParams, and that
			// same object is set on every later cell.
			params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.width = bitmapWidth;
			params.height = bitmapWidth;
		}

		view.setLayoutParams(params);
	}

	@Override
	public int getCount() {
		// A null image list counts as empty.
		return mImageList == null ? 0 : mImageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageList == null ? null : mImageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh item view, and convertView is not reused.
		View view = mLayoutInflater.inflate(
				R.layout.images_listview_thumbnail_item_layout, null);

		RelativeLayout rl = (RelativeLayout) view
				.findViewById(R.id.rl_images_thumbnail_item);
		ImageView thumbnail = (ImageView) view
				.findViewById(R.id.img_images_thumbnail_item);
		ImageView videoBg = (ImageView) view
				.findViewById(R.id.img_images_thumbnail_item_video_bg);
		setItemLayoutParam(rl);

		if (type == ImageType.PICTURE) {

			videoBg.setVisibility(View.GONE);
			Image curImage = mImageList.get(position);
			String picUrl = String.format(Constants.URL.getPic, Constants.URL.getCommon_url());
			// The image path is appended after "?url=" to the formatted base; for example, path
			// "a/b.jpg" ends the URL with "?url=a/b.jpg".
			picUrl += "?url=" + curImage.getImagePath();
			// Uses the app's default display options; every loading callback is empty, so failures
			// leave the thumbnail as set by those options.
			ImageLoader.getInstance().displayImage(
					picUrl,
					thumbnail,
					MyApplication.defaultImageOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

		} else if (type == ImageType.VIDEO) {
			// Any type other than picture or video falls through both branches and keeps both
			// image views as inflated.
			videoBg.setVisibility(View.VISIBLE);
			thumbnail.setImageDrawable(null);
		}
		return view;
	}
}
