/*
 * Supplies ViewPager pages for a list of images and videos. A picture page loads the full image
 * into a zoomable ImageViewTouch. A video page shows its thumbnail with a play button, whose click
 * reports the image path and position to the ImageClickListener. Live pages are tracked by
 * position in three SparseArrays, filled in instantiateItem and emptied in destroyItem, so
 * background color and thumbnail height can be changed on pages already shown. All loads go
 * through the shared ImageLoader2 asynchronously.
 */
package com.pelnezo.ivms8700.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.images.activity.ImageViewTouch;
import com.pelnezo.ivms8700.images.bean.Image;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<Image> images = null;
    private LayoutInflater inflater = null;
    /**
     * Keyed by page position and holding only pages currently attached to the pager.
     */
    private SparseArray<ImageViewTouch> touchViews;
    private SparseArray<RelativeLayout> itemLayouts;
    //存储视频缩略图
    private SparseArray<ImageView> thumbViews;
    /**
     * 0x00FFFFFF has zero alpha, so it is fully transparent; the constructor always replaces it.
     */
    private int backgroundColor = 0x00FFFFFF;
    //是否全屏显示，默认值为false
    private boolean fullScreen = false;
    private ImageClickListener listener;

    //手机屏幕Height
    private int screenHeight;


    /**
     * Instantiates a new Image pager adapter.
     *
     * @param activity        activity
     * @param images          list of images
     * @param backgroundColor background color for image view and layout
     * @param fullScreen
     * @param screenHeight
     */
    public ImagePagerAdapter(Activity activity, List<Image> images, int backgroundColor, boolean fullScreen, int screenHeight) {
        this.images = images;
        this.backgroundColor = backgroundColor;

        touchViews = new SparseArray<>();
        thumbViews = new SparseArray<>();
        itemLayouts = new SparseArray<>();
        inflater = LayoutInflater.from(activity);
        this.fullScreen = fullScreen;
        this.screenHeight = screenHeight;
    }

    public void setItemClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the mode and at once resizes the thumbnails of live pages; pages created later read
     * fullScreen in instantiateItem.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        refreshHeights();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
        // keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.images_view_item_layout, container, false);
        final Image image = images.get(position);
        ImageViewTouch touchView = (ImageViewTouch) imageLayout.findViewById(R.id.images_view_imageview);
        Button playBtn = (Button) imageLayout.findViewById(R.id.images_view_play_btn);
        ImageView thumbView = (ImageView) imageLayout.findViewById(R.id.image_preview_video_bg);


        //设置view显示的背景色
        touchView.setBackgroundColor(backgroundColor);
        imageLayout.setBackgroundColor(backgroundColor);

        // Picture pages hide the play button and thumbnail; only video pages get a sized, visible
        // thumbView.
        if (Image.ImageType.PICTURE == image.getType()) {
            playBtn.setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);
            //异步加载图片
            ImageLoader2.getInstance().loadImage(image.getImagePath(), touchView, true, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
                    // The loader hands back the view it was given, here the ImageViewTouch, so the
                    // cast holds.
                    if (null != imageView) {
                        ImageViewTouch touchView = (ImageViewTouch) imageView;
                        touchView.displayBitmap(bitmap, true);
                    }
                }
            });
        } else {
            setItemHeight(thumbView, fullScreen);
            playBtn.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.VISIBLE);
            //异步加载图片
            ImageLoader2.getInstance().loadImage(image.getThumbnailsPath(), thumbView, true, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
                    if (null != imageView) {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        imageView.setImageDrawable(drawable);
                    }
                }
            });

            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // Reports the full image path, not the thumbnail path, together with the
                        // tapped page's position.
                        listener.onImageClick(image.getImagePath(), position);
                    }
                }
            });
        }


        container.addView(imageLayout);

        //将加载到容器的view按position添加进map中
        touchViews.put(position, touchView);
        thumbViews.put(position, thumbView);
        itemLayouts.put(position, imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entries keeps the arrays limited to attached pages, so getTouchView returns
        // null for a page the pager has dropped.
        container.removeView((View) object);
        touchViews.remove(position);
        thumbViews.remove(position);
        itemLayouts.remove(position);
    }

    public ImageViewTouch getTouchView(int position) {
        return touchViews.get(position);
    }

    /**
     * Applies the color to the adapter and to every live touch view and page layout; pages created
     * later pick it up in instantiateItem.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;

        int imageViewCount = touchViews.size();
        int keyId = 0;
        for (int i = 0; i < imageViewCount; i++) {
            keyId = touchViews.keyAt(i);
            ImageViewTouch tmpView = touchViews.get(keyId);
            if (null != tmpView) {
                tmpView.setBackgroundColor(backgroundColor);
            }
        }

        int layoutCount = itemLayouts.size();
        for (int i = 0; i < layoutCount; i++) {
            keyId = itemLayouts.keyAt(i);
            RelativeLayout tmpLayout = itemLayouts.get(keyId);
            if (null != tmpLayout) {
                tmpLayout.setBackgroundColor(backgroundColor);
            }
        }
    }


    public void refreshHeights() {
        int thumbViewCount = thumbViews.size();

        int keyId = 0;
        for (int i = 0; i < thumbViewCount; i++) {
            keyId = thumbViews.keyAt(i);
            ImageView tmpImageView = thumbViews.get(keyId);
            if (null != tmpImageView) {
                setItemHeight(tmpImageView, fullScreen);
            }
        }
    }

    /**
     * Full screen makes the view fill its parent; otherwise it takes three quarters of the screen
     * height, so 1920 gives 1440 pixels. The view's layout params must be RelativeLayout params,
     * or the cast throws ClassCastException.
     */
    public void setItemHeight(ImageView imageView, boolean isFullScreen) {
        if (isFullScreen) {
            RelativeLayout.LayoutParams imageVideoLP = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageVideoLP.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            RelativeLayout.LayoutParams imageVideoLP = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageVideoLP.height = (screenHeight * 3) / 4;
        }
    }

    public  interface ImageClickListener {
        /**
         * callback that notify to start video
         * @param url url
         * @param position position
         */
        void onImageClick(String url, int position);
    }
}
