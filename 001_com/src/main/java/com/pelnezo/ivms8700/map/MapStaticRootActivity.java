/*
 * Hosts the map module: a slide-down tree pane for picking a map, a breadcrumb bar above it, and a
 * content area for the chosen map. The tree is a MapResFragment placed in the pane. Its selection
 * callback updates the breadcrumb items, swaps a MapDetailFragment into the content area, and can
 * toggle the pane. Tapping the breadcrumb bar toggles the pane with a 300 ms slide, and
 * PopupAnimationListener sets the pane's margins once each slide ends. navigationEnabled gates
 * those taps and can be set from outside.
 */
package com.pelnezo.ivms8700.map;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.navigator.ArrowItemDecoration;
import com.pelnezo.ivms8700.alarm.navigator.NavigatorAdapter;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.treeview.model.TreeNode;

import java.util.ArrayList;

/**
 * 地图模块主页，包含树形列表
 */
public class MapStaticRootActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = MapStaticRootActivity.class.getSimpleName();

    private View popView; // 树形列表
    private ImageView arrowImage; // 右侧向上的箭头
    private ViewGroup layoutContent; // 地图的父容器

    private RecyclerView navigationRecycler; // 显示顶部地图的RecyclerView
    private NavigatorAdapter navigationAdapter; // 地图列表数据

    /**
     * Shared by both slide directions; it reads the pane's visibility at the end of a slide to
     * choose the margin.
     */
    private final PopupAnimationListener popAnimationListener = new PopupAnimationListener(); // 树形列表动画
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();

    /**
     * Backing list for navigationAdapter; it is edited in place so the adapter keeps the same
     * instance.
     */
    private ArrayList<String> navigationItems = new ArrayList<>(); // 地图导航的list数据
    /**
     * Tree selection always sets it back to true, and setNavigationEnabled lets other code turn it
     * off.
     */
    private boolean navigationEnabled = true; // 地图树形列表菜单是否可用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_static);
        initTitleBar();
        initPopup();
        showTreeFragment();
    }

    private void initTitleBar() {
        // Called before backView, rightImg and titleView are used on the lines after it.
        initViews();
        backView.setOnClickListener(this);
        rightImg.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.home_model_name_map_8700);
    }

    /**
     * 初始化地图菜单栏，包括导航，箭头，和地图内容
     */
    private void initPopup() {
        initNavigation();
        arrowImage = (ImageView) findViewById(R.id.view_top_navigation_arrow);
        layoutContent = (ViewGroup) findViewById(R.id.layout_map_content);
        popView = findViewById(R.id.layout_map_pop_res);
        // Posted so it runs after layout, when popView.getHeight() has a real value; before layout
        // the height would be 0.
        popView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) popView
                        .getLayoutParams();
                // Sets a bottom margin equal to the pane's measured height.
                layoutParams.setMargins(0, 0, 0, popView.getHeight());
                popView.requestLayout();
            }
        });
    }

    /**
     * 初始化导航条
     */
    @SuppressWarnings("unchecked")
    private void initNavigation() {
        findViewById(R.id.layout_navigation_bar).setOnClickListener(this);
        navigationRecycler = (RecyclerView) findViewById(R.id.view_top_navigation);
        navigationRecycler.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navigationRecycler.setLayoutManager(layoutManager);
        // Draws a right arrow between breadcrumb items.
        navigationRecycler.addItemDecoration(new ArrowItemDecoration(this, R.drawable.ic_arrow_right, 0));
        navigationAdapter = new NavigatorAdapter(this);
        navigationAdapter.setItems(navigationItems);
        navigationRecycler.setAdapter(navigationAdapter);
    }

    private void showTreeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MapResFragment resFragment = new MapResFragment();
        // The listener is set before the commit, so the fragment already has it once it is
        // attached.
        resFragment.setSelectListener(treeCallback);
        // Replacing with the class name as tag keeps a single tree fragment in the pane.
        transaction.replace(R.id.layout_map_pop_res, resFragment, MapResFragment.class.getName());
        transaction.commit();
    }

    /**
     * 树回调
     */
    private MapResFragment.OnSelectListener treeCallback = new MapResFragment.OnSelectListener() {
        @Override
        public void onSelect(TreeNode selectedData, ArrayList<String> navigations, boolean cancelFreshNavigation) {
            // When the flag is set, the pane is toggled as part of the selection.
            if (cancelFreshNavigation) {
                togglePopup();
            }
            // Both a node and a path are needed, or only navigationEnabled is reset. The node's
            // value is cast to MapListItem, so tree nodes must carry that type.
            if (selectedData != null && navigations != null) {
                setNavigationItems(navigations);
                showMap((MapListItem) selectedData.getValue());
            }
            // 当从树形菜单回调出来的时候，地图树形菜单开启可使用
            navigationEnabled = true;
        }
    };

    /**
     * 显示地图
     */
    public void showMap(MapListItem dto) {
        // Each call replaces the content fragment without adding to the back stack, so Back does
        // not return to an earlier map.
        MapDetailFragment fragment = MapDetailFragment.newInstance(dto);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_map_content, fragment);
        transaction.commit();
    }

    public void togglePopup() {
        int resId = R.drawable.ic_arrow_down;
        // INVISIBLE means closed: make the pane visible, slide it down from one height above into
        // place, and show the up arrow.
        if (View.INVISIBLE == popView.getVisibility()) {
            resId = R.drawable.ic_arrow_up;
            popView.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0F, 0F, -popView.getHeight(), 0F);
            animation.setDuration(300);
            animation.setInterpolator(interpolator);
            animation.setAnimationListener(popAnimationListener);
            popView.startAnimation(animation);
        } else if (popView.getVisibility() == View.VISIBLE) {
            // VISIBLE means open: slide up by the pane's own height, and mark it invisible right
            // away so the end listener sees the closed state.
            TranslateAnimation animation = new TranslateAnimation(0F, 0F, 0F, -popView.getHeight());
            animation.setDuration(300);
            animation.setInterpolator(interpolator);
            animation.setAnimationListener(popAnimationListener);
            popView.startAnimation(animation);
            popView.setVisibility(View.INVISIBLE);
        }
        // Any other visibility, such as GONE, leaves the pane untouched but still sets the down
        // arrow.
        arrowImage.setImageResource(resId);
    }

    /**
     * 设置地图列表数据
     */
    public void setNavigationItems(final ArrayList<String> items) {
        navigationItems.clear();
        // Null or empty input shows a single placeholder, so an empty list gives one item with the
        // choose_map text.
        if (items != null && items.size() > 0) {
            navigationItems.addAll(items);
        } else {
            navigationItems.add(getString(R.string.choose_map));
        }
        navigationAdapter.notifyDataSetChanged();
        navigationRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the bar and the recycler toggle the pane, but only while navigation is enabled.
            case R.id.layout_navigation_bar:
                if (navigationEnabled)
                    togglePopup();
                break;
            case R.id.view_top_navigation:
                if (navigationEnabled)
                    togglePopup();
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class PopupAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a slide, the pane's real position is set through margins: 0 when open, minus
            // the height when closed. The animation is then cleared and a new layout requested.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) popView.getLayoutParams();
            if (popView.getVisibility() == View.VISIBLE) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else if (View.INVISIBLE == popView.getVisibility()) {
                layoutParams.setMargins(0, 0, 0, -popView.getHeight());
            }
            popView.clearAnimation();
            popView.requestLayout();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setNavigationEnabled(boolean enable) {
        navigationEnabled = enable;
    }
}
