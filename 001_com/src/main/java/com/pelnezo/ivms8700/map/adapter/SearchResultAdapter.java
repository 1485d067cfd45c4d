/*
 * A RecyclerArrayAdapter for map search results that shows each mark's name and an icon picked by
 * its type code and alarm state. ResultViewHolder finds its views once, and setData chooses the
 * drawable on every bind.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.BaseMarkInfo;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class SearchResultAdapter extends RecyclerArrayAdapter<BaseMarkInfo> {

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
         return new ResultViewHolder(parent);
    }


    private class ResultViewHolder extends BaseViewHolder<BaseMarkInfo>{

        private TextView nameView;
        private ImageView iconView;

        public ResultViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_map_search_result);
            nameView = $(R.id.map_search_result_text);
            iconView = $(R.id.map_search_result_image);
        }


        @Override
        public void setData(BaseMarkInfo mark) {
            super.setData(mark);
            nameView.setText(mark.getName());
            // The default covers any unlisted type code and type 3 without an alarm, which keeps
            // map_mark_camera_def.
            int imgId = R.drawable.map_mark_camera_def;
            // Codes 1, 2, 4, 5 and 6 each choose between an alarm drawable and a normal drawable.
            // For example, type 2 with isHasAlarm true picks map_mark_build_alarm_def, and type 4
            // without an alarm picks map_mark_door_def.
            switch (mark.getType()){
                case 1:
                    if (mark.isHasAlarm()) {
                        imgId = R.drawable.map_mark_park_alarm_def;
                    } else {
                        imgId = R.drawable.map_mark_park_def;
                    }
                    break;
                case 2:
                    if (mark.isHasAlarm()) {
                        imgId = R.drawable.map_mark_build_alarm_def;
                    } else {
                        imgId = R.drawable.map_mark_build_def;
                    }
                    break;
                case 3:
                    if (mark.isHasAlarm()) {
                        imgId = R.drawable.map_mark_camera_alarm_def;
                    }
                    break;
                case 4:
                    if (mark.isHasAlarm()) {
                        imgId = R.drawable.map_mark_door_alarm_def;
                    } else {
                        imgId = R.drawable.map_mark_door_def;
                    }
                    break;
                case 5:
                    if (mark.isHasAlarm()) {
                        imgId = R.drawable.map_mark_alarm_alarm_def;
                    } else {
                        imgId = R.drawable.map_mark_alarm_def;
                    }
                    break;
                case 6:
                    if (mark.isHasAlarm()) {
                        imgId = R.drawable.map_mark_gps_alarm_def;
                    } else {
                        imgId = R.drawable.map_mark_gps_def;
                    }
                default:
                    break;
            }
            iconView.setImageResource(imgId);
        }
    }

}
