/*
 * A RecyclerArrayAdapter that shows the keyword of each saved map search. HistoryViewHolder finds
 * its text view once at creation and sets only the keyword on each bind.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.db.dao.MapSearchData;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 搜索历史项适配器
 */
public class SearchHistoryAdapter extends RecyclerArrayAdapter<MapSearchData> {
    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(parent);
    }

    private class HistoryViewHolder extends BaseViewHolder<MapSearchData> {

        private TextView keywordView;

        public HistoryViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_map_search_history);
            keywordView = $(R.id.history_view);
        }

        @Override
        public void setData(MapSearchData data) {
            super.setData(data);
            // getKeyWord is used as it is, with no decoding or trimming.
            keywordView.setText(data.getKeyWord());
        }
    }
}
