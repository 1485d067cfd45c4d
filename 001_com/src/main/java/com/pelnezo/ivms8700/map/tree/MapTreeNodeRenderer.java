/*
 * Draws a map-list tree node as one inflated row showing the item's name, a static-map icon and a
 * radio button. The row is built on the first createNodeView call and cached in this renderer, so
 * later calls return that same view with the first item's name; each node therefore needs its own
 * renderer instance.
 */
package com.pelnezo.ivms8700.map.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.treeview.model.TreeNode;

public class MapTreeNodeRenderer extends TreeNode.NodeRenderer<MapListItem> {
    /**
     * Static, so each new renderer overwrites the value that every instance sees.
     */
    private static int nodePadding = 0;

    public MapTreeNodeRenderer(Context context) {
        super(context);
        nodePadding = context.getResources().getDimensionPixelSize(R.dimen.res_tree_node_padding);
    }

    private View rootView;
    private TextView nameText;
    private ImageView iconView;
    private RadioButton checkBox;

    @Override
    public void toggle(boolean selected) {

    }

    @Override
    public View createNodeView(TreeNode node, MapListItem value) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_item_map_tree, null, false);
            nameText = (TextView) rootView.findViewById(R.id.node_value);
            nameText.setText(value.getName());
            checkBox = (RadioButton) rootView.findViewById(R.id.btn_check_state);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            iconView.setImageResource(R.drawable.img_static_map);
        }
        return rootView;
    }

    /**
     * Returns null until createNodeView has run.
     */
    public RadioButton getCheckBox() {
        return checkBox;
    }
}
