/*
 * Feeds a swipeable pager of zoomable images, one page per Image. Each page is inflated and added
 * to the container when the pager asks for it. Its picture is then loaded from the server, and a
 * single tap on it is forwarded to an optional listener. Live pages are kept in a position-keyed
 * map so outside code can reach the ZoomImageView of a page that is still in the container.
 */
package com.pelnezo.ivms8700.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private Context context;
	private List<Image> images;
	private LayoutInflater inflater;
	private OnViewTapListener listener;
	/**
	 * Holds only pages between instantiateItem and destroyItem; getViews hands out this same map,
	 * not a copy.
	 */
	private SparseArray<ZoomImageView> views;

	public SparseArray<ZoomImageView> getViews(){
		return views;
	}
	public ImagePagerAdapter(Context context, List<Image> images) {
		this.context = context;
		this.images = images;
		views = new SparseArray<ZoomImageView>();
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * May be set after pages exist, because each tap handler reads this field at tap time.
	 */
	public void setViewTapListener(OnViewTapListener listener) {
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page layout itself is the object returned to the pager, and isViewFromObject matches
		// it by identity.
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
			R.layout.pelnezo_msg_detail_img_viewpager_item, null);
		container.addView(layout);
		final ZoomImageView imageView = (ZoomImageView) layout.findViewById(R.id.msg_detail_img_viewpager_imgview);
		imageView.setSingleTapListener(new ZoomImageView.OnSingleTapListener() {
			@Override
			public void onSingleTap() {
				// Taps are dropped while no listener is set.
				if (listener != null)
					listener.onViewTap();
			}
		});
		Image image = images.get(position);
		String url = String.format(AppConfig.Urls.picUrl,
				AppConfig.Urls.getServerUrl())
				+ "?url=" + image.getImagePath();
		ImageLoader.getInstance().displayImage(
				url,
				imageView,
				MyApplication.getInstance().defaultImageOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Zoom is reset once loading ends, whether it failed or succeeded, so the
						// view starts unzoomed for whatever it ends up showing.
						imageView.resetZoom();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.resetZoom();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// Recorded only after the tap listener and the load are set up, so the map points at a
		// fully wired view.
		views.put(position, imageView);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Keeps the map in step with the pages still held by the container.
		views.remove(position);
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public interface OnViewTapListener {
		void onViewTap();
	}
}
