/*
 * Shows one level of the resource list. The root level holds the root control center; a level with
 * viewType 7 holds the children of nodeId/nodeType. Callers must set viewType, nodeId, nodeType
 * and pathNames before the view is created, because onCreateView shows the path and starts
 * LoadTask with them. Taps either hand a type-3 node to the hosting ResourceListActivity or send
 * local broadcasts to push or pop a level. The host therefore must be a ResourceListActivity.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源列表的一级：根（控制中心）或某节点（viewType 7）的子资源。点控制中心/区域发 resource_frag_add 进入下一级，
 * 点路径发 resource_frag_remove 返回上一级，点监控点交给 ResourceListActivity 打开
 */
public class ResourceNodeFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * 7 marks a child level; any other value loads the root.
	 */
	public int viewType;
	private int nodeId;
	private int nodeType;
	private List<String> pathNames = new ArrayList<String>();
	private List<SubResourceNodeBean> nodes = new ArrayList<SubResourceNodeBean>();
	private ListView listView;
	private TextView pathView;
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resource_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.lv_resource);
		listView.setOnItemClickListener(this);
		emptyView = view.findViewById(R.id.tv_resource_empty);
		pathView = (TextView) view.findViewById(R.id.tv_resource_path);
		pathView.setVisibility(View.VISIBLE);
		// The path is joined with " > ", so ["Root", "Area A"] shows as "Root > Area A".
		pathView.setText(TextUtils.join(" > ", pathNames));
		pathView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a child level asks to be removed; tapping the path at the root does
				// nothing.
				if (7 == viewType) {
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.pelnezo.ivms8700.resource_frag_remove"));
				}
			}
		});
		new LoadTask().execute();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions line up with nodes because the adapter's names are built from nodes in the
		// same order.
		SubResourceNodeBean node = nodes.get(position);
		if (3 == node.getNodeType()) {
			((ResourceListActivity) getActivity()).openCamera(node);
		} else {
			// The whole node travels as the Serializable "SubResource" extra for the receiver to
			// build the next level.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.pelnezo.ivms8700.resource_frag_add").putExtra("SubResource", node));
		}
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public List<String> getPathNames() {
		return pathNames;
	}

	public void setPathNames(List<String> pathNames) {
		// Copied so that later changes to the caller's list do not change this level's path.
		this.pathNames = new ArrayList<String>(pathNames);
	}

	private class LoadTask extends AsyncTask<Void, Void, List<SubResourceNodeBean>> {
		@Override
		protected List<SubResourceNodeBean> doInBackground(Void... params) {
			// A placeholder parent carries only the id and node type that loadSubResources sends.
			if (7 == viewType) {
				SubResourceNodeBean parent = new SubResourceNodeBean();
				parent.setId(nodeId);
				parent.setNodeType(nodeType);
				return ResourceApi.getInstance().loadSubResources(parent, TreeFragment.RES_TYPE_CAMERA);
			}
			List<SubResourceNodeBean> list = new ArrayList<SubResourceNodeBean>();
			SubResourceNodeBean root = ResourceApi.getInstance().loadRoot(TreeFragment.RES_TYPE_CAMERA);
			// A failed root request returns null, which leaves the list empty and shows the empty
			// view.
			if (root != null) {
				list.add(root);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SubResourceNodeBean> result) {
			// The fragment may be detached by the time the request returns; in that case the
			// result is dropped.
			if (getActivity() == null) {
				return;
			}
			nodes = result;
			List<String> names = new ArrayList<String>();
			for (SubResourceNodeBean node : result) {
				names.add(node.getName());
			}
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
			emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
