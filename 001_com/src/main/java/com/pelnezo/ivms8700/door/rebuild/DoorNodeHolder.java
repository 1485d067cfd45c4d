/*
 * Builds and caches the row view for one door-resource tree node, showing the node's name, a radio
 * button and an icon chosen from the node type. The tree view calls createNodeView to get the row,
 * and DoorResourceFragment later reaches the radio button through getCheckButton to mark the
 * selected node.
 */
package com.pelnezo.ivms8700.door.rebuild;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.treeview.model.TreeNode;

public class DoorNodeHolder extends TreeNode.NodeRenderer<SubResourceNodeBean> {
    private TextView nameView;
    private ImageView iconView;
    private View itemView;
    private RadioButton checkBox;

    private static int paddingPx = 0;

    public DoorNodeHolder(Context context) {
        super(context);
        paddingPx = context.getResources().getDimensionPixelSize(R.dimen.res_tree_node_padding);
    }

    @Override
    public View createNodeView(TreeNode node, SubResourceNodeBean value) {
        // The row is inflated only once; later calls return the cached view without setting the
        // name or icon again, so a changed bean is not reflected.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_item_alarm_tree,
                    null, false);
            nameView = (TextView) itemView.findViewById(R.id.node_value);
            nameView.setText(value.getName());
            checkBox = (RadioButton) itemView.findViewById(R.id.btn_check_state);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            iconView.setImageResource(iconForType(value.getNodeType()));
        }
        return itemView;
    }

    /**
     * Control units and control regions get their own images; every other type falls back to the
     * door image.
     */
    private int iconForType(int type) {
        int res = R.drawable.ic_workdesk_door;
        switch (type) {
            case Constants.Resource.TYPE_CTRL_UNIT: {
                res = R.drawable.img_ctrl_center;
                break;
            }
            case Constants.Resource.TYPE_CTRL_REGION: {
                res = R.drawable.img_area;
                break;
            }
        }
        return res;
    }

    @Override
    public void toggle(boolean nodeSelected) {
        // don't handle this event currently
    }

    /**
     * Returns null until createNodeView has run.
     */
    public RadioButton getCheckButton() {
        return checkBox;
    }
}
