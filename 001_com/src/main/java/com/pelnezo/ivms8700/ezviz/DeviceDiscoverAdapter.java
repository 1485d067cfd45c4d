/*
 * Lists DeviceDiscoverInfo entries, one row each, showing the serial number, local IP, Wi-Fi and
 * platform markers, an add button and a local-play button. Devices are appended with addDevice
 * into a list the adapter creates and owns. Both buttons in every row share one click listener,
 * and each button carries a tag so that listener can tell which device was tapped.
 */
package com.pelnezo.ivms8700.ezviz;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiscoverAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Attached to the buttons only when a row is first inflated. It therefore has to be set before
     * the list first draws; rows created earlier keep whatever listener they got, which may be
     * null.
     */
    private View.OnClickListener itemClickListener;

    public static class ViewHolder {
        public Button addButton;
        public Button localRealplayButton;
        public TextView serialTv;
        public TextView wifiTv;
        public TextView platTv;
        public TextView ipTv;
    }

    private List<DeviceDiscoverInfo> devices = null;

    public Object getItem(int position) {
        return getDevice(position);
    }

    public DeviceDiscoverAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<DeviceDiscoverInfo>();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Appends without refreshing, so the shown rows change only after the next
     * notifyDataSetChanged.
     */
    public void addDevice(DeviceDiscoverInfo info) {
        devices.add(info);
    }

    public int getCount() {
        return devices.size();
    }

    /**
     * Returns null for any position outside 0..getCount()-1 instead of throwing.
     */
    public DeviceDiscoverInfo getDevice(int position) {
        if ((position >= 0) && (getCount() > position)) {
            return devices.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.device_discover_item, null);
            holder.serialTv = ((TextView) convertView.findViewById(R.id.serial_tv));
            holder.wifiTv = ((TextView) convertView.findViewById(R.id.wifi_tv));
            holder.platTv = ((TextView) convertView.findViewById(R.id.plat_tv));
            holder.ipTv = ((TextView) convertView.findViewById(R.id.ip_tv));
            holder.addButton = ((Button) convertView.findViewById(R.id.add_btn));
            holder.localRealplayButton= ((Button) convertView.findViewById(R.id.local_realplay_btn));
            holder.addButton.setOnClickListener(this.itemClickListener);
            holder.localRealplayButton.setOnClickListener(this.itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceDiscoverInfo discoverInfo = getDevice(position);
        if (discoverInfo != null) {
            holder.serialTv.setText(discoverInfo.serialNo);
            // The add button's tag is the serial string, while the local-play button's tag, set
            // below, is the whole info object, so the listener has to read each tag according to
            // which button was pressed.
            holder.addButton.setTag(discoverInfo.serialNo);
            // An added device shows the added-by-me text when ownerAccount is set and the
            // added-by-other text when it is null. In both cases the add button is then disabled.
            if (discoverInfo.isAdded) {
                int i = R.string.added_by_other;
                if (discoverInfo.ownerAccount != null) {
                    i = R.string.added_by_me;
                }
                holder.addButton.setText(i);
            } else {
                holder.addButton.setText(R.string.add_device);
            }
            holder.addButton.setEnabled(!discoverInfo.isAdded);
            holder.wifiTv.setVisibility(discoverInfo.hasWifi ? View.VISIBLE : View.GONE);
            holder.platTv.setVisibility(discoverInfo.hasPlatform ? View.VISIBLE : View.GONE);
            holder.ipTv.setText(discoverInfo.localIp);
            // Local play is enabled only when a non-empty local IP is known.
            boolean hasLocalIp = !TextUtils.isEmpty(discoverInfo.localIp);
            holder.localRealplayButton.setEnabled(hasLocalIp);
            holder.localRealplayButton.setTag(discoverInfo);
        }
        return convertView;
    }
}
