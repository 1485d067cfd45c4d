/*
 * Shows a full-screen pager of pictures built from an array of path strings in the launch intent,
 * opened at the index passed with it. initViews sets up the title bar and pager, then initPager
 * turns the paths into Image pages and jumps to the requested one. A tap on a page, the pager or
 * the back button finishes the activity. The page-change listener's callbacks are empty.
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.messages.ImagePagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MsgImagesViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared with the launching screen: the detail screen puts the tapped grid
     * position under the index key and the chain picture array under the list key.
     */
    public static String CUR_INDEX_KEY = "cur_img_index_key";

    public static String IMAGE_LIST_KEY = "imagelist_key";

    private ViewPager viewPager;

    private ImagePagerAdapter pagerAdapter;

    /**
     * Stays null when the intent carries no paths; otherwise it holds one PICTURE Image per path,
     * in array order.
     */
    private List<Image> images;

    /***************************************************************************
     * lifecycle event handling
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_images_view_activity);
        initViews();
        initPager();
    }

    private void initViews() {
        // mTitle is inherited from BaseActivity; the operation button is hidden, so back is the
        // only title-bar action.
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.msg_capture);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        findViewById(R.id.title_back).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.images_viewpager);
        viewPager.setOnClickListener(this);
    }

    private void initPager() {
        loadImages(getIntent().getStringArrayExtra(IMAGE_LIST_KEY));
        pagerAdapter = new ImagePagerAdapter(this, images);
        // A tap on a page view closes the viewer, the same as back.
        pagerAdapter.setViewTapListener(new ImagePagerAdapter.OnViewTapListener() {
            @Override
            public void onViewTap() {
                finish();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageListener);

        pagerAdapter.notifyDataSetChanged();
        // Called after the adapter is set, so the index refers to its pages; a missing index extra
        // opens the first page.
        viewPager.setCurrentItem(getIntent().getIntExtra(CUR_INDEX_KEY, 0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
            case R.id.images_viewpager:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ImageLoader.getInstance().stop();
    }

    /**
     * viewPager listener
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {
        }

        @Override
        public void onPageScrolled(int page, float offset0to1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * load pictures
     * 
     * @param imagePaths
     */
    private void loadImages(String[] imagePaths) {

        // 如果数组为空
        if (null == imagePaths || 0 >= imagePaths.length) {
            // A null or empty array leaves images null, and initPager still builds the adapter
            // with that value.
            return;
        }

        // 加载图片
        if (null == images) {
            images = new ArrayList<Image>();
        }
        // Paths are not checked; each one, including an empty string, becomes a page.
        for (String path : imagePaths) {
            Image image = new Image();
            image.setImagePath(path);
            image.setType(Image.ImageType.PICTURE);
            images.add(image);
        }
    }
}
