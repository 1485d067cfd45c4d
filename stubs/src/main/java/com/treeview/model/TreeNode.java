// Stand-in for the tree view library (com.treeview), not served by any registry: a node of the tree, holding its
// value, children, expanded state, click listener and the renderer that makes its row. Only members the app calls.
package com.treeview.model;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreeNode {
    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<TreeNode>();
    private boolean expanded;
    private NodeRenderer renderer;
    private OnNodeClickListener clickListener;

    /** Click on a node's row; expanded tells whether its children were already there (shown or loaded). */
    public interface OnNodeClickListener {
        void onClick(TreeNode node, Object value, boolean expanded);
    }

    /** Makes the row view of a node (once, then kept). */
    public abstract static class NodeRenderer<E> {
        protected Context context;
        protected TreeNode node;
        private View view;

        public NodeRenderer(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        public abstract void toggle(boolean selected);

        @SuppressWarnings("unchecked")
        public View getView() {
            if (view == null) {
                view = createNodeView(node, (E) node.getValue());
            }
            return view;
        }
    }

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top node. */
    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.expanded = true;
        return root;
    }

    public TreeNode setViewHolder(NodeRenderer renderer) {
        this.renderer = renderer;
        renderer.node = this;
        return this;
    }

    public NodeRenderer getViewHolder() {
        return renderer;
    }

    public void setClickListener(OnNodeClickListener listener) {
        this.clickListener = listener;
    }

    public OnNodeClickListener getClickListener() {
        return clickListener;
    }

    public Object getValue() {
        return value;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChildren(Collection<? extends TreeNode> nodes) {
        for (TreeNode n : nodes) {
            n.parent = this;
            children.add(n);
        }
    }

    public void clearChildren() {
        children.clear();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Depth: 0 for the top node, 1 for its children... */
    public int getLevel() {
        int level = 0;
        for (TreeNode n = parent; n != null; n = n.parent) {
            level++;
        }
        return level;
    }

    /** Names from the first level down to this node (each value's getName(), else its text). */
    public List<String> getNames() {
        List<String> names = new ArrayList<String>();
        for (TreeNode n = this; n != null && n.parent != null; n = n.parent) {
            names.add(0, nameOf(n.value));
        }
        return names;
    }

    private static String nameOf(Object value) {
        try {
            Method m = value.getClass().getMethod("getName");
            return String.valueOf(m.invoke(value));
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }
}
