// Stand-in for the tree view library's view under the shrunk names the app imports (com.treeview.view.a_2):
// the same view as com.treeview.view.TreeView, for com.treeview.b.a_2 nodes.
package com.treeview.view;

import android.content.Context;
import android.view.View;

public class a_2 extends TreeView {

    public a_2(Context context, com.treeview.b.a_2 root) {
        super(context, root);
    }

    public void a(boolean animation) {
        setDefaultAnimation(animation);
    }

    public void b(boolean use2dScroll) {
        setUse2dScroll(use2dScroll);
    }

    public void a(int containerStyle) {
        setDefaultContainerStyle(containerStyle);
    }

    public View b() {
        return getView();
    }

    public com.treeview.b.a_2 d() {
        return (com.treeview.b.a_2) getSelectedNode();
    }

    public void c(com.treeview.b.a_2 node) {
        setSelectedNode(node);
    }

    /** Shows the node's children. */
    public void a(com.treeview.b.a_2 node) {
        expandNode(node);
    }

    public void a(String state) {
        restoreState(state);
    }

    public String c() {
        return getSaveState();
    }
}
