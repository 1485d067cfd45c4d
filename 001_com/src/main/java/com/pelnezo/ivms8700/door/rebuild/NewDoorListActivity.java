/*
 * Hosts a panel that slides down to show DoorResourceFragment's resource tree, and a content area
 * that shows DoorControlFragment or DoorAreaFragment for the chosen node. When the tree reports a
 * selection through loadCallback, the activity updates the breadcrumb path, swaps the content
 * fragment and remembers the selected tree node. Tapping the navigation bar toggles the panel, but
 * only once data has loaded. Content rows come back here in two ways: non-door rows through the
 * local broadcast addReceiver, and list taps through selectListener, which forwards the index to
 * the tree fragment's clickChild.
 */
package com.pelnezo.ivms8700.door.rebuild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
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
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.treeview.model.TreeNode;

import java.util.ArrayList;

public class NewDoorListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View popLayout;
    private ImageView navArrow;
    private RecyclerView navRecycler;
    private NavigatorAdapter navAdapter;
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private final SlideAnimationListener slideListener = new SlideAnimationListener();
    /**
     * The breadcrumb labels; the same list object is given to navAdapter and is refilled in place
     * by setNavPath.
     */
    private ArrayList<String> navPath = new ArrayList<>();

    /**
     * Gates the navigation-bar toggle; it becomes true on the first selection callback, and
     * setDataLoaded can change it.
     */
    private boolean dataLoaded = false;

    /**
     * Handed back to DoorResourceFragment on every toggle, so the tree can mark the node currently
     * shown.
     */
    private TreeNode selectedNode;

    private DoorResourceFragment.NodeSelectListener loadCallback = new DoorResourceFragment.NodeSelectListener() {
        @Override
        public void onNodeSelected(TreeNode selected, ArrayList<String> path, boolean must) {
            // The arrow appears on every callback, even when selected or path is null and nothing
            // else changes.
            navArrow.setVisibility(View.VISIBLE);
            if (selected != null && path != null) {
                setNavPath(path);
                SubResourceNodeBean selectedData = (SubResourceNodeBean) selected.getValue();
                showContentFragment(selectedData);
                selectedNode = selected;
            }
            // When must is true, the panel is toggled as well, after the content has been
            // switched.
            if (must) {
                togglePopVisibility();
            }
            dataLoaded = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_door_list);

        initContentViews();
        initPopFragment();
        // Listens for the action that DoorListAdapter broadcasts for non-door rows; onDestroy
        // removes the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(addReceiver, new IntentFilter("com.pelnezo.ivms8700.door_frag_add"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addReceiver);
        super.onDestroy();
    }

    /**
     * A non-door row of the content list sends its node ("SubResource"); it is opened in the
     * content area.
     */
    private BroadcastReceiver addReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SubResourceNodeBean node = (SubResourceNodeBean) intent.getSerializableExtra("SubResource");
            if (node != null) {
                showContentFragment(node);
            }
        }
    };

    private void initContentViews() {
        initNavBar();

        popLayout = findViewById(R.id.layout_door_pop_res);
        // Posting defers showing the panel until after the view has been laid out.
        popLayout.post(new Runnable() {
            @Override
            public void run() {
                popLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initNavBar() {
        navArrow = (ImageView) findViewById(R.id.view_top_navigation_arrow);
        navArrow.setVisibility(View.GONE);
        findViewById(R.id.layout_navigation_bar).setOnClickListener(this);

        navRecycler = (RecyclerView) findViewById(R.id.view_top_navigation);
        navRecycler.setEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navRecycler.setLayoutManager(layoutManager);
        navRecycler.addItemDecoration(new ArrowItemDecoration(this, R.drawable.ic_arrow_right, 0));


        // The path starts with a single prompt label until the tree reports a real path.
        navPath.add(getResources().getString(R.string.choose_ctrl_area));
        navAdapter = new NavigatorAdapter(this);
        navAdapter.setItems(navPath);
        navRecycler.setAdapter(navAdapter);
    }

    private void initPopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DoorResourceFragment drf = new DoorResourceFragment();
        drf.setListener(loadCallback);
        // The tree fragment is added under its class name as a tag, which togglePopVisibility and
        // selectListener use to find it again.
        ft.replace(R.id.layout_door_pop_res, drf, DoorResourceFragment.class.getName());
        ft.commit();
    }

    /**
     * An INVISIBLE panel is made visible and slides down from minus its height to zero; a VISIBLE
     * panel slides up by its height. Both directions use a 300 ms decelerating animation, and a
     * GONE panel is not moved. In every case the tree fragment is then told which node is
     * selected.
     */
    public void togglePopVisibility() {
        if (View.INVISIBLE == popLayout.getVisibility()) {
            navArrow.setImageResource(R.drawable.ic_arrow_up);
            popLayout.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0, 0, -popLayout.getHeight(), 0);
            animation.setDuration(300);
            animation.setInterpolator(interpolator);
            animation.setAnimationListener(slideListener);
            popLayout.startAnimation(animation);
        } else if (View.VISIBLE == popLayout.getVisibility()) {
            navArrow.setImageResource(R.drawable.ic_arrow_down);
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -popLayout.getHeight());
            animation.setDuration(300);
            animation.setInterpolator(interpolator);
            animation.setAnimationListener(slideListener);
            popLayout.startAnimation(animation);
            // Visibility changes as soon as the slide-up starts, so a second tap sees INVISIBLE
            // and the animation-end handler picks the collapsed margins.
            popLayout.setVisibility(View.INVISIBLE);
        }

        DoorResourceFragment drf = (DoorResourceFragment) getSupportFragmentManager().findFragmentByTag(DoorResourceFragment.class.getName());
        if (drf != null) {
            drf.selectNode(selectedNode);
        }
    }

    private class SlideAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * Once a slide ends, a visible panel gets zero margins and an invisible one gets a bottom
         * margin of minus its height. The animation is then cleared and a layout pass requested so
         * the new margins take effect.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (popLayout.getLayoutParams());
            if (popLayout.getVisibility() == View.VISIBLE) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                if (View.INVISIBLE == popLayout.getVisibility()) {
                    lp.setMargins(0, 0, 0, -popLayout.getHeight());
                }
            }
            popLayout.clearAnimation();
            popLayout.requestLayout();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Clears and refills the list given to navAdapter, then notifies it, so the adapter keeps the
     * same list object.
     */
    public void setNavPath(ArrayList<String> path) {
        this.navPath.clear();
        this.navPath.addAll(path);
        navAdapter.notifyDataSetChanged();
    }

    /**
     * A node of type 1 opens DoorControlFragment; any other type, for example 2 or 3, opens
     * DoorAreaFragment. commitAllowingStateLoss lets the swap go through even when it is triggered
     * by a broadcast after the activity has saved its state.
     */
    public void showContentFragment(SubResourceNodeBean selectedData) {
        Fragment fragment;
        // node type 1 is a control center, anything else is shown as an area
        if (1 == selectedData.getNodeType()) {
            fragment = DoorControlFragment.newInstance(selectedData);
        } else {
            fragment = DoorAreaFragment.newInstance(selectedData);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.layout_door_content, fragment);
        ft.commitAllowingStateLoss();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_navigation_bar:
                // Taps before the first selection callback are ignored, so the panel cannot be
                // hidden while the tree is still loading.
                if (dataLoaded) {
                    togglePopVisibility();
                }
                break;
        }
    }


    /**
     * Forwards a content-list index to the tree fragment, which is looked up by its tag; nothing
     * happens if that fragment is not attached.
     */
    private ItemSelectListener selectListener = new ItemSelectListener() {
        @Override
        public void onItemSelected(int index) {
            DoorResourceFragment drf = (DoorResourceFragment) getSupportFragmentManager().findFragmentByTag(DoorResourceFragment.class.getName());
            if (drf != null) {
                drf.clickChild(index);
            }
        }
    };
    public ItemSelectListener getSelectListener() {
        return selectListener;
    }

    public interface ItemSelectListener {
        void onItemSelected(int pos);
    }

    /**
     * The arrow is hidden whatever value is passed in.
     */
    public void setDataLoaded(boolean loaded) {
        this.dataLoaded = loaded;
        navArrow.setVisibility(View.GONE);
    }
}
