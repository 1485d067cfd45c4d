/*
 * Shows the parent activity's image list in a ViewPager, opening at the activity's current image
 * index. A single tap on any page asks the activity to hide this fragment, and switching pages
 * resets the zoom of the page being left. The host activity must be a MessageDetailActivity, since
 * the cast in onCreateView fails for any other host.
 */
package com.pelnezo.ivms8700.messages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.ZoomImageView;

public class MessageDetailImageFragment extends Fragment {

	private MessageDetailActivity activity;
	private View rootView;
	private ViewPager viewPager;
	private ImagePagerAdapter imageAdapter;
	private final String tag = MessageDetailImageFragment.class.getSimpleName();
	private int currentPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MessageDetailActivity) getActivity();
		rootView = inflater.inflate(R.layout.pelnezo_msg_detail_img_fragment_layout, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.msg_detail_img_video_viewpager);
		imageAdapter = new ImagePagerAdapter(activity.getApplicationContext(), activity.imageList);
		imageAdapter.setViewTapListener(new ImagePagerAdapter.OnViewTapListener() {
			@Override
			public void onViewTap() {
				activity.hideImgFragment();
				Logger2.log(tag, "onViewTapDone called");
			}
		});
		viewPager.setAdapter(imageAdapter);
		// Done before the page listener is bound, so this initial jump is not reported as a page
		// change; currentPosition is therefore seeded by hand on the next line.
		viewPager.setCurrentItem(activity.currentImageIndex);
		currentPosition = activity.currentImageIndex;
		bindPageChangeListener();
		return rootView;
	}

	private void bindPageChangeListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// currentPosition still holds the page being left, so that page's zoom is reset
				// before the new position is stored.
				ZoomImageView zoomImageView = (ZoomImageView) imageAdapter.getViews().get(currentPosition);
				zoomImageView.resetZoom();
				currentPosition = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference once the fragment is detached from it.
		activity = null;
	}
}
