/*
 * Shows the resource tree with lazy loading. Creating the view loads the root control center, and
 * that load then loads the root's children. Clicking a collapsed node that is not a camera loads
 * its children into the tree. The clicked node becomes the selected node and is highlighted, and
 * getSelectedBean returns its SubResourceNodeBean.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;
import com.treeview.model.TreeNode;
import com.treeview.view.TreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源树页：控制中心 → 区域 → 监控点，点开节点时逐级向平台加载
 */
public class TreeFragment extends Fragment implements ReviewPlaybackMenuFragment.SelectedBeanProvider,
		TreeNode.OnNodeClickListener {
	/** 资源类型：监控点 */
	public static final int RES_TYPE_CAMERA = 1;

	/**
	 * Invisible top node of the tree; the loaded root control center is added as its child.
	 */
	private TreeNode root;
	private TreeView treeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		root = TreeNode.root();
		treeView = new TreeView(getActivity(), root);
		scrollView.addView(treeView.getView());
		new LoadTask(null).execute();
		return scrollView;
	}

	public TreeView getTreeView() {
		return treeView;
	}

	@Override
	public SubResourceNodeBean getSelectedBean() {
		TreeNode selected = treeView.getSelectedNode();
		return selected == null ? null : (SubResourceNodeBean) selected.getValue();
	}

	@Override
	public void onClick(TreeNode node, Object value, boolean expanded) {
		// Only one row stays highlighted: the old selection is cleared before the new one is set.
		TreeNode old = treeView.getSelectedNode();
		if (old != null) {
			old.getViewHolder().toggle(false);
		}
		treeView.setSelectedNode(node);
		node.getViewHolder().toggle(true);
		// Node type 3 is a resource with no children, so loading only happens for collapsed
		// control centers and regions.
		if (!expanded && 3 != ((SubResourceNodeBean) value).getNodeType()) {
			new LoadTask(node).execute();
		}
	}

	/** 加载根控制中心（parent 为 null）或节点的子资源，加到树上并展开 */
	private class LoadTask extends AsyncTask<Void, Void, List<SubResourceNodeBean>> {
		private final TreeNode parent;

		LoadTask(TreeNode parent) {
			this.parent = parent;
		}

		@Override
		protected List<SubResourceNodeBean> doInBackground(Void... params) {
			// A non-null parent takes the sub-resource branch; null means the first load of the
			// root control center.
			if (parent != null) {
				return ResourceApi.getInstance().loadSubResources((SubResourceNodeBean) parent.getValue(), RES_TYPE_CAMERA);
			}
			List<SubResourceNodeBean> list = new ArrayList<SubResourceNodeBean>();
			SubResourceNodeBean rootUnit = ResourceApi.getInstance().loadRoot(RES_TYPE_CAMERA);
			if (rootUnit != null) {
				list.add(rootUnit);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SubResourceNodeBean> result) {
			if (getActivity() == null) {
				return;
			}
			// With no parent the results go under the invisible root.
			TreeNode target = parent == null ? root : parent;
			List<TreeNode> nodes = new ArrayList<TreeNode>();
			for (SubResourceNodeBean bean : result) {
				// Each node gets its own NodeRow, because a renderer keeps a reference to the
				// single TextView it created.
				TreeNode node = new TreeNode(bean).setViewHolder(new NodeRow(getActivity()));
				node.setClickListener(TreeFragment.this);
				nodes.add(node);
			}
			target.addChildren(nodes);
			treeView.expandNode(target);
			// 根控制中心直接展开
			if (parent == null && !nodes.isEmpty()) {
				// Only the first result is expanded, and the root load never returns more than one
				// node.
				new LoadTask(nodes.get(0)).execute();
			}
		}
	}

	/** 节点行：按层级缩进的名称，选中时高亮 */
	private static class NodeRow extends TreeNode.NodeRenderer<SubResourceNodeBean> {
		private TextView textView;

		NodeRow(Context context) {
			super(context);
		}

		@Override
		public View createNodeView(TreeNode node, SubResourceNodeBean value) {
			textView = new TextView(context);
			// Padding is 12 dp: at density 2.0, pad is 24 px, so a level-2 node gets 48 px of left
			// indent.
			int pad = (int) (context.getResources().getDisplayMetrics().density * 12);
			textView.setPadding(pad * node.getLevel(), pad, pad, pad);
			textView.setText(value.getName());
			return textView;
		}

		@Override
		public void toggle(boolean selected) {
			// Needs createNodeView to have run first; before that textView is null.
			textView.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
		}
	}
}
