/*
 * Shows a two-level expandable list of areas to choose from before browsing stores. It loads the
 * top-level areas first, loads a group's sub-areas when the group is opened, and filters both
 * levels by a search box. A GetAreaListTask asks StoreChartBusiness for the children of
 * mResourceId. Its callback writes the parsed NodeList into the shared lists mGroupList and
 * mChildList, or into mSearchChildList during a search, and onPostExecute then points the adapter
 * at the full or the filtered lists. The group click handler sets mResourceId and mGroupPosition
 * before a load starts, and entries whose id is -1 open StoreListActivity instead of loading
 * further.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.chainstore.chart.StoreChartBusiness;
import com.pelnezo.ivms8700.home.BaseActivity;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaListActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private static final String TAG = AreaListActivity.class.getSimpleName();

	private ExpandableListView mListView;
	private EditText mEdtSearch;
	// 没有内容或者搜索结果为0时所显示的view
	private View mHintView;

	/**
	 * Full data: the children of group i live at index i of mChildList, so both lists are filled
	 * and cleared together to keep their indexes aligned.
	 */
	private ArrayList<SubResourceNodeBean> mGroupList;
	private ArrayList<ArrayList<SubResourceNodeBean>> mChildList;
	/**
	 * Filtered lists built by searchData, where index k of mSearchChildList belongs to group k of
	 * mSearchGroupList; a child list here can be the very same object held in mChildList.
	 */
	private ArrayList<SubResourceNodeBean> mSearchGroupList;
	private ArrayList<ArrayList<SubResourceNodeBean>> mSearchChildList;
	private AreaListAdapter mAdapter;
	private GetAreaListTask mGetAreaListTask;
	/**
	 * Parent node whose children the next request asks for; -1 asks for the top level, and the
	 * group click handler overwrites it with the clicked group's id.
	 */
	private int mResourceId = -1;
	/**
	 * Position of the last clicked group in whichever lists the adapter shows, so during a search
	 * it indexes the filtered lists.
	 */
	private int mGroupPosition = -1;
	/**
	 * Only one page of up to 2000 nodes is requested per load.
	 */
	private final int mCurPage = 1;
	private final int mPerPageNum = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_offline_area_list_activity);

		// initData must run before initView because initView hands mAdapter to the list; the
		// top-level load comes last.
		initTitleView();
		initData();
		initView();
		getAreaListTask(true);
	}

	private void initData() {
		mSearchGroupList = new ArrayList<SubResourceNodeBean>();
		mSearchChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
		mGroupList = new ArrayList<SubResourceNodeBean>();
		mChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
		mAdapter = new AreaListAdapter(this);
		mAdapter.setGroupList(mGroupList);
		mAdapter.setChildList(mChildList);
	}

	private void initTitleView() {
		mBack = findViewById(R.id.title_back);
		TextView title = (TextView) findViewById(R.id.title_title);
		title.setText(R.string.select_area);
		findViewById(R.id.title_operation).setVisibility(View.GONE);
		mBack.setOnClickListener(this);
	}

	private void initView() {
		mHintView = findViewById(R.id.tv_hint);
		mEdtSearch = (EditText) findViewById(R.id.et_search_info);
		mListView = (ExpandableListView) findViewById(R.id.expandable_list);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Keeps at most one group open by collapsing every other group whenever
						// one expands.
						for (int i = 0; i < mAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								mListView.collapseGroup(i);
							}
						}
					}
				});
		mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						mGroupPosition = groupPosition;
						final SubResourceNodeBean group = (SubResourceNodeBean) mAdapter
								.getGroup(groupPosition);
						mResourceId = group.getId();
						boolean isExpanded = parent
								.isGroupExpanded(groupPosition);
						// The id -1 entry opens the store list directly with -1 as its resource
						// id; any other group loads its children when it is about to open, or
						// during a search when its filtered child list is still empty.
						if (-1 == mResourceId) {
							Intent intent = new Intent(AreaListActivity.this,
									StoreListActivity.class);
							intent.putExtra(
									"ext_resourceId",
									group.getId());
							startActivity(intent);
						} else if (!isExpanded
								|| (isSearch() && mSearchChildList.get(
										mGroupPosition).size() == 0)) {
							getAreaListTask(false);
						}

						// Returning false lets the list expand or collapse the group as usual.
						return false;
					}
				});
		mListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						SubResourceNodeBean child = (SubResourceNodeBean) mAdapter
								.getChild(groupPosition, childPosition);
						SubResourceNodeBean group = (SubResourceNodeBean) mAdapter
								.getGroup(groupPosition);

						Intent intent = new Intent(AreaListActivity.this,
								StoreListActivity.class);
						// A child with id -1 stands for its whole group, so the group's id is sent
						// instead of the child's.
						if (child.getId() == -1) {
							intent.putExtra(
									"ext_resourceId",
									group.getId());
						} else {
							intent.putExtra(
									"ext_resourceId",
									child.getId());
						}
						startActivity(intent);

						return false;
					}
				});

		mEdtSearch.addTextChangedListener(this);
		mListView.setEmptyView(mHintView);
		mHintView.setOnClickListener(this);
	}

	/**
	 * Return whether there is search content
	 * 
	 * @return
	 */
	private boolean isSearch() {
		boolean haveSearch = false;
		// Guards calls made before initView has found the search box.
		if (null == mEdtSearch) {
			haveSearch = false;
		} else {
			String key = mEdtSearch.getText().toString().trim();
			haveSearch = StringUtil.isNotEmpty(key);
		}

		return haveSearch;
	}

	private void showLoadingProgress() {
		ProgressDialogUtil.show(this, R.string.dialog_loading);
	}

	private void cancelProgress() {
		ProgressDialogUtil.dismiss();
	}

	// 搜索数据
	private void searchData(String key) {
		String name = "";

		if (mSearchGroupList != null) {
			mSearchGroupList.clear();
		}
		if (mSearchChildList != null) {
			mSearchChildList.clear();
		}

		String s = key.trim();

		int size = mGroupList.size();
		for (int i = 0; i < size; i++) {
			if (mGroupList.get(i).getName() != null) {
				name = mGroupList.get(i).getName().toLowerCase();
			}

			// Matching is a case-insensitive substring test, e.g. key "OR" matches group "North"
			// because "north" contains "or"; a matching group is kept with all its children,
			// otherwise only its matching children are kept.
			boolean hasgroup = name.contains(s.toLowerCase());

			if (!hasgroup) {
				boolean isAddChild = false;
				int count = mChildList.get(i).size();
				ArrayList<SubResourceNodeBean> searchChildList = new ArrayList<SubResourceNodeBean>();
				for (int j = 0; j < count; j++) {
					String childName = mChildList.get(i).get(j).getName();
					if (childName != null) {
						childName = childName.toLowerCase();
						boolean haschild = childName.contains(s.toLowerCase());
						if (haschild) {
							isAddChild = true;
							searchChildList.add(mChildList.get(i).get(j));
						}
					}
				}
				// A group with no matching name and no matching child is left out entirely.
				if (isAddChild) {
					mSearchGroupList.add(mGroupList.get(i));
					int sizeGroup = mSearchGroupList.size();
					mSearchChildList.add((sizeGroup - 1), searchChildList);
				}
			} else {
				mSearchGroupList.add(mGroupList.get(i));
				int sizeGroup = mSearchGroupList.size();
				// The full child list object is shared rather than copied, so children loaded into
				// it later also appear in the search results.
				mSearchChildList.add((sizeGroup - 1), mChildList.get(i));
			}
		}

		mAdapter.setGroupList(mSearchGroupList);
		mAdapter.setChildList(mSearchChildList);
		// Setting the adapter again makes the list rebuild from the filtered lists.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 2);
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Every edit reruns the filter against the full lists; a blank key matches every group,
		// since every string contains the empty string.
		String key = mEdtSearch.getText().toString();
		searchData(key);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The hint shows when the list is empty; clearing the text first reruns the filter with an
		// empty key, then the top-level areas reload from scratch.
		case R.id.tv_hint:
			if (mEdtSearch != null) {
				mEdtSearch.setText("");
			}
			mResourceId = -1;
			getAreaListTask(true);
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Cancels any running load once the screen closes.
		if (mGetAreaListTask != null) {
			mGetAreaListTask.cancel(true);
			mGetAreaListTask = null;
		}
	}

	/**
	 * Starts loading the area list unless a load is already running
	 * 
	 * @param isProvince true to load the top-level areas, false to load the
	 *            children of the selected group
	 */
	public void getAreaListTask(boolean isProvince) {
		// A new load starts only when none is running, so a click made while a load runs is
		// dropped, even one for another group.
		if (this.mGetAreaListTask == null
				|| this.mGetAreaListTask.getStatus() != AsyncTask.Status.RUNNING) {
			this.mGetAreaListTask = new GetAreaListTask();
			// The group position is copied into the task at start, so later clicks do not change
			// which slot this load fills.
			this.mGetAreaListTask.setGroupPosition(mGroupPosition);
			this.mGetAreaListTask.execute(isProvince);
		}
	}

	private class GetAreaListTask extends AsyncTask<Boolean, Void, Void> {
		private boolean mIsProvince;
		private int mGroupPosition;

		@Override
		protected Void doInBackground(final Boolean... arg0) {
			mIsProvince = arg0[0];
			// Requests page mCurPage of the children of mResourceId; the response is handled in
			// the callback below.
			StoreChartBusiness.getInstance().requestSubResourceInfo(
					mResourceId, mPerPageNum, mCurPage, new NetCallBack(AreaListActivity.this) {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							super.onSuccess(arg0, arg1, arg2);
							Logger2.i(TAG, "GetAreaListTask onSuccess response--->" + arg2);
							try {
								// The body carries a Params field holding JSON as a string, with
								// NodeList also held as a string inside it, so each level is read
								// as text and parsed again.
								JSONObject object = new JSONObject(arg2);
								String paramsStr = JsonUtil.getString(object,
										"Params", "");
								if (StringUtil.isNotEmpty(paramsStr)) {
									JSONObject params = new JSONObject(
											paramsStr);
									String jsonData = JsonUtil.getString(params,
											"NodeList", "");

									Type collectionType = new TypeToken<LinkedList<SubResourceNodeBean>>() {
									}.getType();
									List<SubResourceNodeBean> datas = new Gson()
											.fromJson(jsonData, collectionType);
									// Gson gives null for an empty NodeList string, so an empty
									// list stands in to keep the code below free of null checks.
									if (datas == null) {
										datas = new LinkedList<SubResourceNodeBean>();
									}

									// During a search, an opened group whose filtered child list
									// is empty is filled directly there, and mChildList stays as
									// it was.
									if (isSearch() && !mIsProvince
											&& mSearchChildList.get(mGroupPosition).size() == 0) {
										mSearchChildList.get(mGroupPosition).addAll(datas);
									} else {
										if (mIsProvince) {
											mGroupList.clear();
											mChildList.clear();
											// entry with id -1 opens the store list directly
											SubResourceNodeBean dataNationwide = new SubResourceNodeBean();
											dataNationwide.setId(-1);
											dataNationwide
													.setName(getString(R.string.nationwide));
											mGroupList.add(dataNationwide);

											mGroupList.addAll(datas);
											// One empty child list per group, the added id -1
											// entry included, so the indexes line up: 5 areas give
											// 6 groups and 6 child lists.
											int size = datas.size() + 1;
											for (int i = 0; i < size; i++) {
												ArrayList<SubResourceNodeBean> childDatas = new ArrayList<SubResourceNodeBean>();
												mChildList.add(childDatas);
											}
										} else {
											SubResourceNodeBean data = new SubResourceNodeBean();
											data.setId(-1);
											data.setName(getString(R.string.whole_province));
											// The id -1 child placed first stands for the whole
											// group; onChildClick sends the group's id for it.
											datas.add(0, data);
											// During a search mGroupPosition indexes
											// mSearchGroupList, so indexOf finds that group's slot
											// in mGroupList, e.g. filtered position 0 may be full
											// position 3.
											int position = isSearch() ? mGroupList
													.indexOf(mSearchGroupList.get(mGroupPosition)) : mGroupPosition;
											mChildList.get(position)
													.clear();
											mChildList.get(position)
													.addAll(datas);
										}
									}
								} else {
									Logger2.i(TAG, "subResourceParam/node is null, or empty");
									// Without Params, a child load still gets the single id -1
									// entry, so an opened group is never empty; a top-level load
									// leaves the lists as they were.
									if (!mIsProvince) {
										SubResourceNodeBean data = new SubResourceNodeBean();
										data.setId(-1);
										data.setName(getString(R.string.whole_province));
										List<SubResourceNodeBean> datas = new ArrayList<SubResourceNodeBean>();
										datas.add(0, data);
										int position = isSearch() ? mGroupList
												.indexOf(mSearchGroupList.get(mGroupPosition)) : mGroupPosition;
										mChildList.get(position).clear();
										mChildList.get(position).addAll(datas);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Logger2.e(TAG, "GetAreaListTask: onFail" + e.getMessage());
							}
						}

					});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			cancelProgress();
			// Picks the filtered or the full lists from the search text at the moment the task
			// ends.
			if (isSearch()) {
				mAdapter.setGroupList(mSearchGroupList);
				mAdapter.setChildList(mSearchChildList);
			} else {
				// With no groups loaded the hint is shown as the empty view, and tapping it
				// retries the load.
				if (mGroupList.size() <= 0) {
					mHintView.setVisibility(View.VISIBLE);
					mListView.setEmptyView(mHintView);
				} else {
					mHintView.setVisibility(View.GONE);
				}
				mAdapter.setGroupList(mGroupList);
				mAdapter.setChildList(mChildList);
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingProgress();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dropping the reference lets the next getAreaListTask call start a new task.
			if (mGetAreaListTask != null) {
				mGetAreaListTask.cancel(true);
				mGetAreaListTask = null;
			}
		}

		public void setGroupPosition(int groupPosition) {
			this.mGroupPosition = groupPosition;
		}
	}

}
