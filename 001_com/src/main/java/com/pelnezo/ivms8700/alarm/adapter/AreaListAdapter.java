/*
 * Shows control units and regions as rows in the shared item layout. Each row has its name, a type
 * icon and a forward arrow, and the detail text is always hidden. The list passed in is read on
 * every call, so its owner's changes show after notifyDataSetChanged.
 */
package com.pelnezo.ivms8700.alarm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.List;

/**
 * 控制中心/区域列表（节点类型 1 控制中心、2 区域），每行带进入箭头。列表按引用保存，调用方修改后须通知刷新。
 */
public class AreaListAdapter extends BaseAdapter {
    private Activity activity;
    private List<SubResourceNodeBean> nodes;

    public AreaListAdapter(Activity activity, List<SubResourceNodeBean> nodes) {
        this.activity = activity;
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return nodes != null ? nodes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Reuses the recycled row when one is given. The alarm screen's subsystem and zone
            // rows use the same layout, so every visible part is set again on each bind.
            view = activity.getLayoutInflater().inflate(R.layout.pelnezo_door_item, parent, false);
        }
        SubResourceNodeBean node = nodes.get(position);
        ((TextView) view.findViewById(R.id.tx_name)).setText(node.getName());
        ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(Constants.Resource.TYPE_CTRL_UNIT == node.getNodeType()
                ? R.drawable.camera_list_cotrol_unit : R.drawable.camera_list_region);
        view.findViewById(R.id.tx_detail).setVisibility(View.GONE);
        view.findViewById(R.id.iv_go).setVisibility(View.VISIBLE);
        return view;
    }
}
