/*
 * Lets the user search cameras by name. Pressing the keyboard search action starts a background
 * task that calls ResourceApi.loadSearch. The result replaces the single-choice list, and
 * getSelectedBean returns the checked node. Nothing loads until the first search, so the list
 * starts empty.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页：按名称向平台搜索监控点（searchResource）
 */
public class SearchFragment extends Fragment implements ReviewPlaybackMenuFragment.SelectedBeanProvider,
		TextView.OnEditorActionListener {
	private ListView listView;
	private View emptyView;
	private List<SubResourceNodeBean> results = new ArrayList<SubResourceNodeBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resource_list_fragment, container, false);
		EditText keywordView = (EditText) view.findViewById(R.id.et_resource_search);
		keywordView.setVisibility(View.VISIBLE);
		keywordView.setOnEditorActionListener(this);
		listView = (ListView) view.findViewById(R.id.lv_resource);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		emptyView = view.findViewById(R.id.tv_resource_empty);
		return view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action starts a query; returning true consumes it, while other actions
		// fall through to default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// The keyword is trimmed, and an empty string is still sent as a search.
			new SearchTask().execute(v.getText().toString().trim());
			return true;
		}
		return false;
	}

	public SubResourceNodeBean getSelectedNode() {
		int position = listView.getCheckedItemPosition();
		// Returns null when nothing is checked or the checked position is beyond the current
		// results.
		return position >= 0 && position < results.size() ? results.get(position) : null;
	}

	@Override
	public SubResourceNodeBean getSelectedBean() {
		return getSelectedNode();
	}

	private class SearchTask extends AsyncTask<String, Void, List<SubResourceNodeBean>> {
		@Override
		protected List<SubResourceNodeBean> doInBackground(String... keyword) {
			return ResourceApi.getInstance().loadSearch(keyword[0], TreeFragment.RES_TYPE_CAMERA);
		}

		@Override
		protected void onPostExecute(List<SubResourceNodeBean> result) {
			if (getActivity() == null) {
				return;
			}
			// If two searches overlap, whichever finishes last sets the list.
			results = result;
			List<String> names = new ArrayList<String>();
			for (SubResourceNodeBean node : result) {
				names.add(node.getName());
			}
			// Clearing choices stops the previous result's checked position from selecting an
			// unrelated new entry.
			listView.clearChoices();
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
			emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
