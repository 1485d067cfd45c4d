/*
 * Shows a bottom sheet where the user picks a start and end time for track playback. Both times go
 * to OnPlaybackRangeListener formatted as yyyy-MM-dd HH:mm:ss. Tapping either time field opens a
 * shared TimePickerDialog, whose callback writes the chosen text into that field and the millis
 * into startMillis or endMillis. The playback button checks those two values before calling the
 * listener, and the sheet stays open afterwards.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.guest.TimePickerDialog;
import com.pelnezo.ivms8700.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 轨迹回放详情底部view
 */
public class TrackSearchDialog {
    private Context context;
    private Dialog dialog;
    private TextView deviceIndexText;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * 0 means the time has not been chosen yet; only the picker callback sets these two values.
     */
    private long startMillis;
    private long endMillis;
    private TimePickerDialog timePicker;
    private OnPlaybackRangeListener playbackListener;

    public TrackSearchDialog(Context context){
        this.context = context;
        dialog = new Dialog(context, R.style.DialogFromBottomStyle);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_track_search, null);
        dialog.setContentView(view);
        deviceIndexText = (TextView)view.findViewById(R.id.gis_track_device_index_txt);
        deviceIndexText.setText("");
        ((ImageButton) view.findViewById(R.id.gis_track_info_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        startTimeText = (TextView)view.findViewById(R.id.gis_track_start_time_txt);
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(startTimeText);
            }
        });
        endTimeText = (TextView) view.findViewById(R.id.gis_track_end_time_txt);
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(endTimeText);
            }
        });
        //开始回放
        ((Button)view.findViewById(R.id.gis_track_start_playback_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the button does nothing, not even validation.
                if(playbackListener != null){
                    //验证时间范围合法性
                    if(startMillis == 0){
                        ToastUtil.showLong(TrackSearchDialog.this.context, TrackSearchDialog.this.context.getString(R.string.gis_track_start_time_tip));
                        return;
                    }
                    if(endMillis == 0){
                        ToastUtil.showLong(TrackSearchDialog.this.context, TrackSearchDialog.this.context.getString(R.string.gis_track_end_time_tip));
                        return;
                    }
                    // The limit is 1000*60*60 + 59*1000 = 3,659,000 ms, one hour and 59 seconds,
                    // so a range of 1 h 1 min is rejected. A reversed range gives a negative
                    // difference, so it passes here and is caught by the next check.
                    if(endMillis - startMillis > 1000*60*60+59*1000){
                        ToastUtil.showLong(TrackSearchDialog.this.context,
                                TrackSearchDialog.this.context.getResources().getString(R.string.gis_track_time_tip_not_exceed_one_hour));
                        return;
                    }
                    if(endMillis < startMillis){
                        ToastUtil.showLong(TrackSearchDialog.this.context, TrackSearchDialog.this.context.getString(R.string.gis_track_time_tip_end_not_befor_start));
                        return;
                    }
                    if(endMillis == startMillis){
                        ToastUtil.showLong(TrackSearchDialog.this.context, TrackSearchDialog.this.context.getString(R.string.gis_track_time_tip_end_not_equals_start));
                        return;
                    }
                    playbackListener.onPlaybackRange(
                            formatTime(startMillis), formatTime(endMillis)
                    );
                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim of 0 leaves the screen behind undimmed; the sheet spans the full screen width and
        // sits at the bottom.
        layoutParams.dimAmount = 0f;//去掉window蒙板的背景色
        layoutParams.width = getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnimFromBottom);
        window.setAttributes(layoutParams);
    }

    private void showTimePicker(final TextView target){
        // One picker is created on first use and then reused for both fields.
        if(timePicker == null){
            timePicker = new TimePickerDialog(context);
            timePicker.setCanceledOnTouchOutside(true);
        }
        // The listener is replaced on every call so the result goes to the field that opened the
        // picker; target is compared with startTimeText by identity.
        timePicker.setOnTimeSelectedListener(new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String string, long millis) {
               target.setText(string);
                if(target == startTimeText){
                    startMillis = millis;
                }else{
                    endMillis = millis;
                }
                timePicker.dismiss();
            }
        });
        // The picker is shown first and then filled in: an empty field shows the current time,
        // otherwise the field's text is passed back through setTime.
        timePicker.show();
        String time = target.getText().toString();
        if(time.isEmpty()){
            timePicker.showCurrentTime();
        }else{
            timePicker.setTime(time);
        }
    }

    public void showDialog(){
        if(dialog != null)dialog.show();
    }

    public void dismiss(){
        if(dialog != null)dialog.dismiss();
    }

    public void setDeviceName(String deviceIndex){
        deviceIndexText.setText(deviceIndex);
    }



    /**
     * context must be an Activity because it is cast to one, and a null context returns 0. The
     * constructor calls this method, so it needs an Activity too.
     */
    public int getScreenWidth(Context context){
        int screenWidth=0;
        if(context==null){
            return screenWidth;
        }else {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;

        }
        return screenWidth;
    }

    public void setOnPlaybackRangeListener(OnPlaybackRangeListener listener){
        playbackListener = listener;
    }

    public interface OnPlaybackRangeListener{
        void onPlaybackRange(String start, String end);
    }

    private String formatTime(long time){
        // Zero or negative times give "00:00:00" instead of a date; a new formatter is built on
        // each call.
        if(time <= 0){
            return "00:00:00";
        }
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(date);
    }
}
