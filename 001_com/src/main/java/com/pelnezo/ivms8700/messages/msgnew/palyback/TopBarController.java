/*
 * Wires the playback screen's top bar from the Activity passed in. The back button finishes the
 * activity, the right button is hidden, and the title shows the name of the ChainRecord taken from
 * the ext_chainrecord extra. After construction the bar is driven only through the orientation,
 * visibility and time methods.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.messages.bean.ChainRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 顶栏控制器：返回键、录像名称和时间刻度条当前时间
 */
public class TopBarController {
    private final RelativeLayout topLayout;
    private final TextView timeText;

    public TopBarController(final MsgPlayBackActivity activity, RelativeLayout topLayout) {
        this.topLayout = topLayout;
        timeText = (TextView) topLayout.findViewById(R.id.playback_top_time);
        topLayout.findViewById(R.id.playback_right_button).setVisibility(View.GONE);
        topLayout.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // The title is empty when the Intent has no record, so the screen still opens.
        ChainRecord record = (ChainRecord) activity.getIntent().getSerializableExtra("ext_chainrecord");
        ((TextView) topLayout.findViewById(R.id.title_title)).setText(record == null ? "" : record.getName());
    }

    /** Landscape overlays the bar on the video, so it gets a see-through background. */
    public void switchOrientation(boolean isLandscape) {
        if (isLandscape) {
            topLayout.setBackgroundResource(R.drawable.toolbar_landscape_bg);
        } else {
            topLayout.setBackgroundResource(R.color.common_title_bg);
        }
    }

    public void setVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the bar keeps its layout space while hidden.
        topLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTime(Date time) {
        // Formats with a 24-hour clock, using a new formatter on each call. The locale is fixed to
        // CHINA, so the text does not follow the device locale.
        timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time));
    }
}
