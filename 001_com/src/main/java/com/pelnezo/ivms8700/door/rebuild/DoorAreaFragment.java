/*
 * Shows the children of one resource node as two lists, one of areas and control units and one of
 * doors. The node comes in through the arguments set by newInstance. onCreateView reads that node,
 * wires pull-to-refresh and both lists, and registers statusReceiver, which onDestroyView
 * unregisters. Each load runs through AreaLoadTask: the response callback sorts nodes by type into
 * the areas and doors fields that the adapters display, and an empty or failed response posts
 * message 1 to reveal the empty view. Tapping an area row passes its position to the activity's
 * select listener.
 */
package com.pelnezo.ivms8700.door.rebuild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.alarm.adapter.AreaListAdapter;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DoorAreaFragment extends Fragment {
    private static final String TAG = DoorAreaFragment.class.getSimpleName();

    private PullToRefreshScrollView refreshView;

    private NewDoorListActivity activity;
    private SubResourceNodeBean fatherNode;

    private NoScrollListView areaList;
    private NoScrollListView doorList;

    private AreaListAdapter areaAdapter;
    private DoorListAdapter doorAdapter;
    private TextView emptyView;

    /**
     * This is the same list object that DoorListAdapter displays, because addNodes adopts a list
     * by reference when the adapter has none yet, so adding to it here changes the door rows after
     * the next notify.
     */
    private ArrayList<SubResourceNodeBean> doors = new ArrayList<>();
    /**
     * Handed to AreaListAdapter in setupLists; the load callback appends to it and pull-down
     * clears it.
     */
    private ArrayList<SubResourceNodeBean> areas = new ArrayList<>();

    /**
     * Holds the load in progress; startLoad reads it to avoid a second concurrent load, and
     * finishLoad sets it back to null.
     */
    private AreaLoadTask loadTask;

    /**
     * Message 1 makes the empty text visible. The response callback posts here instead of touching
     * the view itself, so the change runs on the thread this Handler was created on, the thread
     * that constructed the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    emptyView.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };


    /**
     * Door detail sends the last polled detail on exit; the matching door row takes its state.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every door whose id, as a string, equals the detail's ID takes the reported state
            // and online flag; a null detail changes nothing, but the list is still redrawn.
            DoorDetail detail = (DoorDetail) intent.getSerializableExtra("DoorDetail");
            for (SubResourceNodeBean door : doors) {
                if (detail != null && String.valueOf(door.getId()).equals(detail.getID())) {
                    door.setState(detail.getState());
                    door.setIsOnline(detail.getIsOnline());
                }
            }
            doorAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view holds exactly one
        // registration.
        activity.unregisterReceiver(statusReceiver);
        super.onDestroyView();
    }

    /**
     * The node is stored under "KEY_FATHER_DATA", the same key that onCreateView reads back.
     */
    public static DoorAreaFragment newInstance(SubResourceNodeBean father) {
        DoorAreaFragment fragment = new DoorAreaFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_FATHER_DATA", father);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(TAG, "onCreateView called");
        refreshView = (PullToRefreshScrollView) inflater.inflate(R.layout.fragment_door_res_area, container, false);
        activity = (NewDoorListActivity) getActivity();
        fatherNode = (SubResourceNodeBean) getArguments().getSerializable("KEY_FATHER_DATA");
        // A fragment built without newInstance, or with a null node, fails here rather than later
        // inside the load.
        if (null == fatherNode) {
            throw new RuntimeException("father SubResourceNodeBean data must be not null!");
        }
        setupRefresh();
        setupLists();
        // Registered on the activity (not on LocalBroadcastManager), so the door detail sender
        // must broadcast this exact action string.
        activity.registerReceiver(statusReceiver, new IntentFilter("com.pelnezo.ivms8700.door_status_refresh"));

        return refreshView;
    }

    private void setupRefresh() {
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull-down clears both lists and redraws them before loading, because the load callback
        // appends and would otherwise duplicate rows; it also hides any empty text left from the
        // last load.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                emptyView.setVisibility(View.GONE);
                areas.clear();
                doors.clear();
                doorAdapter.notifyDataSetChanged();
                areaAdapter.notifyDataSetChanged();
                startLoad();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        // On the first automatic load the refresh indicator is turned on if it is not already
        // showing, so finishLoad has an indicator to complete.
        refreshView.setFirstAutoLoadListener(new PullToRefreshBase.OnFirstAutoLoadListener() {
            @Override
            public void onFirstAutoLoad() {
                if (!refreshView.isRefreshing()) {
                    refreshView.setRefreshing(true);
                }
                startLoad();
            }
        });
    }

    private void setupLists() {
        // The field names are crossed with the view ids: doorList is the list_area view and shows
        // areas, while areaList is the list_door view and shows doors.
        emptyView = (TextView) refreshView.findViewById(R.id.view_list_defence_empty);
        doorList = (NoScrollListView) refreshView.findViewById(R.id.list_area);
        areaList = (NoScrollListView) refreshView.findViewById(R.id.list_door);

        doorAdapter = new DoorListAdapter(activity);
        // doors is still empty here, so addNodes simply takes the reference rather than copying
        // anything.
        doorAdapter.addNodes(doors);
        doorAdapter.notifyDataSetChanged();
        areaList.setAdapter(doorAdapter);

        areaAdapter = new AreaListAdapter(activity, areas);
        doorList.setAdapter(areaAdapter);
        // The position is an index into areas, in the order the response listed them.
        doorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity.getSelectListener() != null) {
                    activity.getSelectListener().onItemSelected(position);
                }
            }
        });


    }






    private void startLoad() {
        // A new task is created unless the current one is RUNNING, so repeated pulls during a load
        // start nothing new.
        if (null == loadTask || AsyncTask.Status.RUNNING != loadTask.getStatus()) {
            loadTask = new AreaLoadTask();
            loadTask.execute();
        }
    }

    private class AreaLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Asks for the children of fatherNode by its id and node type; the response arrives in
            // the JsonResponseHandler callbacks below.
            ResourceApi.getInstance().getSubResources(fatherNode.getId(), fatherNode.getNodeType(), 2,
                    new JsonResponseHandler(activity, true) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Logger2.log(TAG, "onFailure response--->" + responseString);
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Logger2.log(TAG, "onSuccess response--->" + responseString);

                            super.onSuccess(statusCode, headers, responseString);
                            SubResourceBody subResourceBody = HttpClientManager.getInstance().fromJson(responseString, SubResourceBody.class);

                            // The nodes are used only when the body, its params and a status of
                            // 200 are all present; any other outcome shows the empty text.
                            if (subResourceBody != null && (subResourceBody.getParams() != null) && (subResourceBody.getStatus() == 200)) {
                                SubResourceParam subResourceParam = subResourceBody.getParams();
                                // An empty node list also shows the empty text and returns without
                                // touching the lists, so whatever they already hold stays.
                                if (null == subResourceParam || null == subResourceParam.getNodeList()
                                        || 0 == subResourceParam.getNodeList().size()) {
                                    Logger2.log(TAG, "subResourceParam/node is null, or empty");
                                    handler.sendEmptyMessage(1);
                                    return;
                                }
                                List<SubResourceNodeBean> subNodes = subResourceParam.getNodeList();
                                // These locals shadow the fields, which is why the results are
                                // added through DoorAreaFragment.this below.
                                List<SubResourceNodeBean> areas = new ArrayList<SubResourceNodeBean>();
                                List<SubResourceNodeBean> doors = new ArrayList<SubResourceNodeBean>();
                                // node types 1 and 2 are control centers and areas, the rest are doors
                                for (SubResourceNodeBean subNode : subNodes) {
                                    int _type = subNode.getNodeType();
                                    // For example, a response of one region, one control unit and
                                    // two doors yields two area rows and two door rows; any type
                                    // other than these two constants counts as a door.
                                    if (_type == Constants.Resource.TYPE_CTRL_REGION || _type == Constants.Resource.TYPE_CTRL_UNIT) {
                                        areas.add(subNode);
                                    } else {
                                        doors.add(subNode);
                                    }
                                }
                                // The results are appended rather than replacing the lists; only
                                // the pull-down handler clears them first.
                                DoorAreaFragment.this.areas.addAll(areas);
                                DoorAreaFragment.this.doors.addAll(doors);
                            } else {
                                Logger2.log(TAG, "subResourceBody is null, or not 200");
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, so finishLoad can update the adapters and the
            // refresh view directly.
            finishLoad(aVoid);
        }

        /**
         * Redraws both lists, drops the task reference so the next startLoad creates a fresh task,
         * and stops the pull-to-refresh indicator if it is still showing.
         */
        protected void finishLoad(Void nodes) {
            doorAdapter.notifyDataSetChanged();
            areaAdapter.notifyDataSetChanged();
            loadTask.cancel(true);
            loadTask = null;
            if (refreshView.isRefreshing()) {
                refreshView.onRefreshComplete();
            }
        }
    }


}
