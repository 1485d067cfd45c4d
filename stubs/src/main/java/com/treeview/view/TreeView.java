// Stand-in for the tree view library's TreeView (com.treeview.view): lays the nodes out as indented rows; a click on a
// row calls the node's listener, then expands or collapses it. Keeps the selected node and saves / restores which
// nodes are expanded.
package com.treeview.view;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.treeview.model.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreeView {
    private final Context context;
    private final TreeNode root;
    private TreeNode selected;
    private int containerStyle;
    private boolean use2dScroll;
    private LinearLayout rootContainer;

    public TreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultAnimation(boolean animation) {
    }

    public void setUse2dScroll(boolean use2dScroll) {
        this.use2dScroll = use2dScroll;
    }

    public void setDefaultContainerStyle(int style) {
        this.containerStyle = style;
    }

    public View getView() {
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        fill(root, rootContainer);
        if (!use2dScroll) {
            return rootContainer;
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(rootContainer);
        return scroll;
    }

    public TreeNode getSelectedNode() {
        return selected;
    }

    public void setSelectedNode(TreeNode node) {
        selected = node;
    }

    /** Shows the node's children (after they were added or changed). */
    public void expandNode(TreeNode node) {
        node.setExpanded(true);
        ViewGroup box = childBox(node);
        if (box != null) {
            box.removeAllViews();
            fill(node, box);
            box.setVisibility(View.VISIBLE);
        }
    }

    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        ViewGroup box = childBox(node);
        if (box != null) {
            box.setVisibility(View.GONE);
        }
    }

    /** Paths (child indexes from the top) of the expanded nodes, e.g. "0;0:2". */
    public String getSaveState() {
        StringBuilder sb = new StringBuilder();
        save(root, "", sb);
        return sb.toString();
    }

    public void restoreState(String state) {
        List<String> paths = Arrays.asList(state.split(";"));
        restore(root, "", paths);
    }

    private void save(TreeNode node, String path, StringBuilder sb) {
        List<TreeNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            String p = path.isEmpty() ? String.valueOf(i) : path + ":" + i;
            if (children.get(i).isExpanded()) {
                sb.append(sb.length() == 0 ? "" : ";").append(p);
                save(children.get(i), p, sb);
            }
        }
    }

    private void restore(TreeNode node, String path, List<String> paths) {
        List<TreeNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            String p = path.isEmpty() ? String.valueOf(i) : path + ":" + i;
            if (paths.contains(p)) {
                expandNode(children.get(i));
                restore(children.get(i), p, paths);
            }
        }
    }

    /** Each child row is [row view, box of its own children]; the box's tag is the node. */
    private void fill(TreeNode node, ViewGroup box) {
        for (final TreeNode child : new ArrayList<TreeNode>(node.getChildren())) {
            LinearLayout holder = new LinearLayout(context);
            holder.setOrientation(LinearLayout.VERTICAL);
            View row = child.getViewHolder().getView();
            if (row.getParent() != null) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNodeClick(child);
                }
            });
            holder.addView(row);
            LinearLayout childBox = containerStyle == 0 ? new LinearLayout(context)
                    : new LinearLayout(new ContextThemeWrapper(context, containerStyle), null, 0, containerStyle);
            childBox.setOrientation(LinearLayout.VERTICAL);
            childBox.setTag(child);
            holder.addView(childBox);
            if (child.isExpanded()) {
                fill(child, childBox);
            } else {
                childBox.setVisibility(View.GONE);
            }
            box.addView(holder);
        }
    }

    private void onNodeClick(TreeNode node) {
        boolean wasExpanded = node.isExpanded();
        if (node.getClickListener() != null) {
            node.getClickListener().onClick(node, node.getValue(), wasExpanded || !node.getChildren().isEmpty());
        }
        if (wasExpanded) {
            collapseNode(node);
        } else {
            expandNode(node);
        }
    }

    private ViewGroup childBox(TreeNode node) {
        if (node == root) {
            if (rootContainer != null) {
                rootContainer.removeAllViews();
            }
            return rootContainer;
        }
        return rootContainer == null ? null : (ViewGroup) rootContainer.findViewWithTag(node);
    }
}
