// Stand-in for the tree view library's node under the shrunk names the app imports (com.treeview.b.a_2):
// the same node as com.treeview.model.TreeNode, with its row renderer a_3 and click listener b.
package com.treeview.b;

import android.content.Context;
import android.view.View;

import com.treeview.model.TreeNode;

import java.util.List;

public class a_2 extends TreeNode {

    /** Row renderer (TreeNode.NodeRenderer); d is the context. */
    public abstract static class a_3<E> extends TreeNode.NodeRenderer<E> {
        protected Context d;

        public a_3(Context context) {
            super(context);
            d = context;
        }

        /** Makes the row of the node. */
        public abstract View a(a_2 node, E value);

        /** Selection changed. */
        public abstract void a(boolean selected);

        @Override
        public View createNodeView(TreeNode node, E value) {
            return a((a_2) node, value);
        }

        @Override
        public void toggle(boolean selected) {
            a(selected);
        }

        /** The row view. */
        public View b() {
            return getView();
        }
    }

    /** Click on a node's row. */
    public interface b {
        void onClick(a_2 node, Object value, boolean isExpand);
    }

    public a_2(Object value) {
        super(value);
    }

    /** The invisible top node. */
    public static a_2 a() {
        a_2 root = new a_2(null);
        root.setExpanded(true);
        return root;
    }

    public a_2 a(a_3 holder) {
        setViewHolder(holder);
        return this;
    }

    public void a(final b listener) {
        setClickListener(new OnNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value, boolean expanded) {
                listener.onClick((a_2) node, value, expanded);
            }
        });
    }

    /** Adds children. */
    public void a(List<a_2> nodes) {
        addChildren(nodes);
    }

    /** Removes the children. */
    public void b() {
        clearChildren();
    }

    @SuppressWarnings("unchecked")
    public List<a_2> c() {
        return (List<a_2>) (List<?>) getChildren();
    }

    public a_2 e() {
        return (a_2) getParent();
    }

    public boolean h() {
        return isExpanded();
    }

    public int j() {
        return getLevel();
    }

    public a_3 m() {
        return (a_3) getViewHolder();
    }

    public List<String> n() {
        return getNames();
    }
}
