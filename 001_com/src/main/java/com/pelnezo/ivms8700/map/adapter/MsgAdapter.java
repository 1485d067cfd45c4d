/*
 * A list adapter for map messages that shows a decoded title and a time for each item. setMessages
 * and clear only swap the list, so callers refresh it themselves, and getView reuses rows through
 * a tagged holder. Tapping a row opens MsgDetailHomeActivity with a Message that carries only the
 * item's id.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.BaseMsgItem;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailHomeActivity;
import com.pelnezo.ivms8700.util.SystemUtil;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private Activity activity;
    private List<BaseMsgItem> messages;

    private LayoutInflater inflater;

    public MsgAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setMessages(List<BaseMsgItem> messages) {
        this.messages = messages;
    }

    public void clear(){
        this.messages = null;
    }

    @Override
    public int getCount() {
        return messages != null ?  messages.size() : 0;
    }

    @Override
    public BaseMsgItem getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When no list is set, convertView is returned as given.
        if(messages != null){
            MsgViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new MsgViewHolder();
                convertView = inflater.inflate(R.layout.map_msg_list_item, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_msg_name);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (MsgViewHolder) convertView.getTag();
            }

            final BaseMsgItem item = getItem(position);
            if(item != null){
                // The name goes through SystemUtil.decodeUrl before display, while the time is
                // shown as stored.
                viewHolder.titleView.setText(SystemUtil.decodeUrl(item.getName()));
                viewHolder.timeView.setText(item.getTime());

                // Attached again on each bind so that a recycled row opens the item it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent ;
                        // 开启消息详情Activity
                       intent = new Intent(activity, MsgDetailHomeActivity.class);
                        Message message = new Message();
                        message.setID(item.getId());
                        intent.putExtra("Message", message);
                        // Request code 1 lets the hosting activity's onActivityResult tell this
                        // detail screen apart from others.
                        activity.startActivityForResult(intent, 1);
                    }
                });
            }
        }
        return convertView;
    }

    private static class MsgViewHolder{
        public TextView titleView;
        public TextView timeView;
    }
}
