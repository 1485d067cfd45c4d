/*
 * A RecyclerArrayAdapter for search categories that shows each type's name and image.
 * TypeViewHolder finds both views once and refreshes them on every bind.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.MapSearchType;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 搜索类型适配器
 */
public class SearchTypeAdapter extends RecyclerArrayAdapter<MapSearchType> {

    public SearchTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(parent);
    }


    private class TypeViewHolder extends BaseViewHolder<MapSearchType>{
        private TextView nameView;
        private ImageView iconView;


        TypeViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_map_search_type);

            nameView = $(R.id.map_search_type_text);
            iconView = $(R.id.map_search_type_image);
        }

        @Override
        public void setData(MapSearchType type) {
            super.setData(type);
            nameView.setText(type.getName());
            // The image id is resolved through SkinResourcesUtils.getDrawable rather than set as a
            // plain resource, so the drawable comes from that library's lookup.
            iconView.setImageDrawable(SkinResourcesUtils.getDrawable(type.getImageId()));
        }
    }
}
