/*
 * Lists previously used server addresses read from app preferences and hands the tapped one back
 * to the activity that launched this screen. onCreate inflates the layout and sets up the title
 * bar, where back simply finishes and the operation button is hidden. It then fills the list.
 * Tapping a row puts that row's text under the "ext_addr" extra with RESULT_OK and closes.
 * SetServerActivity reads that extra in its onActivityResult.
 */
package com.pelnezo.ivms8700.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 历史服务器地址显示
 */
public class HistoryServerAddrListActivity extends BaseActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_addrs_list_activity);
        listView = (ListView) findViewById(R.id.list_view);
        initTitleBar();
        initServerList();
    }

    private void initTitleBar() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.server_history);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This screen has no save or other action, so the title bar's operation button is removed
        // from the layout.
        findViewById(R.id.title_operation).setVisibility(View.GONE);
    }

    /**
     * 加载历史服务器地址
     */
    private void initServerList() {
        String[] addrs = AppPreferences.getInstance().getServerAddrList();
        // With no stored array the list is hidden and no click listener is installed, leaving only
        // the title bar on screen.
        if (addrs == null) {
            listView.setVisibility(View.GONE);
        } else {
            HashMap<String, String> map = null;
            String serverAddr = "";
            List<HashMap<String, String>> hisAddrList = new ArrayList<HashMap<String, String>>();
            int length = addrs.length;
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, String>();

                serverAddr = addrs[i];
                // Blank entries are skipped, so a row's position can differ from its index in
                // addrs; the click handler therefore reads the row's text view instead of indexing
                // the array.
                if (StringUtil.isNotEmpty(serverAddr)) {
                    map.put("itemText", serverAddr);
                    hisAddrList.add(map);
                }
            }

            // SimpleAdapter binds each map's "itemText" value to the tv_server_addr view of one
            // list row.
            SimpleAdapter addrAdapter = new SimpleAdapter(this, hisAddrList, R.layout.server_addrs_list_item,
                    new String[]{"itemText"}, new int[]{R.id.tv_server_addr});
            listView.setAdapter(addrAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    TextView tv = (TextView) view.findViewById(R.id.tv_server_addr);
                    // The result is carried on the intent that started this activity; the caller
                    // only looks at the ext_addr extra.
                    Intent data = getIntent();
                    data.putExtra("ext_addr", tv.getText().toString());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }

}
