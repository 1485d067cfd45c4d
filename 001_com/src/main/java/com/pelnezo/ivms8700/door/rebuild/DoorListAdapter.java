/*
 * Turns SubResourceNodeBean rows into list items, showing an icon chosen by node type and the node
 * name. Door rows (type 3) show a status text and, when tapped, open DoorDetailActivity with a
 * Door copied from the node. Other rows show a forward arrow and, when tapped, send their node in
 * a local broadcast that NewDoorListActivity receives to open that node in the content area.
 */
package com.pelnezo.ivms8700.door.rebuild;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.DoorDetailActivity;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.ToastUtil;

import java.util.ArrayList;

public class DoorListAdapter extends BaseAdapter {
    private Activity context;
    /**
     * Stays null until addNodes runs; getCount reports 0 and getItem returns null until then.
     */
    private ArrayList<SubResourceNodeBean> nodes;

    public DoorListAdapter(Activity context) {
        this.context = context;
    }

    /**
     * A null argument is ignored. The first call adopts the caller's list by reference, so the
     * caller's later changes show up after a notify; later calls append copies of the elements
     * into that adopted list.
     */
    public void addNodes(ArrayList<SubResourceNodeBean> nodes) {
        if (null == nodes) {
            return;
        }
        if (null == this.nodes) {
            this.nodes = nodes;
        } else {
            this.nodes.addAll(nodes);
        }
    }

    @Override
    public int getCount() {
        return null != nodes ? nodes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list throw from ArrayList.get; null comes back only when no list
        // has been set.
        return null != nodes ? nodes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout once and keeps its child views in a ViewHolder tag, so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = context.getLayoutInflater().inflate(R.layout.pelnezo_door_item, null);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.tx_name);
            viewHolder.iconView = (ImageView) convertView
                    .findViewById(R.id.img_icon);
            viewHolder.goView = (ImageView) convertView.findViewById(R.id.iv_go);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.tx_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SubResourceNodeBean node = (SubResourceNodeBean) getItem(position);

        if (node != null) {
            String nodeName = nameOf(node);
            viewHolder.nameText.setText(nodeName);
            viewHolder.iconView.setImageResource(iconOf(node));
            // node type 3 is a door
            if (3 == node.getNodeType()) {
                viewHolder.goView.setVisibility(View.GONE);
                viewHolder.detailText.setVisibility(View.VISIBLE);
                String statusText = statusText(node);
                viewHolder.detailText.setText(statusText);
            } else {
                viewHolder.goView.setVisibility(View.VISIBLE);
                viewHolder.detailText.setVisibility(View.GONE);
            }


            // The listener is set again on every bind so that a recycled row acts on the node it
            // shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (3 == node.getNodeType()) {
                        Door selectedDoor = toDoor(node);
                        openDoorDetail(selectedDoor);
                    } else {
                        broadcastAddNode(node);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Copies the fields the detail screen uses; the numeric id and group id become strings.
     */
    private Door toDoor(SubResourceNodeBean node) {
        Door door = new Door();
        door.setID(String.valueOf(node.getId()));
        door.setIsOnline(node.getIsOnline());
        door.setName(node.getName());
        door.setSysCode(node.getSysCode());
        door.setState(node.getState());
        door.setUserCapability(node.getUserCapability());
        door.setGroupID("" + node.getGroupId());
        return door;
    }


    private void openDoorDetail(Door door) {
        if (null == door) {
            ToastUtil.show(context, R.string.txtExceptionOper);
        } else {
            Intent intent = new Intent(context, DoorDetailActivity.class);
            intent.putExtra("Door", door);
            context.startActivity(intent);
        }
    }

    private String nameOf(Object obj) {
        if (obj instanceof SubResourceNodeBean) {
            return ((SubResourceNodeBean) obj).getName();
        }
        return "";
    }

    /**
     * Non-door nodes get an empty string. For an online door (isOnline 1), states 1 to 4 map to
     * open, closed, often open and often closed, and 0 or any other value maps to unknown. Any
     * online value other than 1 gives the offline text; for example isOnline 0 with state 1 still
     * reads offline.
     */
    private String statusText(SubResourceNodeBean door) {
        String status = "";
        if (3 == door.getNodeType()) {
            switch (door.getIsOnline()) {
                case 1:
                    switch (door.getState()) {
                        case 1:
                            status = context.getResources().getString(R.string.door_status_open);
                            break;
                        case 2:
                            status = context.getResources().getString(R.string.door_status_close);
                            break;
                        case 3:
                            status = context.getResources().getString(R.string.door_status_often_open);
                            break;
                        case 4:
                            status = context.getResources().getString(R.string.door_status_often_close);
                            break;
                        case 0:
                        default:
                        status = context.getResources().getString(R.string.door_status_unknown);
                    }
                    break;
                case 0:
                default:
                    status = context.getResources().getString(R.string.status_outline);
            }
        }
        return status;
    }

    /**
     * Type 1 gets the control-unit icon, type 2 the region icon, and anything else, including
     * non-node objects, the door icon.
     */
    private int iconOf(Object obj) {
        int defaultImg = R.drawable.list_door;
        if (obj instanceof SubResourceNodeBean) {
            int type = ((SubResourceNodeBean) obj).getNodeType();
            switch (type) {
                case 1:
                    return R.drawable.camera_list_cotrol_unit;
                case 2:
                    return R.drawable.camera_list_region;
                default:
                    return defaultImg;
            }
        }
        return defaultImg;
    }


    private class ViewHolder {
        TextView nameText;
        ImageView iconView;
        ImageView goView;
        TextView detailText;

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app that are registered for
     * this action, such as NewDoorListActivity, receive the node.
     */
    private void broadcastAddNode(SubResourceNodeBean node) {
        Intent intent = new Intent("com.pelnezo.ivms8700.door_frag_add");
        intent.putExtra("SubResource", node);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
