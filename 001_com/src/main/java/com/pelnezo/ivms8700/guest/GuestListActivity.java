/*
 * Shows guests in a pull-to-refresh list backed by GuestAdapter. Opening the screen starts a
 * refresh straight away, and both pull directions run the same LoadGuestsTask. That task builds a
 * fixed sample list off the main thread, then replaces the adapter contents and ends the refresh
 * animation. The title bar's right button is hidden, and its back view closes the screen.
 */
package com.pelnezo.ivms8700.guest;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.guest.bean.Guest;

import java.util.ArrayList;
import java.util.List;

public class GuestListActivity extends BaseActivity implements View.OnClickListener {
    // test data
    private List<Guest> guests;

    private PullToRefreshListView listView;
    private GuestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_guest_list);
        initTitleBar();
        initViews();
    }


    private void initTitleBar() {
        TextView titleTv = (TextView) findViewById(R.id.title_title);
        titleTv.setText(R.string.msg_rb_guest);
        View backTv = findViewById(R.id.title_back);
        backTv.setOnClickListener(this);
        View rightBtn = findViewById(R.id.title_operation);
        rightBtn.setVisibility(View.GONE);
    }

    private void initViews() {
        FrameLayout addGuestLayout = (FrameLayout) findViewById(R.id.fl_add_guest);
        ImageView addGuestImg = (ImageView) findViewById(R.id.iv_add_guest);
        addGuestLayout.setOnClickListener(this);
        addGuestImg.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.guest_list);
        adapter = new GuestAdapter(this);
        listView.setAdapter(adapter);
        // Pulling down and pulling up both run a full reload, which replaces the list rather than
        // appending to it.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadGuestsTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadGuestsTask().execute();
            }
        });
        // Starting in the refreshing state makes the library call the refresh listener, which runs
        // the first load.
        listView.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    // test task filling the list with sample guests
    private class LoadGuestsTask extends AsyncTask<Void, Void, List<Guest>> {

        @Override
        protected List<Guest> doInBackground(Void... params) {
            guests = new ArrayList<Guest>();
            // This produces six sample guests: three with sex 0 and a time string, then three with
            // sex 1 and no time, which the adapter shows without a time block.
            for(int i=0; i<3; i++) {
                Guest guest = new Guest();
                guest.setName("张三" + i);
                guest.setPhone("150000000" + 0 + i);
                guest.setCarNum("浙A-5658" + i);
                guest.setSex(0);
                guest.setTime("15/04/1" + i + "  12:30-15:30");
                guests.add(guest);
            }

            for(int i=0; i<3; i++) {
                Guest guest = new Guest();
                guest.setName("李四" + i);
                guest.setPhone("150000000" + 0 + i);
                guest.setCarNum("浙A-5658" + i);
                guest.setSex(1);
                guests.add(guest);
            }
            return guests;
        }

        @Override
        protected void onPostExecute(List<Guest> result) {
            super.onPostExecute(result);
            // Clearing before adding keeps a single list in the adapter. From the second load on,
            // clearGuests empties the list adopted earlier, and the new items are copied into it.
            adapter.clearGuests();
            adapter.addGuests(result);
            adapter.notifyDataSetChanged();
            // The pull animation ends only after the data is in place.
            listView.onRefreshComplete();
        }
    }
}
