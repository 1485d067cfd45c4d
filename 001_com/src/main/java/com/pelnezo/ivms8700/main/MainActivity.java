/*
 * Builds the home screen by copying the module list from HomeModelManager, turning each module
 * into a title-and-icon entry, and paging the entries into three-column grids of nine per page. A
 * broadcast receiver toggles the unread-message dot on the first page's grid, which the pager
 * adapter records when it builds page 0. After setup the screen may start the push notification
 * service and, on a fresh launch, open the module chosen as default. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.pelnezo.ivms8700.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.PushRegistrar;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.more.MoreActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：工作台模块宫格（HomeModelManager），右上角进入“更多”设置
 */
public class MainActivity extends BaseActivity {
    /**
     * Nine items per page; with three columns, a full page has three rows.
     */
    private static final int PAGE_SIZE = 9;
    /**
     * Filled in the same order as models, so index i in both lists refers to the same module.
     */
    private final List<MainEntry> entries = new ArrayList<MainEntry>();
    private final List<WorkshopModelInfo> models = new ArrayList<WorkshopModelInfo>();
    /**
     * Grid and adapter of page 0, captured in instantiateItem; both stay null until that page is
     * built, which the receiver checks.
     */
    private GridView firstGrid;
    private ModelGridAdapter firstAdapter;

    /** 新消息广播：信息模块（首项）显示红点 */
    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If page 0 has not been built yet, the dot update is dropped. A missing extra counts
            // as false and hides the dot.
            if (firstAdapter != null) {
                firstAdapter.setMsgDotVisible(firstGrid, intent.getBooleanExtra("is_show_dots", false) ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.home_title);
        findViewById(R.id.title_back).setVisibility(View.GONE);
        mRightText = (TextView) findViewById(R.id.title_txt_right);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(R.string.tx_more);
        findViewById(R.id.title_operation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MoreActivity.class));
            }
        });

        // Copies the manager's entries into this activity's own list, so later additions or
        // removals there do not shift the indexes used by the grids.
        models.addAll(HomeModelManager.getInstance().getModelInfoList());
        for (WorkshopModelInfo info : models) {
            entries.add(new MainEntry(info.getName(), info.getImgResId()));
        }
        ((ViewPager) findViewById(R.id.main_model_pager)).setAdapter(new ModelPagerAdapter());
        registerReceiver(unreadReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));

        // 登录后启动推送服务
        if (AppPreferences.getInstance().isMessagePush()) {
            new PushRegistrar(getApplicationContext()).startNotificationService();
        }
        // 默认启动模块
        if (savedInstanceState == null && AppPreferences.getInstance().isDefaultStartSet()) {
            for (WorkshopModelInfo info : models) {
                if (info.getId() == AppPreferences.getInstance().getDefaultStartType()) {
                    openModel(info);
                    break;
                }
            }
        }
    }

    private void openModel(WorkshopModelInfo info) {
        // A module without an activity class does nothing when tapped.
        if (info.getActivityClass() != null) {
            startActivity(new Intent(this, info.getActivityClass()));
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }

    private class ModelPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Ceiling division: 10 entries give (10 + 8) / 9 = 2 pages, 9 entries give 1 page, and
            // 0 entries give 0 pages.
            return (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int page) {
            GridView grid = new GridView(MainActivity.this);
            grid.setNumColumns(3);
            ModelGridAdapter adapter = new ModelGridAdapter(MainActivity.this, entries, page, PAGE_SIZE);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item id, not the position within the page, indexes models. This relies
                    // on the page adapter reporting ids that are positions in the full list.
                    openModel(models.get((int) id));
                }
            });
            // Only page 0 is remembered for the unread dot; if the pager rebuilds that page, the
            // new grid and adapter replace the old ones.
            if (page == 0) {
                firstGrid = grid;
                firstAdapter = adapter;
            }
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
