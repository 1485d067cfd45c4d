/*
 * Hosts the door-access screen: a ViewPager of pages plus a slide-in search bar that queries
 * resources by keyword and keeps a local search history. Subclasses fill pageViews and
 * pagerAdapter, and can embed whole activities as pages through startChildActivity, which relies
 * on the LocalActivityManager created in onCreate. Searching runs through SearchTask, whose
 * network callback fills searchResults and posts messages to ActivityHandler to show or hide the
 * no-data text. The history lives in preferences under "searchHistory" as comma-separated
 * "name|ID" entries and is mirrored in historyList, which the history adapter displays. Picking a
 * search result or a history entry builds a Door and opens DoorDetailActivity.
 */
package com.pelnezo.ivms8700.door;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.http.ActivityResponseHandler;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.newinterface.bean.SearchResourceResponse;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.PrefUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * 门禁操作的基类，主要用于门禁的查询，功能列表，收藏列表
 */
public class BaseDoorActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    private static final String TAG = BaseDoorActivity.class.getSimpleName();
    /**
     * Set to this in onCreate; used as the Context for adapters, preference access, dialogs and
     * intents.
     */
    private BaseDoorActivity mActivity;
    /**
     * Created in onCreate; it must exist before startChildActivity is called, and onDestroy tears
     * down every activity it started.
     */
    private LocalActivityManager localActivityManager = null;
    private ViewPager viewPager;
    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private RelativeLayout historyLayout;
    private ListView historyListView;
    private ListView searchListView;
    public TextView tvNoData;
    private RelativeLayout searchContentLayout;
    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Written by onEditorAction when a search is submitted and read by SearchTask when it sends
     * the request.
     */
    private String keyword = "";
    /**
     * Protected so subclasses can collect the page views they hand to pagerAdapter.
     */
    protected ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * In-memory copy of the saved history, newest first; it is the same list object the history
     * adapter shows, so any change only needs notifyDataSetChanged.
     */
    private ArrayList<String> historyList = new ArrayList<String>();
    /**
     * Shared by the result adapter and the search callbacks; the callbacks replace its contents
     * and onPostExecute refreshes the list.
     */
    private ArrayList<SubResourceNodeBean> searchResults = new ArrayList<SubResourceNodeBean>();
    /**
     * Non-null only while a search is pending; startSearch checks it so two searches never run at
     * once.
     */
    private SearchTask searchTask;
    protected DoorPagerAdapter pagerAdapter = new DoorPagerAdapter();
    /**
     * Created at construction, so its messages are handled on the thread that built the activity,
     * which is where the no-data view may be touched.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_door);
        mActivity = this;
        // The second argument puts the manager in single mode, and dispatchCreate passes the saved
        // state so embedded activities can restore.
        localActivityManager = new LocalActivityManager(mActivity, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        initViews();
        initLists();
    }

    protected void initViews() {
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        ImageView searchDoor = (ImageView) findViewById(R.id.iv_search_door);
        // The search icon is shown only when the configured client version parses to a number
        // above 2.6, e.g. "3.0" shows it and "2.5" hides it; a non-numeric value throws here.
        if (Double.valueOf(AppConfig.clientVersion) <= 2.6) {
            searchDoor.setVisibility(View.GONE);
        } else {
            searchDoor.setVisibility(View.VISIBLE);
        }
        searchDoor.setOnClickListener(this);
        ImageView collectDoor = (ImageView) findViewById(R.id.iv_collect_door);
        collectDoor.setOnClickListener(this);
        TextView cancelTv = (TextView) findViewById(R.id.tv_top_cancel);
        cancelTv.setOnClickListener(this);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_top_search);
        searchContentLayout = (RelativeLayout) findViewById(R.id.rl_search_content);
        searchListView = (ListView) findViewById(R.id.lv_search_data);
        searchEdit = (EditText) findViewById(R.id.et_search_door);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(this);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
        historyListView = (ListView) findViewById(R.id.lv_history_data);
        TextView cleanBtn = (TextView) findViewById(R.id.tv_clean_history);
        cleanBtn.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_door);
        // The adapter starts with an empty view list, so the pager has no pages until a subclass
        // supplies them.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void initLists() {
        // The result adapter is bound to the shared searchResults list, so later changes to that
        // list only need a notify call.
        searchAdapter = new SearchResultAdapter(mActivity);
        searchAdapter.setResults(searchResults);
        searchAdapter.notifyDataSetChanged();
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != searchResults && searchResults.size() > 0) {
                    SubResourceNodeBean mSubResourceNodeBean = searchResults.get(position);
                    // Only nodes with node type 3 open a detail screen; the search callback tags
                    // every returned node with that type.
                    if (null != mSubResourceNodeBean && 3 == mSubResourceNodeBean.getNodeType()) {
                        Door door = toDoor(mSubResourceNodeBean);
                        openDoorDetail(door);
                        // A door is stored in history only after its detail screen has been
                        // started from a search result.
                        BaseDoorActivity.this.saveSearchHistory(door);
                    }
                }
            }
        });
        historyAdapter = new SearchHistoryAdapter();
        // The adapter keeps a reference to historyList itself, not a copy.
        historyAdapter.setItems(historyList);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);
    }

    // 历史记录格式：名称|ID，以逗号分隔，最新的在前
    private void saveSearchHistory(Door door) {
        // Adds "name|ID" at the front of the history, skipping empty names or IDs and exact
        // duplicates, and keeps at most ten entries in both the list and preferences.
        if (door != null) {
            String name = door.getName();
            String id = door.getID();
            if (name != null && name.length() > 0 && id != null && id.length() > 0) {
                String tempStr = name + "|" + id;
                if (tempStr.length() > 1) {
                    // The duplicate check below compares against historyList, so it depends on
                    // loadSearchHistory having filled the list from this same preference.
                    StringBuilder history = new StringBuilder(PrefUtils.getString("searchHistory", "", mActivity));
                    if (history.length() > 0) {
                        boolean isExist = false;
                        for (String string : historyList) {
                            if (string.equals(tempStr)) {
                                isExist = true;
                                break;
                            }
                        }

                        if (!isExist) {
                            historyList.add(0, tempStr);
                            // With ten entries already stored, adding one makes eleven; the oldest
                            // is dropped and the preference is rebuilt from the new entry plus
                            // list items 1 to 9, giving ten entries without a trailing comma.
                            if (historyList.size() >= 11) {
                                historyList.remove(historyList.size() - 1);
                                history = new StringBuilder(tempStr);
                                for (int i = 1; i < 10; i++) {
                                    history.append(",").append(historyList.get(i));
                                }
                            } else {
                                // Below the limit, the new entry is just prefixed, e.g. "B|2," in
                                // front of "A|1," gives "B|2,A|1,".
                                history.insert(0, tempStr + ",");
                            }
                            PrefUtils.putString("searchHistory", history.toString(),
                                    mActivity);
                            historyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // First entry ever: stored with a trailing comma, which split drops again
                        // when loading.
                        history.append(tempStr).append(",");
                        PrefUtils.putString("searchHistory", history.toString(),
                                mActivity);
                        historyList.add(tempStr);
                        historyAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void loadSearchHistory() {
        // Reloads from preferences each time; String.split discards the trailing empty piece left
        // by a final comma.
        historyList.clear();
        String history = PrefUtils.getString("searchHistory", "", mActivity);
        if (history.length() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            String[] tempArr = history.split(",");
            Collections.addAll(historyList, tempArr);
            historyAdapter.notifyDataSetChanged();
        } else {
            historyLayout.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            tvNoData.setText(getResources().getString(R.string.no_search_history));
        }
    }

    @Override
    protected void onDestroy() {
        ProgressDialogUtil.dismiss();
        // Destroys the activities embedded through startChildActivity along with this one.
        localActivityManager.removeAllActivities();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = true;
        // Back first closes an open search bar and only closes the screen when the bar is already
        // hidden; returning true consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                hideSearchBar();
            } else {
                closeActivity();
            }
        } else {
            r = super.onKeyDown(keyCode, event);
        }

        return r;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_cancel:
                hideSearchBar();
                break;
            case R.id.tv_clean_history:
                // Clearing empties the preference, and loadSearchHistory then hides the history
                // panel and shows the no-history message.
                PrefUtils.putString("searchHistory", "", mActivity);
                loadSearchHistory();
                break;
            case R.id.title_back:
                closeActivity();
                break;
            case R.id.iv_collect_door:
                startActivity(new Intent(mActivity, DoorCollectActivity.class));
                break;
            case R.id.iv_search_door:
                showSearchBar();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        if (null != historyList && historyList.size() > 0) {
            String tempStr = historyList.get(position);
            if (tempStr != null && tempStr.length() > 1) {
                // The pipe is a regex alternation character, so it is escaped as a character
                // class; "Gate|42" splits into name "Gate" and ID "42", and entries without an ID
                // part are ignored.
                String[] strArray = tempStr.split("[|]");
                if (strArray.length < 2) {
                    return;
                }
                Door door = new Door();
                door.setName(strArray[0]);
                door.setID(strArray[1]);
                openDoorDetail(door);
                SystemUtil.hideKeyboard(this);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emptying the field drops old results and brings back the history; any typed text hides
        // the history so results can show instead.
        if (s.length() == 0) {
            searchResults.clear();
            searchAdapter.notifyDataSetChanged();
            loadSearchHistory();
        } else if (historyLayout.getVisibility() == View.VISIBLE) {
            historyLayout.setVisibility(View.GONE);
        }
        if (tvNoData.getVisibility() == View.VISIBLE) {
            tvNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
        boolean result = false;
        // Only the keyboard's search action is handled, and it is reported as consumed even when
        // the keyword is empty.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchEdit.getText().toString();

            if (keyword.length() == 0) {
                Toast.makeText(this, getResources().getText(R.string.input_keyword_to_search),
                        Toast.LENGTH_SHORT).show();
                if (tvNoData.getVisibility() == View.VISIBLE) {
                    tvNoData.setVisibility(View.GONE);
                }
            } else {
                startSearch();
            }
            result = true;
        }

        return result;
    }

    private void startSearch() {
        // A new task is started only when none exists or the previous one is no longer running; a
        // submit during a running search is ignored.
        if (searchTask == null || AsyncTask.Status.RUNNING != searchTask.getStatus()) {
            searchTask = new SearchTask();
            searchTask.execute();
        }

    }

    protected void hideSearchBar() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            SystemUtil.hideKeyboard(this);

            // The keyboard is hidden first, and the UI reset runs 200 ms later on the pager's
            // queue; clearing the text there also triggers onTextChanged, which reloads history
            // before it is cleared again below.
            viewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    searchLayout.setVisibility(View.GONE);
                    searchEdit.setText("");
                    if (historyLayout.getVisibility() == View.VISIBLE) {
                        historyLayout.setVisibility(View.GONE);
                    }
                    mBack.setVisibility(View.VISIBLE);
                    historyList.clear();
                    historyAdapter.notifyDataSetChanged();
                    if (tvNoData.getVisibility() == View.VISIBLE) {
                        tvNoData.setVisibility(View.GONE);
                    }
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                    if (searchContentLayout.getVisibility() == RelativeLayout.VISIBLE) {
                        searchContentLayout.setVisibility(View.GONE);
                    }

                }
            }, 200);
        }
    }

    protected void showSearchBar() {
        if (searchLayout.getVisibility() == View.GONE) {
            mBack.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchContentLayout.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            SystemUtil.showKeyboard(this);
            loadSearchHistory();
        }
    }

    protected void closeActivity() {
        SystemUtil.hideKeyboard(this);
        finish();
    }

    // SubResourceNodeBean转Door对象
    private Door toDoor(SubResourceNodeBean srn) {
        // Copies the fields the detail screen needs; the numeric group ID is turned into a string
        // by concatenation.
        Door door = new Door();
        door.setID(srn.getID());
        door.setIsOnline(srn.getIsOnline());
        door.setName(srn.getName());
        door.setSysCode(srn.getSysCode());
        door.setState(srn.getState());
        door.setUserCapability(srn.getUserCapability());
        door.setGroupID("" + srn.getGroupId());
        return door;
    }

    // 打开门禁详情界面
    private void openDoorDetail(Door door) {
        // A null door shows an error toast instead of starting the detail screen.
        if (door == null) {
            ToastUtil.show(mActivity, R.string.txtExceptionOper);
            return;
        }

        Intent it = new Intent(mActivity, DoorDetailActivity.class);
        it.putExtra("Door", door);
        mActivity.startActivity(it);
    }

    /**
     * Starts the intent as an embedded activity under the given id and returns its window's decor
     * view, which a subclass can add to pageViews as a pager page.
     */
    protected View startChildActivity(String id, Intent it) {
        Window window;
        window = localActivityManager.startActivity(id, it);
        return window.getDecorView();
    }


    /**
     * Pages are plain views from a list; instantiateItem returns the view itself, which is why
     * isViewFromObject compares by identity.
     */
    public class DoorPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<View>();

        /**
         * Package-private and stores the given list directly, so later changes to it appear after
         * notifyDataSetChanged.
         */
        void setViews(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // An empty or null list means there is nothing to remove, matching getCount returning
            // zero.
            if (views == null || views.size() == 0)
                return;
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            if (views == null)
                return 0;

            return views.size();
        }

        /**
         * Uses the older View-container overload and adds the page to the pager before returning
         * it as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (views == null || views.size() == 0)
                return null;

            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the pager keeps no adapter state across recreation, and
         * restoreState ignores what it gets.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * strongly reachable.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<BaseDoorActivity> activityRef;

        ActivityHandler(BaseDoorActivity ba) {
            this.activityRef = new WeakReference<BaseDoorActivity>(ba);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseDoorActivity ba = activityRef.get();
            // Message 1 shows the no-data text, message 2 hides it; other codes are ignored.
            switch (msg.what) {
                case 1:
                    ba.tvNoData.setVisibility(View.VISIBLE);
                    ba.tvNoData.setText(ba.getResources().getString(R.string.noText));
                    break;
                case 2:
                    ba.tvNoData.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows each history entry's name part and a delete button that edits historyList and the
     * saved preference together.
     */
    public class SearchHistoryAdapter extends BaseAdapter {
        public ArrayList<String> items = new ArrayList<String>();

        /**
         * Keeps the passed list by reference, so it and historyList stay the same object.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null && items.size() > 0 ? items.size() : 0;

        }

        @Override
        public Object getItem(int pos) {
            // When the list is empty, an empty string is returned in place of an item.
            return items != null && items.size() > 0 ? items.get(pos) : "";
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // A fresh row is inflated only when no recycled view is given; the holder in the
                // tag avoids repeated lookups.
                convertView = mActivity.getLayoutInflater().inflate(R.layout.search_history_item, null);

                holder.textView = (TextView) convertView.findViewById(R.id.tv_history_item);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items != null && items.size() > 0) {
                final String tempStr = items.get(pos);
                if (tempStr != null && tempStr.length() > 1) {
                    // Only the name before the pipe is displayed; the ID stays in the stored
                    // entry.
                    String[] strArray = tempStr.split("[|]");
                    holder.textView.setText(strArray[0]);
                }
            }
            // The listener is replaced on every bind, so the captured pos always matches the row
            // currently shown.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With two or more entries one is removed and the preference is rewritten from
                    // the list with trailing commas; with one left everything is cleared and the
                    // no-history message appears.
                    if (historyList.size() > 1) {
                        historyList.remove(pos);
                        historyAdapter.notifyDataSetChanged();
                        StringBuilder mPlayTime = new StringBuilder("");
                        for (String string : historyList) {
                            mPlayTime.append(string).append(",");
                        }

                        PrefUtils.putString("searchHistory", mPlayTime.toString(), mActivity);
                    } else {
                        historyList.clear();
                        historyAdapter.notifyDataSetChanged();

                        if (historyLayout.getVisibility() == View.VISIBLE) {
                            historyLayout.setVisibility(View.GONE);
                        }
                        if (tvNoData.getVisibility() == View.GONE) {
                            tvNoData.setVisibility(View.VISIBLE);
                        }
                        tvNoData.setText(getResources().getString(R.string.no_search_history));
                        PrefUtils.putString("searchHistory", "", mActivity);
                    }

                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
            ImageView deleteButton;
        }

    }

    /**
     * Shows a progress dialog, issues the keyword search, and on completion refreshes the result
     * list and clears searchTask so a new search can start.
     */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        SearchTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.show(mActivity, R.string.loading);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request is handed to the resource API with a response handler; the result list
            // is filled inside that handler's callbacks, not from this method's return value.
            return loadSearchResults(params);
        }

        protected Void loadSearchResults(Void[] params) {
            ResourceApi.getInstance().searchResource(keyword, new ActivityResponseHandler(mActivity, true) {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    super.onFailure(statusCode, headers, responseString, error);
                    Logger2.debug(TAG, "onFailure called");
                    searchResults.clear();
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseString) {
                    super.onSuccess(statusCode, header, responseString);
                    Logger2.debug(TAG, "onSuccess:" + responseString);
                    // The no-data text is hidden first; the checks below send message 1 again when
                    // there is nothing to show.
                    handler.sendEmptyMessage(2);
                    SearchResourceResponse response = null;
                    try {
                        Type type = new TypeToken<SearchResourceResponse>() {
                        }.getType();
                        Gson gson = new Gson();
                        // A parse exception is only logged and leaves response null, which is
                        // handled like a missing response.
                        response = gson.fromJson(responseString, type);
                    } catch (Exception e) {
                        Logger2.debug(TAG, e.getMessage());
                        e.printStackTrace();
                    }

                    if (null == response) {
                        searchResults.clear();
                        handler.sendEmptyMessage(1);
                    } else {

                        // Any status other than 200 in the body counts as no data, even though the
                        // HTTP call succeeded.
                        if (200 != response.getStatus()) {
                            searchResults.clear();
                            handler.sendEmptyMessage(1);
                        } else if (200 == response.getStatus()) {
                            SearchResourceResponse.Params result;
                            result = response.getParams();
                            if (result != null) {
                                ArrayList<SubResourceNodeBean> resultList = result.getList();
                                if (null != resultList && !resultList.isEmpty()) {
                                    for (SubResourceNodeBean subResourceNodeBean : resultList) {
                                        // Tagging every node with type 3 is what lets the result
                                        // list's click listener open it.
                                        subResourceNodeBean.setNodeType(3);
                                    }
                                } else {
                                    // An empty or missing list shows the no-data text, but the old
                                    // results are still cleared below when params are present.
                                    handler.sendEmptyMessage(1);
                                }
                                searchResults.clear();
                                if (resultList != null) {
                                    searchResults.addAll(resultList);
                                }
                            }
                        }
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onSearchFinished(result);
        }

        protected void onSearchFinished(Void result) {
            // Runs on the main thread after doInBackground returns; it dismisses the dialog,
            // redraws the list and resets searchTask so startSearch accepts the next query.
            ProgressDialogUtil.dismiss();
            searchAdapter.notifyDataSetChanged();
            searchTask.cancel(true);
            searchTask = null;
        }
    }

}
