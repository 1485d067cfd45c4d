/*
 * Lists map-mark messages passed in through the intent's parcelable list "mapMarkMessageList",
 * showing either the list or a no-data text. onCreate sets the layout, then wires the title bar,
 * then fills the list; both of those steps look up views, so they must follow setContentView.
 */
package com.pelnezo.ivms8700.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.map.adapter.MsgAdapter;
import com.pelnezo.ivms8700.map.bean.BaseMsgItem;

import java.util.ArrayList;

public class MapMsgListActivity extends BaseActivity {
    private final static String TAG = MapMsgListActivity.class.getSimpleName();
    /**
     * 消息列表view
     */
    private ListView listView;
    /**
     * 消息列表适配器
     */
    private MsgAdapter adapter;
    /**
     * 查询到的消息列表bean
     */
    private ArrayList<BaseMsgItem> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_message);
        initTitle();
        initList();
    }

    /**
     * 初始化列表
     */
    @SuppressWarnings("unchecked")
    private void initList() {
        listView = (ListView) findViewById(R.id.map_msg_listview);
        View noDataTextView = findViewById(R.id.map_msg_no_data_text);

        adapter = new MsgAdapter(this);

        Intent intent = getIntent();
        // With no intent, neither view's visibility is touched, so both keep their layout
        // defaults.
        if (intent != null) {
            messages = intent.getParcelableArrayListExtra("mapMarkMessageList");
            // A null or empty list falls through to hide the list and show the no-data text. The
            // adapter is cleared before the messages are set so that no stale rows remain.
            if (null != messages && messages.size() != 0) {
                listView.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.GONE);
                adapter.clear();
                adapter.setMessages(messages);
                listView.setAdapter(adapter);
                return;
            }
            listView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        View leftNavButton = findViewById(R.id.title_back);
        leftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the back button gets a listener; the right-hand title button is hidden.
        View _rightNavButton = findViewById(R.id.title_operation);
        _rightNavButton.setVisibility(View.GONE);
        // mTitle is an inherited field, assigned here from this layout's title view.
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(getResources().getString(R.string.gis_msg_list));
    }

}
