/*
 * Screen that lists local snapshots and recordings grouped by day and shows a chosen item
 * full-screen. onCreate loads the groups once from ImageManager and fills an expandable list.
 * Tapping a thumbnail puts that day's items into the ViewPager, and tapping a pager item plays it
 * on videoSurface through PlaybackController. The stopVideo runnable is the one way out of
 * playback, used on completion, on a failed start and on back. Back presses unwind in layers:
 * video, then pager, then the screen itself.
 */
package com.pelnezo.ivms8700.images.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.component.play.PlaybackController;
import com.pelnezo.ivms8700.images.ImageGroupAdapter;
import com.pelnezo.ivms8700.images.ImageManager;
import com.pelnezo.ivms8700.images.ImagePagerAdapter;
import com.pelnezo.ivms8700.images.bean.ImagesGroup;

import java.util.List;

/**
 * 图片管理：按日期分组列出本地抓图和录像，点缩略图全屏查看
 */
public class PictureVideoActivity extends BaseActivity {
    private List<ImagesGroup> groups;
    private ViewPager pager;
    private SurfaceView videoSurface;
    /**
     * One controller serves the whole life of the screen; start and stop are called on it from
     * different threads.
     */
    private final PlaybackController videoController = new PlaybackController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_picture_video_activity);
        initeBaseView();
        mTitle.setText(R.string.images_title);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pager = (ViewPager) findViewById(R.id.images_viewpager);
        videoSurface = (SurfaceView) findViewById(R.id.images_video_surface);
        videoController.setListener(new PlaybackController.CompletionListener() {
            @Override
            public void onCompleted() {
                // The completion callback is not assumed to arrive on the main thread, so the view
                // changes are posted there.
                runOnUiThread(stopVideo);
            }
        });
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.images_listview);
        TextView empty = (TextView) findViewById(R.id.images_empty);
        // getInstance rescans the directories, but the list is then fixed for this screen, so
        // files saved later appear only when the screen is reopened.
        groups = ImageManager.getInstance().getGroups();
        listView.setEmptyView(empty);
        ImageGroupAdapter adapter = new ImageGroupAdapter(this, groups);
        adapter.setThumbnailClickListener(new ImageGroupAdapter.ThumbnailClickListener() {
            @Override
            public void onThumbnailClick(int groupPosition, int childPosition, ImageView selectedImage) {
                // The pager holds only the tapped day's list, so childPosition indexes straight
                // into it.
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(PictureVideoActivity.this,
                        groups.get(groupPosition).getThumbnailList(), Color.BLACK, true, pager.getHeight());
                pagerAdapter.setItemClickListener(new ImagePagerAdapter.ImageClickListener() {
                    @Override
                    public void onImageClick(String url, int position) {
                        // Whichever item is tapped in the pager, its url goes to playVideo.
                        playVideo(url);
                    }
                });
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(childPosition);
                pager.setVisibility(View.VISIBLE);
            }
        });
        listView.setAdapter(adapter);
        // Groups can only be expanded once the adapter is set, and all of them start open.
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /** 录像经本地文件播放器播放；等 surface 就绪会阻塞，放到后台线程 */
    private void playVideo(final String path) {
        // The surface is shown first so its holder can be created while the background thread
        // waits in start.
        videoSurface.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A false return means nothing is playing, so the surface is hidden again on the
                // UI thread.
                if (!videoController.start(path, videoSurface.getHolder())) {
                    runOnUiThread(stopVideo);
                }
            }
        }).start();
    }

    private final Runnable stopVideo = new Runnable() {
        @Override
        public void run() {
            videoController.stop();
            videoSurface.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops playback so it does not outlive the screen.
        videoController.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost layer.
        if (videoSurface.getVisibility() == View.VISIBLE) {
            stopVideo.run();
        } else if (pager.getVisibility() == View.VISIBLE) {
            pager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
