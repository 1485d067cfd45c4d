/*
 * Shows the message centre: a ViewPager of message list fragments with one tab per message
 * category, and a search box that filters the visible fragment. onCreate reads the optional
 * map-mark extras, turns them into a category through mapMessageType, and builds the tab list with
 * buildTabs before handing it to MessagePagerAdapter. The client version parsed from AppConfig
 * picks the search style: below 2.6 each text change filters the current fragment locally, and
 * from 2.6 a filter code is set and the fragment refreshed. Every handler re-reads currentFragment
 * from the adapter.
 */
package com.pelnezo.ivms8700.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.login.bean.Model;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.messages.bean.MessageTab;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageCentreActivity extends BaseActivity {

    private EditText searchEdit;

    private TextView titleText, cancelText;

    private MessagePagerAdapter pagerAdapter;

    private MessageListFragment currentFragment;

    /**
     * System code of the map mark that opened the screen, or null when the extra is absent;
     * buildTabs copies it into the single map-mark tab.
     */
    private String mapSysCode;

    /**
     * Parsed once when the activity is constructed, and Double.valueOf throws if the configured
     * value is not a number. Every search branch compares this value against 2.6.
     */
    private final double version = Double.valueOf(AppConfig.clientVersion);

    /**
     * Set to true only in the pre-2.6 mode while the box holds text; the 2.6 path never sets it.
     */
    private boolean searchActive = false;

    protected int getLayoutId() {
        return R.layout.activity_message_centre;
    }

    protected int getTitleType() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick it up.
        setTheme(AppPreferences.getInstance().getAppTheme());
        setContentView(getLayoutId());

        PushAgent.getInstance(this).onAppStart();

        findViewById(R.id.title_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // titleText must be assigned here, before buildTabs runs below, because buildTabs sets the
        // title in map-mark mode.
        titleText = (TextView) findViewById(R.id.title_title);
        titleText.setText(R.string.msg_center);
        findViewById(R.id.title_ic_right).setVisibility(View.INVISIBLE);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.message_tab_layout);
        dynamicAddView(tabLayout, "tabLayoutIndicator", R.color.common_title_bg);

        ViewPager viewPager = (ViewPager) findViewById(R.id.message_list_viewpager);
        ImageView imageView = (ImageView) findViewById(R.id.message_search_image);
        searchEdit = (EditText) findViewById(R.id.message_search_edit);
        cancelText = (TextView) findViewById(R.id.msg_search_cancel_text);

        // Type 0 gives the normal all-category screen; any other value means the screen came from
        // a map mark and shows a single tab.
        int type = 0;
        Intent intent = getIntent();
        ArrayList<MessageTab> tabDatas;
        if (intent != null) {
            mapSysCode = intent.getStringExtra("mapMarkSysCode");
            int intentType = intent.getIntExtra("mapMarkMessageType", 0);
            type = mapMessageType(intentType);
            tabDatas = buildTabs(type);
        } else {
            tabDatas = buildTabs(type);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // tabDatas is null here when no home models are visible, and the adapter receives it as
        // is.
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager(), tabDatas);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabSelectedListener());
        // Zero or one tab hides the strip, and two to four tabs fill it at fixed width. More than
        // four tabs, or a null list, leave the TabLayout as the layout defines it.
        if (tabDatas != null && tabDatas.size() <= 4) {
            if (tabDatas.size() <= 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchFocus(false);
                // From 2.6 the icon sends the trimmed text as a filter code and refreshes the
                // current fragment, and a blank query does nothing more. Older versions filter
                // while the user types, so here the icon only hides the keyboard.
                if (!(version < 2.6)) {
                    currentFragment = pagerAdapter.getCurrentFragment();
                    String filterCode = searchEdit.getText().toString().trim();
                    if (currentFragment != null && filterCode.length() > 0) {
                        currentFragment.setFilterCode(filterCode);
                        currentFragment.onRefresh();
                    }
                }
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchFocus(true);
            }
        });
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        if (version >= 2.6) {
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchEdit.setSingleLine(true);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard is hidden on every editor action, before the action id is
                    // checked. Only the search action with a focused view counts as handled, and
                    // unlike the icon this path also calls finishLoading after the refresh.
                    setSearchFocus(false);
                    if (actionId == EditorInfo.IME_ACTION_SEARCH && getCurrentFocus() != null) {
                        currentFragment = pagerAdapter.getCurrentFragment();
                        String filterCode = searchEdit.getText().toString().trim();
                        if (currentFragment != null && filterCode.length() > 0) {
                            currentFragment.setFilterCode(filterCode);
                            currentFragment.onRefresh();
                            currentFragment.finishLoading();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentFragment = pagerAdapter.getCurrentFragment();
                    // Cancel acts only while the fragment's isLoaded() is false. clearSearch
                    // empties the text first, which fires afterTextChanged and sets the filter
                    // code to null, so the refresh that follows runs unfiltered.
                    if (currentFragment != null && !currentFragment.isLoaded()) {
                        clearSearch();
                        currentFragment.onRefresh();
                        currentFragment.finishLoading();
                    }
                }
            });
        }
    }

    /**
     * Maps the map-mark type to a tab category: 3 and 6 give 1, 4 gives 2 and 5 gives 7. Any other
     * value, including a missing extra read as 0, gives 0 and therefore the normal multi-tab
     * screen.
     */
    private int mapMessageType(int intentType) {
        int type = 0;
        switch (intentType) {
            case 3://摄像机
                type = 1;
                break;
            case 4://门禁点
                type = 2;
                break;
            case 5://告警点
                type = 7;
                break;
            case 6:
                type = 1;
                break;
        }
        return type;
    }

    /**
     * Clearing the editable triggers SearchTextWatcher; searchActive is then reset and the
     * keyboard hidden.
     */
    public void clearSearch() {
        if (searchEdit.getEditableText() != null) {
            searchEdit.getEditableText().clear();
        }
        searchActive = false;
        setSearchFocus(false);
    }

    /**
     * Passing true focuses the box, shows its cursor and opens the soft keyboard; false reverses
     * all three.
     */
    private void setSearchFocus(boolean search) {
        if (search) {
            searchEdit.requestFocus();
            searchEdit.setCursorVisible(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, 0);
        } else {
            searchEdit.clearFocus();
            searchEdit.setCursorVisible(false);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Reports whether the pre-2.6 local filter currently holds text; on 2.6 and later it stays
     * false.
     */
    public boolean isSearchActive() {
        return searchActive;
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = searchEdit.getText().toString();
            currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment != null) {
                // Below 2.6 every edit, including clears made in code, reruns the local filter,
                // and an empty string marks the search inactive. From 2.6 an edit matters only
                // when the box becomes empty, which drops the filter code; a new filter comes only
                // from the icon or the keyboard search key.
                if (version < 2.6) {
                    searchActive = content.length() != 0;
                    currentFragment.filterMessages(content);
                } else {
                    if (content.length() == 0) {
                        currentFragment.setFilterCode(null);
                    }
                }
            }
        }
    }

    private class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Switching tabs empties the box and hides the keyboard. The clear reaches the
            // watcher, so the current fragment's filter code is reset, or its local filter is
            // rerun with an empty string.
            if (searchEdit.getEditableText() != null) {
                searchEdit.getEditableText().clear();
            }
            setSearchFocus(false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // When a tab is left while the query is non-empty, this clears the filter code on
            // whichever fragment the adapter reports as current at that moment, for any client
            // version.
            String searchStr = searchEdit.getText().toString().trim();
            if (searchStr.length() > 0) {
                currentFragment = pagerAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    currentFragment.setFilterCode(null);
                }
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    /**
     * For type 0, builds one tab per visible home model with a known subsystem code, in model
     * order, and the tab type equals that code; it returns null when no models are visible. For
     * any other type it returns a single map-mark tab.
     */
    @Nullable
    private ArrayList<MessageTab> buildTabs(int type) {
        ArrayList<MessageTab> tabDatas = new ArrayList<>();
        if (type == 0) {
            List<Model> modelList = HomeModelManager.getInstance().getVisibleModels();
            if (modelList != null && modelList.size() >= 1) {
                int count = modelList.size();
                Model model;
                for (int i = 0; i < count; i++) {
                    MessageTab tabItem = new MessageTab();
                    model = modelList.get(i);
                    // Unknown codes leave the name unset, so the check below drops them; for
                    // example, models with codes 1, 7 and 5 give only a video tab and an alarm
                    // tab.
                    switch (model.getSubSystemCode()) {
                        case 2://门禁
                            tabItem.setName(getString(R.string.msg_name_door));
                            tabItem.setType(2);
                            break;
                        case 7://防区
                            tabItem.setName(getString(R.string.msg_name_alarm));
                            tabItem.setType(7);
                            break;
                        case 12://人脸
                            tabItem.setName(getString(R.string.msg_name_face));
                            tabItem.setType(12);
                            break;
                        case 1://视频
                            tabItem.setName(getString(R.string.msg_name_video));
                            tabItem.setType(1);
                            break;
                        case 3://访客
                            tabItem.setName(getString(R.string.msg_name_visitor));
                            tabItem.setType(3);
                            break;
                        case 4://电梯
                            tabItem.setName(getString(R.string.msg_name_elevator));
                            tabItem.setType(4);
                            break;
                        case 8://巡更
                            tabItem.setName(getString(R.string.msg_name_patrol));
                            tabItem.setType(8);
                            break;
                        case 9:
                            tabItem.setName(getString(R.string.msg_name_vis));
                            tabItem.setType(9);
                            break;
                        case 6://停车场
                            tabItem.setName(getString(R.string.msg_name_park));
                            tabItem.setType(6);
                            break;
                        case 13://卡口
                            tabItem.setName(getString(R.string.msg_name_bayonet));
                            tabItem.setType(13);
                            break;
                        case 11:
                            tabItem.setName(getString(R.string.msg_name_ring));
                            tabItem.setType(11);
                            break;
                    }
                    if (!TextUtils.isEmpty(tabItem.getName())) {
                        tabDatas.add(tabItem);
                    }
                }
            } else {
                tabDatas = null;
            }
        } else {
            // Map-mark mode retitles the screen and builds one tab; for example, mark type 4
            // becomes type 2 and gives a door tab. The tab type is set to 0 and the mark's sysCode
            // is attached instead.
            titleText.setText(getString(R.string.tx_map_camera_detail));
            MessageTab tabItem = new MessageTab();
            switch (type) {
                case 1:
                    tabItem.setName(getString(R.string.msg_name_video));
                    break;
                case 2:
                    tabItem.setName(getString(R.string.msg_name_door));
                    break;
                case 7:
                    tabItem.setName(getString(R.string.msg_name_alarm));
                    break;
                default:
                    tabItem.setName(getString(R.string.msg_name_video));
                    break;
            }
            tabItem.setType(0);
            tabItem.setSysCode(mapSysCode);
            if (!TextUtils.isEmpty(tabItem.getName())) {
                tabDatas.add(tabItem);
            }
        }
        return tabDatas;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen goes through the pattern lock check.
        PatternLockUtils.onActivityResumed(); // 判断密码锁
    }
}
