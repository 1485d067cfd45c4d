/*
 * Shows a list of images as swipeable, zoomable pages, one page per entry in the image list. Each
 * page is inflated and added to the pager's container, and its ZoomImageView is filled by an
 * asynchronous ImageLoader request. The request URL is built from the getPic template, formatted
 * with the common URL, plus the image path as a "url" query parameter. Live zoom views are kept by
 * position in a SparseArray that callers can read, and destroyItem drops each one again. Single
 * taps on any page go to one optional listener.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MsgImgVideoViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<Image> mImgList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the zoom view of each page that is currently instantiated, keyed by adapter position;
	 * entries are added in instantiateItem and removed in destroyItem.
	 */
	private SparseArray<ZoomImageView> mZoomImageViewMap;
	private OnViewTapGestureLinstener mViewTapListener;

	/**
	 * Returns the adapter's own map rather than a copy, so callers see pages being added and
	 * removed as the pager scrolls.
	 */
	public SparseArray<ZoomImageView> getmZoomImageViewMap() {
		return mZoomImageViewMap;
	}

	public MsgImgVideoViewPagerAdapter(Context context, List<Image> imgList) {
		this.mContext = context;
		this.mImgList = imgList;
		mZoomImageViewMap = new SparseArray<ZoomImageView>();
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setImgTapListener(OnViewTapGestureLinstener viewTapListener) {
		mViewTapListener = viewTapListener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent and then added by hand; this layout is also the key object
		// that isViewFromObject compares against.
		RelativeLayout imageViewLayout = (RelativeLayout) mLayoutInflater
				.inflate(R.layout.pelnezo_msg_detail_img_viewpager_item, null);
		container.addView(imageViewLayout);
		final ZoomImageView zoomImageView = (ZoomImageView) imageViewLayout
				.findViewById(R.id.msg_detail_img_viewpager_imgview);
		// The tap callback reads mViewTapListener when the tap happens, so a listener set after
		// pages exist still receives their taps.
		zoomImageView.setSingleTapListener(new ZoomImageView.SingleTapGestureListener() {

			@Override
			public void onSingleTap() {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTapDone();
				}
			}
		});
		Image image = mImgList.get(position);
		// For an image path "p/1.jpg", the final URL is the formatted template followed by
		// "?url=p/1.jpg".
		String imageUrl = String.format(Constants.URL.getPic,
				Constants.URL.getCommon_url());
		imageUrl += "?url=" + image.getImagePath();
		ImageLoader
				.getInstance()
				.displayImage(imageUrl, zoomImageView, MyApplication.defaultImageOptions(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// The image state is reset on failure as well as on success, so
								// the view is re-initialised however loading ends.
								zoomImageView.initDefaultImgState();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								zoomImageView.initDefaultImgState();
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

		// put replaces any earlier view stored at the same position.
		mZoomImageViewMap.put(position, zoomImageView);

		return imageViewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the layout returned by instantiateItem for this position.
		container.removeView((View) object);
		mZoomImageViewMap.remove(position);
	}

	@Override
	public int getCount() {

		// A null list yields zero pages instead of a NullPointerException.
		return mImgList == null ? 0 : mImgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public interface OnViewTapGestureLinstener {
		public void onViewTapDone();
	}
}
