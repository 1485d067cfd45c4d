/*
 * Searches a list of map marks passed in the intent and returns the matches to the caller as an
 * activity result. onCreate must read the intent, then build the views, then load history, because
 * loadHistory writes into historyAdapter and into the two history views that initViews creates. A
 * search starts from the keyboard's search action, a type chip or a history row. All three end in
 * search, which filters allMarks by name and type, stores the keyword per user and server in the
 * database, and either finishes with RESULT_OK or stays open with a toast.
 */
package com.pelnezo.ivms8700.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.util.DensityUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.MapSearchData;
import com.pelnezo.ivms8700.map.adapter.SearchHistoryAdapter;
import com.pelnezo.ivms8700.map.adapter.SearchTypeAdapter;
import com.pelnezo.ivms8700.map.bean.BaseMarkInfo;
import com.pelnezo.ivms8700.map.bean.MapSearchType;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Function:地图搜索界面
 */
public class MapSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText searchInput; // 输入关键字搜索框
    private String keyword; // 搜索关键字

    private SearchHistoryAdapter historyAdapter; // 搜索历史记录
    /**
     * All marks from the intent; search treats null or empty as nothing to find.
     */
    private ArrayList<BaseMarkInfo> allMarks;
    /**
     * Matches of the latest search, reused between calls and cleared before a new filter fills it;
     * this is the list returned to the caller.
     */
    private ArrayList<BaseMarkInfo> searchResults = new ArrayList<BaseMarkInfo>();
    /**
     * Type-only matches, the first stage of a typed search before the keyword narrows them.
     */
    private ArrayList<BaseMarkInfo> typeResults = new ArrayList<BaseMarkInfo>();

    private View noHistoryTip; // 没保存历史记录时显示内容的提示
    private View historyContainer; // 显示历史记录的容器，包括清空历史记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        readIntent();
        initViews();
        loadHistory();
    }

    /**
     * 加载历史数据
     */
    @SuppressWarnings("unchecked")
    private void loadHistory() {
        // History is scoped to the current name and server address from AppPreferences, so each
        // account on each server sees its own list.
        String[] args = {AppPreferences.getInstance().getName(), AppPreferences.getInstance().getServerAddr()};
        try {
            List<MapSearchData> msDatas = DbService.getInstance().queryMapSearchData("where USER_NAME = ? AND SERVER_ADDR = ?", args);
            if (msDatas != null && msDatas.size() > 0) {
                historyAdapter.clear();
                Collections.reverse(msDatas);// 需要将数据反转，最新的数据在查询后在list顶部
                historyAdapter.addAll(msDatas);
                historyContainer.setVisibility(View.VISIBLE);
                noHistoryTip.setVisibility(View.GONE);
            } else {
                historyContainer.setVisibility(View.INVISIBLE);
                noHistoryTip.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is missing, which search handles by reporting no results.
            allMarks = intent.getParcelableArrayListExtra("mapAllMarkList");
        }
    }

    /**
     * 初始化控件，为响应事件做准备
     */
    @SuppressWarnings("unchecked")
    private void initViews() {
        // 取消文字
        findViewById(R.id.map_search_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput = (EditText) findViewById(R.id.map_search_edit);
        // Makes the keyboard show a search key, whose action arrives in onEditorAction.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this);

        EasyRecyclerView typeRecycler = (EasyRecyclerView) findViewById(R.id.map_search_type_recycler);
        // Spaces the chips 10 dp apart, including at the start and edges, in a horizontal strip.
        SpaceDecoration spaceDecoration = new SpaceDecoration(DensityUtil.dp2px(this, 10.0F));
        spaceDecoration.setPaddingEdgeSide(true);
        spaceDecoration.setPaddingStart(true);
        typeRecycler.addItemDecoration(spaceDecoration);
        typeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        typeRecycler.setHorizontalScrollBarEnabled(false);
        final SearchTypeAdapter typeAdapter = new SearchTypeAdapter(this);
        typeAdapter.addAll(buildSearchTypes());
        typeRecycler.setAdapter(typeAdapter);
        typeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The trimmed text may be empty; search then returns every mark of the chosen
                // type.
                keyword = searchInput.getText().toString().trim();
                // The type code comes from buildSearchTypes, so it is 1 to 6.
                int searchType = typeAdapter.getItem(i).getType();
                search(keyword, searchType);
            }
        });

        (findViewById(R.id.clean_history_view)).setOnClickListener(this);
        historyContainer = findViewById(R.id.history_contain);
        noHistoryTip = findViewById(R.id.no_history_tip_text);

        EasyRecyclerView searchRecycler = (EasyRecyclerView) findViewById(R.id.map_search_recycler);
        // Half-dp gray dividers between history rows, with none after the last.
        DividerDecoration decoration = new DividerDecoration(getResources().getColor(R.color.common_gray), DensityUtil.dp2px(this, 0.5F), 0, 0);
        decoration.setDrawLastItem(false);
        searchRecycler.addItemDecoration(decoration);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new SearchHistoryAdapter(this);
        searchRecycler.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // A history row fills the input with its keyword and searches across all types,
                // type 0.
                keyword = historyAdapter.getItem(i).getKeyWord();
                searchInput.setText(keyword);
                search(keyword, 0);
            }
        });
    }

    /**
     * search compares codes 1 to 6 against each mark's getType, so each code must match a mark
     * type; the order of the list sets the order of the chips.
     */
    private ArrayList<MapSearchType> buildSearchTypes() {
        ArrayList<MapSearchType> types = new ArrayList<MapSearchType>();
        types.add(new MapSearchType("园区", R.drawable.ic_map_search_park, 1));
        types.add(new MapSearchType("建筑物", R.drawable.ic_map_search_building, 2));
        types.add(new MapSearchType("监控点", R.drawable.ic_map_search_camera, 3));
        types.add(new MapSearchType("门禁点", R.drawable.ic_map_search_door, 4));
        types.add(new MapSearchType("防区", R.drawable.ic_map_search_alarm, 5));
        types.add(new MapSearchType("GPS", R.drawable.ic_map_search_gps, 6));
        return types;
    }

    /**
     * 键盘搜索事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        keyword = searchInput.getText().toString().trim();
        // An empty keyword or any other editor action only shows the hint toast; the event is
        // consumed either way by returning true.
        if (TextUtils.isEmpty(keyword) || actionId != EditorInfo.IME_ACTION_SEARCH) {
            ToastUtil.showLong(this, R.string.map_root_search_hint);
        } else {
            // The progress dialog shown here is dismissed inside search on each of its exit paths.
            ProgressDialogUtil.show(this, R.string.loading);
            search(keyword, 0);
        }
        return true;
    }

    private void search(String keyword, int type) {
        // With no marks, a non-empty keyword is still saved to history before the no-result toast.
        if (allMarks == null || allMarks.size() == 0) {
            if (!TextUtils.isEmpty(keyword)) {
                saveHistory(keyword);
            }
            ProgressDialogUtil.dismiss();
            ToastUtil.showLong(MapSearchActivity.this, R.string.noText);
            return;
        }

        // Type 0 means no type filter: every mark whose name contains the keyword,
        // case-sensitively, is a match.
        if (type == 0) {
            if (!TextUtils.isEmpty(keyword)) {
                searchResults.clear();
                //在全部中匹配marks
                for (BaseMarkInfo markInfo : allMarks) {
                    if (markInfo.getName().contains(keyword)) {
                        searchResults.add(markInfo);
                    }
                }
                saveHistory(keyword);
            }
        } else {
            // A typed search first collects the marks of that type, then narrows them by keyword
            // when one is given. With marks "Gate A" of type 3 and "Gate B" of type 4, type 3 with
            // keyword "Gate" yields only "Gate A" and saves "Gate", while type 4 with an empty
            // keyword yields "Gate B" and saves nothing.
            searchResults.clear();
            typeResults.clear();
            for (BaseMarkInfo markInfo : allMarks) {
                if (type == markInfo.getType()) {
                    typeResults.add(markInfo);
                }
            }
            if (!TextUtils.isEmpty(keyword)) {
                for (BaseMarkInfo baseMarkInfo : typeResults) {
                    if (baseMarkInfo.getName().contains(keyword)) {
                        searchResults.add(baseMarkInfo);
                    }
                }
                saveHistory(keyword);
            } else {
                searchResults.addAll(typeResults);
            }
        }
        ProgressDialogUtil.dismiss();
        if (searchResults.size() == 0) {
            // Reloading history shows any keyword this search just saved, and the activity stays
            // open.
            loadHistory();
            ToastUtil.showLong(MapSearchActivity.this, R.string.noText);
        } else {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putParcelableArrayList("map_search_result", searchResults);
            // Returns the raw input text, not the trimmed keyword that was used for matching.
            data.putString("map_search_keyWord", searchInput.getText().toString());
            intent.putExtras(data);
            setResult(RESULT_OK, intent);
            SystemUtil.hideKeyboard(this);
            finish();
        }
    }

    /**
     * Looks up the current user's and server's history and inserts the keyword only when no row
     * has an equal keyword, so a repeated keyword keeps a single row; failures are printed and
     * ignored.
     */
    private void saveHistory(String keyword) {
        String[] args = {AppPreferences.getInstance().getName(), AppPreferences.getInstance().getServerAddr()};
        MapSearchData msData = null;
        try {
            List<MapSearchData> msDatas = DbService.getInstance().queryMapSearchData("where USER_NAME = ? AND SERVER_ADDR = ?", args);
            for (MapSearchData data : msDatas) {
                if (data.getKeyWord().equals(keyword)) {
                    msData = data;
                }
            }
            if (msData == null) {
                msData = new MapSearchData();
                msData.setKeyWord(keyword);
                msData.setServerAddr(AppPreferences.getInstance().getServerAddr());
                msData.setUserName(AppPreferences.getInstance().getName());
                DbService.getInstance().insertMapSearchData(msData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_history_view:
                // This delete call takes no user or server arguments, unlike the queries that
                // filter by them.
                DbService.getInstance().deleteAllMapSearchData();
                historyAdapter.clear();
                historyContainer.setVisibility(View.INVISIBLE);
                noHistoryTip.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
