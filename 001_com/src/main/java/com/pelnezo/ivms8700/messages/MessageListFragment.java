/*
 * Shows one tab of messages of one type and sysCode in an EasyRecyclerView, with pull-to-refresh,
 * paging and a local text filter. The first onCreateView creates a MessageListPresenter, which
 * registers itself through setPresenter. onResume and onRefresh request page 1 and onLoadMore
 * requests the next page. The presenter pushes results back through setMessages, appendMessages,
 * showEmpty and showError. messages keeps everything loaded, while filterMessages changes only
 * what the adapter shows. The host must be a MessageCentreActivity, which also reports whether a
 * search is active.
 */
package com.pelnezo.ivms8700.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailHomeActivity;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息Fragment，指定消息列表的类型，然后采用EasyRecyclerView显示.
 */
public class MessageListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        MessageContract.MessageView,
        RecyclerArrayAdapter.OnLoadMoreListener {

    /**
     * Set in onAttach. The cast makes attaching to any other activity throw ClassCastException.
     */
    protected MessageCentreActivity activity;
    private View rootView;
    private EasyRecyclerView recyclerView;
    private MessageAdapter adapter;
    private int msgType;
    private String sysCode;
    private MessageContract.MessagePresenter presenter;
    /**
     * Everything loaded so far. showEmpty checks its size and filterMessages reads from it.
     */
    private List<Message> messages = new ArrayList<>();
    private List<Message> filteredMessages = new ArrayList<>();   //filteredMessages用于搜索，不能影响原messages
    /**
     * One-based page counter. It is reset to 1 on each refresh and incremented before each
     * loadMore request.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * 过滤条件
     */
    private String filterCode;
    /**
     * Parsed once, when the fragment object is created. A non-numeric clientVersion makes
     * construction throw NumberFormatException.
     */
    private final double appVersion = Double.valueOf(AppConfig.clientVersion);
    /**
     * Set true by finishLoading and set back to false whenever setMessages replaces the list.
     */
    private boolean loaded = false;

    /**
     * These Bundle keys must match the ones read back in onCreate.
     */
    public static MessageListFragment newInstance(int type, String sysCode) {
        Bundle args = new Bundle();
        args.putInt("MSGTYPE", type);
        args.putString("MSGSYSCODE", sysCode);
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MessageCentreActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            msgType = getArguments().getInt("MSGTYPE");
            sysCode = getArguments().getString("MSGSYSCODE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter is set during onCreateView, which runs before onResume. Page 1 is reloaded on
        // every resume, not only the first, so coming back from a detail screen refreshes the
        // list.
        presenter.refresh(1, pageSize, msgType, filterCode, sysCode);
        // The counter is reset after the request is sent; the request itself already asked for
        // page 1.
        pageIndex = 1;
        Intent intent = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
        intent.putExtra("is_show_dots", false);
        intent.putExtra("MSGSYSCODE", sysCode);
        activity.sendBroadcast(intent);
    }

    /**
     * 复用已创建的根视图，避免重复加载
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, so a cached root still attached to an old container is
        // detached first. Returning it while attached would make the framework throw
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
            initViews(rootView);

        }
        return rootView;
    }

    private void initViews(View view) {
        // The presenter is not stored here; its constructor calls setPresenter on this fragment.
        new MessageListPresenter(this, activity);
        recyclerView = (EasyRecyclerView) view.findViewById(R.id.message_recycler_view);
        //线性列表布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerDecoration divider = new DividerDecoration(getResources().getColor(R.color.common_gray),
                com.framework.util.DensityUtil.dp2px(activity, 0.5f), com.framework.util.DensityUtil.dp2px(activity, 20.0f), 0);
        divider.setDrawLastItem(true);
        recyclerView.addItemDecoration(divider);
        //设置Adapter
        adapter = new MessageAdapter(activity);
        // Makes this fragment the load-more listener, so showing the footer triggers onLoadMore.
        adapter.setMore(R.layout.layout_load_more, this);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = null;
                // The version decides which detail screen opens. The Message is sent as a
                // Serializable extra, so the cast fails if Message does not implement
                // Serializable.
                if (Double.valueOf(AppConfig.clientVersion) >= 2.3) {
                    intent = new Intent(activity, MsgDetailHomeActivity.class);
                } else {
                    intent = new Intent(activity, MessageDetailActivity.class);
                }
                // position indexes the adapter's current contents. After filterMessages those are
                // the filtered rows, not messages.
                intent.putExtra("Message", (Serializable) adapter.getItem(position));
                activity.startActivity(intent);
            }
        });
        //没有更多的布局
        adapter.setNoMore(R.layout.layout_no_more, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {
                adapter.resumeMore();
            }

            @Override
            public void onNoMoreClick() {
                adapter.resumeMore();
            }
        });
        adapter.setError(R.layout.layout_load_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.setRefreshListener(this);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // During a search, pull-to-refresh is cancelled at once so the filtered rows are not
        // replaced by page 1.
        if (activity.isSearchActive()) {
            recyclerView.setRefreshing(false);
        } else {
            //如果2.6以下的版本，则需清空搜索输入内容
            if (appVersion < 2.6) {
                activity.clearSearch();
            }
            presenter.refresh(1, pageSize, msgType, filterCode, sysCode);
            pageIndex = 1;
        }
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        // During a search the footer is stopped and pageIndex is left unchanged.
        if (activity.isSearchActive()) {
            adapter.stopMore();
        } else {
            //如果2.6以下的版本，则需清空搜索输入内容
            if (appVersion < 2.6) {
                activity.clearSearch();
            }
            // pageIndex is incremented before the request and is not decremented if the request
            // fails.
            pageIndex++;
            presenter.loadMore(pageIndex, pageSize, msgType, filterCode, sysCode);
        }
    }

    @Override
    public void setPresenter(MessageContract.MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setMessages(List<Message> messages) {
        // The fragment keeps its own copy in messages, while the adapter is refilled from the
        // incoming list.
        this.messages.clear();
        this.messages.addAll(messages);
        adapter.clear();
        adapter.addAll(messages);
        loaded = false;
    }

    @Override
    public void appendMessages(List<Message> messages) {
        this.messages.addAll(messages);
        adapter.addAll(messages);
    }

    @Override
    public void showEmpty() {
        // Empty is shown only when nothing at all has been loaded. An empty further page leaves
        // the existing rows on screen.
        if (messages.size() == 0) {
            recyclerView.showEmpty();
        }
    }

    @Override
    public void showError() {
        recyclerView.showError();
    }

    /**
     * 完成刷新
     */
    public void finishLoading() {
        // Does nothing until onCreateView has created recyclerView.
        if (recyclerView != null) {
            recyclerView.showRecycler();
            loaded = true;
        }
    }

    /**
     * 设置过滤条件
     */
    public void setFilterCode(@Nullable String filterCode) {
        this.filterCode = filterCode;
    }

    /**
     * 在本地过滤消息
     *
     * @param filterText 过滤文字
     */
    public void filterMessages(String filterText) {
        // Matching is a case-insensitive substring test on the name or subTypeDescribe, after
        // trimming the filter. For example, " Door " keeps a message named "Front door". An empty
        // filter matches every message and restores the full list. A null filterText throws at
        // trim.
        if (messages != null) {
            int count = messages.size();
            filteredMessages.clear();
            String name_tmp = "";
            String subTypeDescribe_tmp = "";
            filterText = filterText.trim();
            for (int i = 0; i < count; i++) {
                name_tmp = "";
                subTypeDescribe_tmp = "";
                if (messages.get(i).getName() != null) {
                    name_tmp = messages.get(i).getName().toLowerCase();
                }
                if (messages.get(i).getSubTypeDescribe() != null) {
                    subTypeDescribe_tmp = messages.get(i).getSubTypeDescribe().toLowerCase();
                }
                if (name_tmp.contains(filterText.toLowerCase())
                        ||
                        subTypeDescribe_tmp.contains(filterText.toLowerCase())) {
                    filteredMessages.add(messages.get(i));
                }
            }
            // Only the adapter's contents change. messages stays whole, so clearing the filter or
            // refreshing works from the full list.
            adapter.clear();
            adapter.addAll(filteredMessages);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

}
