/*
 * Shows the message centre as a row of tabs over a ViewPager, with one ListFragment per message
 * type and a search box that filters the selected tab. onCreateView inflates the layout and
 * registers a refresh receiver, and onDestroy unregisters it. The first onStart builds the views,
 * the title and the parallel lists of tab names and type codes, then creates the fragments and the
 * pager adapter. Each text change runs searchData: it copies the selected tab's search data into
 * cacheList, collects case-insensitive matches into mSearchAll, and hands a copy back to that
 * fragment. A matching broadcast reloads only the selected tab, and mPosition is what ties the
 * search, the receiver and getCurShownFragment to the selected page.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.login.bean.Model;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MessageListFragment
 * @Description: 消息中心类
 * 
 */
public class MessageListFragment extends Fragment implements
		TextWatcher {

	/**
	 * TAg
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * @Description:导航项
	 */
	private static ArrayList<Integer> typesList = new ArrayList<Integer>();

	private View mView;
	private EditText mEdtSearch;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private MsgTabAdapter mMsgTabAdapter;
	private ListFragment mListFragment;
	/**
	 * Working copy of the selected tab's searchable messages, refilled at the start of each
	 * search.
	 */
	public List<Message> cacheList = new ArrayList<Message>();
	/**
	 * Matches from the latest search; releaseData empties it before each search and again in
	 * onDestroy.
	 */
	private List<Message> mSearchAll = new ArrayList<Message>();
	// ============tablayout===
	private ArrayList<String> mTabNamesLsit = new ArrayList<String>();
	/**
	 * One ListFragment per entry of typesList, in the same order; the adapter holds this same
	 * list, not a copy.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Updated by the page-change listener; read by getCurShownFragment, searchData and the refresh
	 * receiver.
	 */
	private int mPosition = 0;// 记录当前选择的tab索引
	/**
	 * 是否第一次加载fragment
	 */
	private boolean isFristStart = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The receiver registered just below stays active until onDestroy unregisters it.
		mView = inflater.inflate(R.layout.pelnezo_msg_list_fragment, container,
				false);

		// 注册消息再次到来的通知定义
		getActivity().registerReceiver(msgRefreshReceiver,
				new IntentFilter("com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH"));
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Setup runs only on the first onStart, so coming back to this fragment keeps the existing
		// tabs. The order matters: initView must come before initData, which uses mViewPager and
		// mIndicator, and initTypeArr must also come before initData, which creates one fragment
		// per type.
		if (isFristStart) {
			initView();
			initTitleView();//标题界面
			initTypeArr(MyApplication.getInstance().isUseModelAccess);
			initData();//初始化数据
			isFristStart = false;
		}
	}

	/**
	 * Both lists are cleared and then refilled together, so each tab name keeps the same index as
	 * its type code.
	 */
	private void initTypeArr(boolean useModelAccess) {
		mTabNamesLsit.clear();
		typesList.clear();

		// Without model access, the tab names come from the string array and the types are fixed
		// to 1 and 2.
		if (!useModelAccess) {
			String[] mTabNamesArr = getResources().getStringArray(
					R.array.msg_tab_names);
			for (int i = 0; i < mTabNamesArr.length; i++) {
				mTabNamesLsit.add(mTabNamesArr[i]);
			}
			typesList.add(1);
			typesList.add(2);
		} else {
			List<Model> modelInfoList = ModelAccessController.getIns()
					.getMessageModelList();
			int type = 0 ;
			// Each model's subsystem code from 1 to 9 adds one type and one name. For example,
			// codes [1, 7, 12] give types [1, 7] and two tabs.
			if (modelInfoList != null && modelInfoList.size() >= 1) {
				for (int i = 0, size = modelInfoList.size(); i < size; i++) {
					String msgTabName = "";
					type = modelInfoList.get(i).getSubSystemCode() ;
					switch (type) {
					case 1:
						msgTabName = getString(R.string.msg_name_video);
						typesList.add(1);
						break;
					case 2:
						msgTabName = getString(R.string.msg_name_door);
						typesList.add(2);
						break;
					case 3:
						msgTabName = getString(R.string.msg_name_visitor);
						typesList.add(3);
						break;
					case 4:
						msgTabName = getString(R.string.msg_name_elevator);
						typesList.add(4);
						break;
					case 5:
						msgTabName = getString(R.string.msg_name_chain);
						typesList.add(5);
						break;
					case 6:
						msgTabName = getString(R.string.msg_name_park);
						typesList.add(6);
						break;
					case 7:
						msgTabName = getString(R.string.msg_name_alarm);
						typesList.add(7);
						break;
					case 8:
						msgTabName = getString(R.string.msg_name_patrol);
						typesList.add(8); 
						break; 
					case 9:
						msgTabName = getString(R.string.msg_name_vis);
						typesList.add(9); 
						break;
					default:
						// An unknown code skips the name add below as well, so it adds nothing to
						// either list and the two lists stay aligned.
						continue;
					}
					mTabNamesLsit.add(msgTabName);
				}
			}
			
		}

	}

	/**
	 * Hides the back and operation parts of the title bar and shows only the title text.
	 */
	private void initTitleView() {
		// 处理标题样式
		View back = mView.findViewById(R.id.title_back);
		back.setVisibility(View.GONE);
		((TextView) mView.findViewById(R.id.title_title))
				.setText(R.string.msg_center);
		View opr = mView.findViewById(R.id.title_operation);
		opr.setVisibility(View.GONE);
	}

	private void initView() {

		mEdtSearch = (EditText) mView.findViewById(R.id.et_search_info);
		mEdtSearch.addTextChangedListener(this);
		mViewPager = (ViewPager) mView.findViewById(R.id.vp_content);
		mIndicator = (TabPageIndicator) mView.findViewById(R.id.indicator);
		mIndicator
				.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

					@Override
					public void onTabReselected(int position) {

					}
				});

		// Changing page records the new index and clears the search box. Clearing the box fires
		// afterTextChanged, so the new tab is searched with an empty key, and since every string
		// contains "", every message matches.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 当前选中的位置
				mPosition = position;

				mEdtSearch.setText("");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public ListFragment getCurShownFragment() {
		// Casts the entry at mPosition, so it relies on mFragments holding ListFragment instances
		// at every index.
		return mFragments != null ? (ListFragment) mFragments.get(mPosition)
				: null;
	}

	/**
	 * @Title: getSearchKey
	 * @Description: 获取当前搜索字段
	 */
	public String getSearchKey() {
		// Gives "" before initView has run.
		return mEdtSearch == null ? "" : mEdtSearch.getText().toString().trim();
	}

	/**
	 * @Title: setSearchKey
	 * @Description: 设置搜索字段
	 */
	public void setSearchKey() {
		if (mEdtSearch != null) {
			// Clearing the text fires afterTextChanged, which runs a search with an empty key.
			mEdtSearch.setText("");
		}
	}

	private void initData() {
		// Creates one fragment per type code in typesList order, then binds the adapter to the
		// pager and the indicator to the pager.
		for (int i = 0; i < typesList.size(); i++) {
			ListFragment f = new ListFragment(this, typesList.get(i));
			mFragments.add(f);
		}
		mMsgTabAdapter = new MsgTabAdapter(getChildFragmentManager(),
				mTabNamesLsit, mFragments);
		mViewPager.setAdapter(mMsgTabAdapter);
		mIndicator.setViewPager(mViewPager);

		List<Model> messageModelList = ModelAccessController.getIns().getMessageModelList();
		int size = messageModelList == null ? 0 : messageModelList.size();
		// With model access on, one model or none hides the tab bar. The size counts every model,
		// including those whose codes were skipped.
		if (MyApplication.getInstance().isUseModelAccess && size <= 1) {
			mIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * @Title: searchData
	 * @Description: 在当前界面中查找
	 * @param key
	 *            搜索关键字
	 */
	private void searchData(String key) {
		// instantiateItem returns the fragment the pager already holds for this position, or
		// creates it. The search goes ahead only when that fragment equals the list entry at
		// mPosition.
		MsgTabAdapter adapter = (MsgTabAdapter) mViewPager.getAdapter();
		mListFragment = (ListFragment) adapter.instantiateItem(mViewPager,
				mPosition);
		if (mListFragment != null && mListFragment.equals(getCurShownFragment())) {
			if (cacheList != null) {
				cacheList.clear();
				cacheList.addAll(mListFragment.getSearchData());
				releaseData();
				// The key is trimmed and lower-cased, then matched as a substring of the
				// lower-cased name or subtype description, with a null field treated as "". For
				// example, the key " Door " becomes "door" and matches the name "Front DOOR".
				key = key.trim();
				for (int i = 0; i < cacheList.size(); i++) {
					String name = "";
					String type = "";
					if (cacheList.get(i).getName() != null) {
						name = cacheList.get(i).getName().toLowerCase();
					}
					if (cacheList.get(i).getSubTypeDescribe() != null) {
						type = cacheList.get(i).getSubTypeDescribe()
								.toLowerCase();
					}

					if (name.contains(key.toLowerCase())
							|| type.contains(key.toLowerCase())) {
						mSearchAll.add(cacheList.get(i));
					}
				}
				try {
					// A new list is passed, so clearing mSearchAll on the next search does not
					// empty the list the fragment was given. An exception from setData or the
					// refresh is only logged.
					getCurShownFragment().setData(new ArrayList<Message>(mSearchAll));//刷新
					mMsgTabAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Logger2.e(TAG, e.toString());
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable edit) {

		// Reads the whole text of the box; searchData trims it.
		String key = mEdtSearch.getText().toString();
		searchData(key);

	}

	private MsgListRefreshReceiver msgRefreshReceiver = new MsgListRefreshReceiver();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the search results, then unregisters the receiver registered in onCreateView.
		releaseData();
		getActivity().unregisterReceiver(msgRefreshReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This also fires a search with an empty key, so the full list is restored.
		mEdtSearch.setText("");// 使onresume搜索框质空
	}

	/**
	 * Pager adapter that uses the fragment's own tab-name and fragment lists, so any change to
	 * them shows here.
	 */
	class MsgTabAdapter extends FragmentStatePagerAdapter {
		private ArrayList<String> tabNames;
		private List<Fragment> mFragments;
		FragmentManager fm = null;

		public MsgTabAdapter(FragmentManager fm, ArrayList<String> names,
				List<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			tabNames = names;
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null while there are no fragments; instantiateItem checks for that null.
			return (mFragments == null || mFragments.size() == 0) ? null
					: mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the names list; the title is shown upper-cased.
			return tabNames.get(position % tabNames.size()).toUpperCase();
		}

		@Override
		public int getItemPosition(Object object) {

			// Every notifyDataSetChanged makes the pager treat all pages as removed and rebuild
			// them.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns null when there is no container or no fragment; otherwise the base class
			// returns the stored fragment or adds it.
			if (container == null || getItem(position) == null) {
				return null;
			}
			ListFragment fragment = (ListFragment) super.instantiateItem(
					container, position);
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows the tab names, not the fragment list.
			return tabNames.size();
		}
	}

	/**
	 * 销毁搜索缓存数据*
	 * 
	 * @Description
	 */
	private void releaseData() {
		// Empties only the match list; cacheList is refilled at the next search.
		if (mSearchAll != null) {
			mSearchAll.clear();
		}
	}

	/**
	 * 注册广播，当接收到来推送消息，进行消息刷新的通知
	 *  @ClassName:  MsgListRefreshReceiver  
	 *
	 */
	private class MsgListRefreshReceiver extends BroadcastReceiver {
		/**
		 * Only the matching action triggers a reload, and only the selected tab reloads. The
		 * bounds check on mPosition yields null when the index is outside the fragment list.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH")) {
				ListFragment listFragment = mPosition < mFragments.size() ? (ListFragment) mFragments
						.get(mPosition) : null;
				if (listFragment != null) {
					listFragment.getMsgListTask(0);//加载数据
				}

			}
		}
	}
}
