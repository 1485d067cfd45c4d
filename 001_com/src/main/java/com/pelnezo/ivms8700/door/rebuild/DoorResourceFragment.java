/*
 * Shows a pull-to-refresh tree of control units and regions for choosing one node. A refresh or
 * the first automatic load calls loadChildren(null), whose NodeLoadTask requests the root control
 * unit and then the children of the selectedNode bean; clicking a node stores its bean in
 * selectedNode and loads its children. The bottom button reports the selection to the listener
 * with jumpNow true, while clickChild sets pendingSelect so the next click or load completion
 * reports it with jumpNow false. The fields selectedNode, firstLoad, pendingSelect and
 * emptyTipPending are state shared by the click listener, the task and these entry points.
 */
package com.pelnezo.ivms8700.door.rebuild;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;
import com.pelnezo.ivms8700.resource.newinterface.bean.ControlUnitBody;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.treeview.model.TreeNode;
import com.treeview.view.TreeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DoorResourceFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DoorResourceFragment.class.getSimpleName();
    private ViewGroup rootView;
    private TextView noDataTip;
    private PullToRefreshScrollView refreshLayout;
    private TreeView treeView;
    private TreeNode rootNode;
    private NodeLoadTask loadTask;
    private NewDoorListActivity activity;
    private NodeSelectListener listener;
    /**
     * Reused list handed to the listener; updateAreaNames refills it in place, so every callback
     * receives this same instance.
     */
    private ArrayList<String> areaNames = new ArrayList<String>();
    /**
     * Bean whose children the next NodeLoadTask requests; set by the root response and by node
     * clicks, cleared on refresh.
     */
    private SubResourceNodeBean selectedNode;
    /**
     * While true, the end of the next load clicks the root's first child automatically; set again
     * on each pull-to-refresh.
     */
    private boolean firstLoad = true;
    /**
     * Set by clickChild so that the next node click whose isExpand flag is true, or the end of the
     * child load it starts, reports to the listener with jumpNow false; it also suppresses the
     * progress dialog for that load.
     */
    private boolean pendingSelect = false;
    /**
     * Lets the no-data tip be shown at most once, and never after any load has produced children.
     */
    private boolean emptyTipPending = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // The cast requires the hosting activity to be a NewDoorListActivity; setupTree below also
        // needs this reference.
        activity = (NewDoorListActivity) getActivity();
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_door_res_tree, parent, false);
        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.resource_view_list);
        rootView.findViewById(R.id.door_res_bottom_btn).setOnClickListener(this);
        noDataTip = (TextView) rootView.findViewById(R.id.tv_no_data_tip);

        // setupTree must follow the lookup of refreshLayout, because it adds the tree's view into
        // the refreshable scroll view, and the tree must exist before any saved state is restored
        // into it.
        setupRefresh();
        setupTree();

        // if has saved state, should retrieve state
        if (state != null) {
            String strState = state.getString("state_store_data");
            if (!TextUtils.isEmpty(strState)) {
                treeView.restoreState(strState);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads back.
        outState.putString("state_store_data", treeView.getSaveState());
    }

    private void setupRefresh() {
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
							// Unchecks the radio button of the node returned by treeView.getSelectedNode()
							// before the tree is reloaded from the root.
							TreeNode selectedNode = treeView.getSelectedNode();
							if (null != selectedNode) {
							    ((DoorNodeHolder) selectedNode.getViewHolder()).getCheckButton()
							    .setChecked(false);
							}
							// Clearing both the tree selection and the selectedNode bean makes the
							// next task start from the root request, and firstLoad makes it click
							// the first root child again once the reload finishes; the navigation
							// path is reset to the single prompt entry.
							treeView.setSelectedNode(null);
							DoorResourceFragment.this.selectedNode = null;
							firstLoad = true;
							activity.setDataLoaded(false);
							ArrayList<String> navPath = new ArrayList<String>();
							navPath.add(getResources().getString(R.string.choose_ctrl_area));
							activity.setNavPath(navPath);
							loadChildren(null);
			}

        });

        refreshLayout.setFirstAutoLoadListener(new PullToRefreshBase.OnFirstAutoLoadListener() {
			
			@Override
			public void onFirstAutoLoad() {
			  // Loads the root once the scroll view first lays out; loadChildren ignores it if a
			  // load is already running.
			  loadChildren(null);
			  Logger2.log(TAG, "onGlobalLayout called");
			}
		});
    }

    private void setupTree() {
        // Builds the empty root that NodeLoadTask fills when loading without a start node;
        // activity must already be set.
        rootNode = TreeNode.root();
        treeView = new TreeView(activity, rootNode);
        treeView.setDefaultAnimation(true);
        treeView.setUse2dScroll(false);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        View nodeView = treeView.getView();
        refreshLayout.getRefreshableView().addView(nodeView);
    }

    // expands the selected node if needed and clicks its child at the given position
    public void clickChild(int childPosition) {
        TreeNode selected = treeView.getSelectedNode();
        if (selected != null) {
            // Marks that the upcoming click should be reported to the listener; if the child
            // arrives at nodeClickListener as expanded it is reported at once, otherwise the
            // report waits for the end of its child load.
            pendingSelect = true;
            if (!selected.isExpanded()) {
                treeView.expandNode(selected);
            }
            // The children are read again through treeView.getSelectedNode() after the possible
            // treeView.expandNode call. If childPosition is out of range nothing is clicked and
            // pendingSelect stays true.
            List<TreeNode> children = treeView.getSelectedNode().getChildren();
            if(children != null && children.size() > 0 && childPosition <children.size()) {
                children.get(childPosition).getViewHolder().getView().performClick();
            }
        }
    }

    /**
     * Expects a node already selected in the tree, since that node's radio button is unchecked
     * first; the given node is then checked and selected.
     */
    public void selectNode(TreeNode node) {
        if (node != null) {
            ((DoorNodeHolder) treeView.getSelectedNode().getViewHolder()).getCheckButton()
                    .setChecked(false);
            ((DoorNodeHolder) node.getViewHolder()).getCheckButton().setChecked(true);

            treeView.setSelectedNode(node);
            // Collects at most node.getLevel() ancestors, nearest first, stopping early when
            // getParent() returns null. Then treeView.expandNode is applied from the farthest ancestor
            // inward. For example, at level 3 it is applied to the great-grandparent, the grandparent,
            // then the parent. With one ancestor or none, the node itself is used.
            int level = node.getLevel();

            List<TreeNode> list = new ArrayList<TreeNode>();
            TreeNode current = node;
            int i = 0;
            // The counter advances even when no parent is found, so the loop always runs level
            // times.
            while (i < level) {
                TreeNode parent = current.getParent();
                if (parent != null) {
                    current = parent;
                    list.add(parent);
                }
                i++;
            }
            if (list.size() > 1) {
                for (int j = list.size() - 1; j >= 0; j--) {
                    treeView.expandNode(list.get(j));
                }
            } else {
                treeView.expandNode(node);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.door_res_bottom_btn:
                // Without a selection a prompt is shown; otherwise the listener gets the node with
                // jumpNow true and its names, or the last non-empty names kept in areaNames.
                TreeNode treeNode = treeView.getSelectedNode();
                if (treeNode == null) {
                    ToastUtil.showLong(activity, R.string.choose_ctrl_area);
                } else {
                    if (listener != null) {
                        listener.onNodeSelected(treeNode, updateAreaNames(treeNode.getNames()), true);
                    }
                }
                break;
        }
    }

    private void loadChildren(TreeNode startNode) {
        // A request made while a task is running is dropped rather than queued; onPostExecute
        // nulls loadTask so a new task can start before the old one's status turns FINISHED.
        if (loadTask == null || AsyncTask.Status.RUNNING!=loadTask.getStatus()){
            loadTask = new NodeLoadTask(startNode);
            loadTask.execute();
        }
    }

    /**
     * Requests nodes in doInBackground and attaches the resulting children in onPostExecute under
     * startNode, or under rootNode when startNode is null.
     */
    private class NodeLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled by the sub-resource callback and read in onPostExecute; empty means there is
         * nothing to attach.
         */
        private List<SubResourceNodeBean> children;

        private TreeNode startNode;

        public NodeLoadTask(TreeNode startNode) {
            this.startNode = startNode;
            children = new ArrayList<SubResourceNodeBean>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A node load shows a progress dialog unless it comes from clickChild, whose
            // pendingSelect flag hides it; a root load shows the pull-to-refresh spinner instead.
            if (startNode != null) {//click the node for getting children
                if(!pendingSelect){
                    ProgressDialogUtil.show(activity, R.string.loading);
                }
            } else {// pull to refresh list
                if (null != refreshLayout && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                    Logger2.log(TAG, "onPreExecute,setRefreshing executed");
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // First: Load root node
            if (startNode == null) {
                // Root load: a response with status 200 and non-null params becomes a new
                // SubResourceNodeBean stored in selectedNode; other responses leave selectedNode
                // unchanged and show a no-data toast.
                ResourceApi.getInstance().getRootControlUnit(2,
                        new JsonResponseHandler(activity,true) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseStr,
                                          Throwable throwable) {
                        Logger2.log(TAG, "onFailure response--->" + responseStr);
                        super.onFailure(statusCode, headers, responseStr, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseStr) {
                        Logger2.log(TAG, "onSuccess response--->" + responseStr);
                        super.onSuccess(statusCode, headers, responseStr);

                        ControlUnitBody resourceBody = HttpClientManager.getInstance().fromJson(
                                responseStr, ControlUnitBody.class);
                        if (null != resourceBody && null != resourceBody.getParams()
                                && 200 == resourceBody.getStatus()) {
                            RootCtrlCenter rootBody = resourceBody.getParams();
                            SubResourceNodeBean rootNode = new SubResourceNodeBean();
                            rootNode.setId(rootBody.getId());
                            rootNode.setName(rootBody.getName());
                            // A node type that is not a valid integer is logged and kept as 0.
                            int nodeType = 0;
                            try {
                                nodeType = Integer.valueOf(rootBody.getNodeType());
                            } catch (NumberFormatException e) {
                                Logger2.log(TAG, "analyst nodeType error!");
                            }
                            rootNode.setNodeType(nodeType);
                            selectedNode = rootNode;
                        } else {
                            Logger2.log(TAG, "resourceBody is null, or not 200");
                            ToastUtil.showLong(activity, R.string.noText);
                        }
                    }
                });
            }
            // If has selected control center, then get its sub-container and sub-area 
            if (selectedNode != null) {
                // Children are requested for whatever bean selectedNode holds when the check above
                // runs, not for startNode's own value; on a node click the listener sets
                // selectedNode before starting the task.
                ResourceApi.getInstance().getSubResources(selectedNode.getId(), selectedNode.getNodeType(),
                        2, new JsonResponseHandler(activity,true) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseStr,
                                          Throwable throwable) {
                        Logger2.log(TAG, "onFailure response--->" + responseStr);
                        super.onFailure(statusCode, headers, responseStr, throwable);
                    }

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseStr) {
						Logger2.log(TAG, "onSuccess response--->" + responseStr);
                        super.onSuccess(statusCode, headers, responseStr);
                        // Clearing first means children only ever holds the nodes from the latest
                        // successful response.
                        children.clear();
                        SubResourceBody subResourceBody = HttpClientManager.getInstance().fromJson(
                                responseStr, SubResourceBody.class);
                        if (subResourceBody != null && subResourceBody.getParams() != null
                                && subResourceBody.getStatus() == 200) {
                            SubResourceParam subResourceParam = subResourceBody.getParams();
                            if (null != subResourceParam && subResourceParam.getNodeList() != null
                                    && subResourceParam.getNodeList().size() != 0) {
                                List<SubResourceNodeBean> nodes = subResourceParam.getNodeList();
                                List<SubResourceNodeBean> list = new ArrayList<SubResourceNodeBean>();
                                // Other node types are dropped, so a response holding only other
                                // types yields an empty children list and the no-data path in
                                // onPostExecute.
                                for (SubResourceNodeBean node : nodes) {
                                    int type = node.getNodeType();
                                    // keep only control centers (1) and areas (2)
                                    if (type == Constants.Resource.TYPE_CTRL_UNIT || type == Constants.Resource.TYPE_CTRL_REGION) {
                                        list.add(node);
                                    }
                                }
                                children.addAll(list);
                            } else {
                                Logger2.log(TAG, "subResourceParam/node is null, or empty");
                                ToastUtil.showLong(activity, R.string.noText);
                            }
                        } else {
                            Logger2.log(TAG, "subResourceBody is null, or not 200");
                            ToastUtil.showLong(activity, R.string.noText);
                        }
					}
				});                
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // With no selected bean or no children the tree is left as it is; the tip appears only
            // if no earlier load has succeeded or shown it.
            if (selectedNode == null || children.size() == 0) {
                if (emptyTipPending) {
                    noDataTip.setVisibility(View.VISIBLE);
                    emptyTipPending = false;
                }
            } else {
                emptyTipPending = false;
                noDataTip.setVisibility(View.GONE);

                int childLen = children.size();
                ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();

                // Each new child gets its own DoorNodeHolder and the shared click listener, so
                // clicking it selects it and loads its own children.
                for (int i = 0; i < childLen; i++) {
                    TreeNode child = new TreeNode(children.get(i))
                            .setViewHolder(new DoorNodeHolder(activity));
                    child.setClickListener(nodeClickListener);
                    treeNodes.add(child);
                }

                TreeNode parent = null;
                if (startNode == null) {
                    parent = rootNode;
                } else {
                    parent = startNode;
                }
                // parent.clearChildren() clears the old children before the new ones are added.
                parent.clearChildren();
                parent.addChildren(treeNodes);
                treeView.expandNode(parent);
            }

            if (refreshLayout.isRefreshing()) {
                refreshLayout.onRefreshComplete();
            }

            // Nulling loadTask before the automatic click below lets that click's loadChildren
            // call start a new task instead of being dropped.
            loadTask.cancel(true);
            loadTask = null;
            if (firstLoad) {
                //click the first child of the root node
                firstLoad = false;

                // The click goes through nodeClickListener, which selects the first root child
                // and, unless its isExpand flag is true, loads its children. When this load
                // produced no children the method returns here, leaving pendingSelect and the
                // progress dialog as they are.
                List<TreeNode> children = rootNode.getChildren();
                if (children != null && children.size() > 0) {
                    children.get(0).getViewHolder().getView().performClick();
                    if(this.children.size() == 0){
                        return;
                    }
                }
            }

            // Reports a clickChild selection once its children have loaded, with jumpNow false.
            if (pendingSelect) {
                pendingSelect = false;
                if (listener != null) {
                    listener.onNodeSelected(treeView.getSelectedNode(),
                            updateAreaNames(treeView.getSelectedNode().getNames()), false);
                }

            }
            // Closes a progress dialog opened by onPreExecute for a node load.
            ProgressDialogUtil.dismiss();
        }
    }

    /**
     * Replaces the stored names only with a non-empty list, so for example names [A, B] followed
     * by an empty list still return [A, B].
     */
    private ArrayList<String> updateAreaNames(List<String> list) {
        if (list != null && !list.isEmpty()) {
            areaNames.clear();
            areaNames.addAll(list);
        }
        return areaNames;
    }

    private final TreeNode.OnNodeClickListener nodeClickListener = new TreeNode.OnNodeClickListener() {

        @Override
        public void onClick(TreeNode node, Object value, boolean isExpand) {
            // Storing the bean before loadChildren makes the task request this node's children.
            if (value instanceof SubResourceNodeBean) {
                selectedNode = (SubResourceNodeBean) value;
                TreeNode selectedNodeTreeNode = treeView.getSelectedNode();
                //when click the node,deal with radio checked
                if (selectedNodeTreeNode != node) {
                    if (selectedNodeTreeNode != null) {
                        ((DoorNodeHolder) selectedNodeTreeNode.getViewHolder()).getCheckButton().setChecked(
                                false);
                    }
                    ((DoorNodeHolder) node.getViewHolder()).getCheckButton()
                            .setChecked(true);
                }
                treeView.setSelectedNode(node);
                //when is expanded state, judging is pending select?
                if (!isExpand) {
                    loadChildren(node);
                } else if (pendingSelect) {
                    pendingSelect = false;
                    if (listener != null) {
                        listener.onNodeSelected(treeView.getSelectedNode(),
                                updateAreaNames(treeView.getSelectedNode().getNames()), false);
                    }
                }

            }
        }
    };

    public void setListener(NodeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * jumpNow is true only for the bottom button; selections that come through clickChild pass
     * false.
     */
    public interface NodeSelectListener {
        void onNodeSelected(TreeNode node, ArrayList<String> areaNames,
                            boolean jumpNow);
    }
}
