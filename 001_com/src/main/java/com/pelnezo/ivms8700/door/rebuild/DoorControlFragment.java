/*
 * Shows the children of a control-center node as a single list, built from the node passed through
 * newInstance arguments. Pull-to-refresh and the first automatic load both go through startLoad
 * and CtrlLoadTask, which asks ResourceApi for the children. A non-empty successful response
 * replaces the contents of the ctrls list that AreaListAdapter displays. An empty or failed
 * response posts message 1 to show the empty text, and tapping a row passes its position to the
 * activity's select listener.
 */
package com.pelnezo.ivms8700.door.rebuild;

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
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.alarm.adapter.AreaListAdapter;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.NoScrollListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class DoorControlFragment extends Fragment {
    private static final String TAG = DoorControlFragment.class.getSimpleName();
    private PullToRefreshScrollView refreshView;

    private NoScrollListView ctrlList;
    private NewDoorListActivity activity;
    private SubResourceNodeBean fatherNode;

    private AreaListAdapter ctrlAdapter;
    private TextView emptyView;

    /**
     * The list shown by ctrlAdapter; it is refilled only when a non-empty successful response
     * arrives.
     */
    private ArrayList<SubResourceNodeBean> ctrls = new ArrayList<>();

    /**
     * Holds the load in progress; startLoad checks it, and finishLoad sets it back to null.
     */
    private CtrlLoadTask loadTask;

    /**
     * Message 1 reveals the empty text; the response callback posts here so the view change runs
     * on the thread this Handler was created on.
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


    public static DoorControlFragment newInstance(SubResourceNodeBean father) {
        DoorControlFragment fragment = new DoorControlFragment();
        Bundle args = new Bundle();
        // The key is lower case here, unlike DoorAreaFragment's, and must match the read in
        // onCreateView.
        args.putSerializable("key_father_data", father);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.log(TAG, "onCreateView called");
        refreshView = (PullToRefreshScrollView) inflater.inflate(R.layout.fragment_door_res_ctrl_center, container, false);
        activity = (NewDoorListActivity) getActivity();
        fatherNode = (SubResourceNodeBean) getArguments().getSerializable("key_father_data");
        // A fragment built without newInstance, or with a null node, fails here instead of inside
        // the load.
        if (null == fatherNode) {
            throw new RuntimeException("father SubResourceNodeBean data must be not null!");
        }
        setupRefresh();
        setupList();

        return refreshView;
    }

    private void setupRefresh() {
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A refresh only hides the empty text and does not clear the list, so the old rows stay
        // visible until a new result replaces them.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                emptyView.setVisibility(View.GONE);
                startLoad();
            }
        });

        // On the first automatic load the refresh indicator is turned on if needed, so finishLoad
        // has an indicator to complete.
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

    private void setupList() {
        emptyView = (TextView) refreshView.findViewById(R.id.view_list_subsystem_empty);
        ctrlList = (NoScrollListView) refreshView.findViewById(R.id.list_sub_ctrl_area);
        ctrlAdapter = new AreaListAdapter(activity, ctrls);
        ctrlList.setAdapter(ctrlAdapter);
        // The position is an index into ctrls, in response order, and is passed on unchanged to
        // the activity.
        ctrlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity.getSelectListener() != null) {
                    activity.getSelectListener().onItemSelected(position);
                }
            }
        });
    }


    private void startLoad() {
        // A new task starts unless the current one is RUNNING, so overlapping refreshes do not
        // stack up.
        if (null == loadTask || AsyncTask.Status.RUNNING != loadTask.getStatus()) {
            loadTask = new CtrlLoadTask();
            loadTask.execute();
        }
    }

    private class CtrlLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Asks for the children of fatherNode by its id and node type; the outcome arrives in
            // the callbacks below.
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
                            // 200 are all present; otherwise the empty text is shown.
                            if (subResourceBody != null && (subResourceBody.getParams() != null) && (subResourceBody.getStatus() == 200)) {
                                SubResourceParam subResourceParam = subResourceBody.getParams();
                                if (null == subResourceParam || null == subResourceParam.getNodeList()
                                        || 0 == subResourceParam.getNodeList().size()) {
                                    // On an empty result the previous rows are kept, so the empty
                                    // text can appear together with rows from an earlier load.
                                    Logger2.log(TAG, "subResourceParam/node is null, or empty");
                                    handler.sendEmptyMessage(1);
                                    return;
                                }
                                // Clearing before addAll makes each successful load replace the
                                // list instead of appending to it.
                                ctrls.clear();
                                ctrls.addAll(subResourceParam.getNodeList());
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
            // onPostExecute runs on the main thread, which finishLoad needs in order to touch the
            // views.
            finishLoad(aVoid);
        }

        /**
         * Stops the refresh indicator, redraws the list, and drops the task reference so the next
         * startLoad builds a new task.
         */
        protected void finishLoad(Void nodes) {
            if (refreshView.isRefreshing()) {
                refreshView.onRefreshComplete();
            }
            ctrlAdapter.notifyDataSetChanged();
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
