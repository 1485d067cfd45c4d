/*
 * Lets the user turn a default start setting on or off and, when it is on, pick one entry from the
 * home module list. onCreate wires the title bar, looks up the views, then calls refreshView.
 * refreshView sets the checkbox from AppPreferences and attaches a listener that saves each toggle
 * and shows or hides the list section. It also fills the list from HomeModelManager through a
 * PlugListAdapter. Which entry counts as chosen is left to the adapter's selectItem.
 */
package com.pelnezo.ivms8700.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.main.WorkshopModelInfo;

import java.util.ArrayList;

public class DefaultStartSettingActivity extends BaseActivity {


    private View plugListLayout;
    private View changePlugText;
    private View defaultTipText;
    private CheckBox defaultStartCheckBox;
    private ListView plugListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_default_start_set);

        // The order matters: refreshView uses the fields that bindViews assigns.
        initTitleBar();
        bindViews();
        refreshView();
    }

    private void refreshView() {
        if (AppPreferences.getInstance().isDefaultStartSet()) {
            defaultStartCheckBox.setChecked(true);
            plugListLayout.setVisibility(View.VISIBLE);
        } else {
            defaultStartCheckBox.setChecked(false);
            plugListLayout.setVisibility(View.GONE);
        }

        // The listener is attached after the initial setChecked, so restoring the stored value
        // does not write it back to preferences.
        defaultStartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setDefaultStartSet(isChecked);

                if (isChecked) {
                    plugListLayout.setVisibility(View.VISIBLE);
                } else {
                    plugListLayout.setVisibility(View.GONE);
                }
            }
        });

        final ArrayList<WorkshopModelInfo> list = HomeModelManager.getInstance()
                .getModelInfoList();
        if (list == null || list.size() == 0) {
            // With no modules, a tip replaces the list. INVISIBLE rather than GONE keeps the
            // change-module text's space in the layout.
            changePlugText.setVisibility(View.INVISIBLE);
            plugListView.setVisibility(View.GONE);
            defaultTipText.setVisibility(View.VISIBLE);
        } else {
            changePlugText.setVisibility(View.VISIBLE);
            plugListView.setVisibility(View.VISIBLE);
            defaultTipText.setVisibility(View.INVISIBLE);
            final PlugListAdapter adapter = new PlugListAdapter(this, list);
            plugListView.setAdapter(adapter);

            plugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap only passes the row position to the adapter; this activity keeps no
                    // selection of its own.
                    adapter.selectItem(position);

                }
            });
        }
    }

    /**
     * 绑定
     */
    private void bindViews() {
        // These are only view lookups; every listener for these views is attached later in
        // refreshView.
        plugListLayout = findViewById(R.id.plug_list_layout);
        changePlugText =  findViewById(R.id.change_plug_txt);
        defaultTipText =  findViewById(R.id.default_tip_txt);
        defaultStartCheckBox =  (CheckBox) findViewById(R.id.default_start_set_cb);
        plugListView = (ListView) findViewById(R.id.default_plug_listview);
    }

    /**
     * 初始化title
     */
    private void initTitleBar() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_default_start_set);

        mBack =  findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DefaultStartSettingActivity.this.finish();
            }
        });

        // The right-hand title icon is given the save image.
        mRightImg = (ImageView)findViewById(R.id.title_ic_right);
        mRightImg.setImageResource(R.drawable.ic_save_white);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
    }
}
