/*
 * Binds Message items to rows of a RecyclerArrayAdapter list. MessageViewHolder inflates one row
 * layout and finds its six views once. setData then fills the name, description, creation time,
 * level badge and state icon each time a row is bound. AppConfig.clientVersion is parsed as a
 * double on every bind. It decides how createTime is read and which set of level resources is
 * used. formatTime shows the time relative to the device clock, dropping more of the date the
 * closer the message is to now.
 */
package com.pelnezo.ivms8700.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Only holder creation is overridden here. Storing, clearing and appending items is left to
 * RecyclerArrayAdapter, which the list fragment drives through clear and addAll.
 */
public class MessageAdapter extends RecyclerArrayAdapter<Message> {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, so every row uses the same holder and layout.
        return new MessageViewHolder(parent);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    public class MessageViewHolder extends BaseViewHolder<Message> {

        private TextView typeText;
        private TextView timeText;
        private TextView detailText;
        private ImageView iconImage;
        private TextView stateText;
        private TextView levelText;

        /**
         * The layout pelnezo_msg_list_item must contain all six ids used here with matching widget
         * types, or the casts throw ClassCastException.
         */
        public MessageViewHolder(ViewGroup parent) {
            // $(id) looks up a child of the inflated item view. The lookups run once per holder,
            // and later setData calls reuse these cached views when rows are recycled.
            super(parent, R.layout.pelnezo_msg_list_item);
            typeText = $(R.id.tx_type);
            timeText = $(R.id.tx_time);
            detailText = $(R.id.tx_detail);
            iconImage = $(R.id.img_icon);
            stateText = $(R.id.tx_state);
            levelText = $(R.id.tx_level);
        }

        @Override
        public void setData(Message message) {
            super.setData(message);
            // A null or empty name is written as "" instead of being skipped. Holders are
            // recycled, so skipping would leave the previous row's text visible. The description
            // below follows the same rule.
            typeText.setText(TextUtils.isEmpty(message.getName()) ? ""
                    : message.getName());
            detailText.setText(TextUtils.isEmpty(message.getSubTypeDescribe()) ? ""
                    : message.getSubTypeDescribe());
            // From client version 2.7 on, createTime is read only as "yyyy/MM/dd HH:mm:ss". An
            // exception is just logged and timeText is left empty. AppConfig.clientVersion must
            // be numeric, or Double.valueOf throws NumberFormatException.
            timeText.setText("");
            if (Double.valueOf(AppConfig.clientVersion) >= 2.7) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
                try {
                    // A null createTime makes parse throw NullPointerException. The catch below
                    // absorbs it, and the time stays blank.
                    Date date = dateFormat.parse(message.getCreateTime());
                    timeText.setText(formatTime(date.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (!TextUtils.isEmpty(message.getCreateTime())) {
                        // A createTime made only of digits is taken as epoch milliseconds, for
                        // example "1500000000000". Anything else goes through the slash pattern.
                        // The regex also matches "", but the empty check above has already
                        // excluded that case.
                        if (!message.getCreateTime().matches("^[0-9]*$")) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
                            Date date = dateFormat.parse(message.getCreateTime());
                            timeText.setText(formatTime(date.getTime()));
                        } else {
                            // A digit string too long for a long makes parseLong throw
                            // NumberFormatException. That is caught below, and the time stays
                            // blank.
                            timeText.setText(formatTime(Long.parseLong((message.getCreateTime()))));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int type = message.getType();
            int level = message.getLevel();
            int state = message.getState();
            // Level and state are applied on every bind, so a recycled row never keeps the
            // previous message's badge, label colour or icon.
            showLevel(level);
            showState(type, state);
        }

        /**
         * From 2.3 on, levels 1 to 3 have their own shape badges. Below 2.3, levels 1 to 4 have
         * their own drawables. Any other value, including 0 and negatives, falls to the default
         * resources of whichever branch is active.
         */
        private void showLevel(int level) {
            int drawableId = 0;
            int stringId = 0;
            //2.3客户端，应用消息等级
            if (Double.valueOf(AppConfig.clientVersion) >= 2.3) {
                switch (level) {
                    case 1:
                        drawableId = R.drawable.shape_msg_high;
                        stringId = R.string.msg_new_level_1;
                        break;
                    case 2:
                        drawableId = R.drawable.shape_msg_middle;
                        stringId = R.string.msg_new_level_2;
                        break;
                    case 3:
                        drawableId = R.drawable.shape_msg_low;
                        stringId = R.string.msg_new_level_3;
                        break;
                    default:
                        drawableId = R.drawable.shape_msg_default;
                        stringId = R.string.msg_new_level_default;
                        break;
                }
            } else {
                switch (level) {
                    case 1:
                        drawableId = R.drawable.msg_level_1;
                        stringId = R.string.msg_level_1;
                        break;
                    case 2:
                        drawableId = R.drawable.msg_level_2;
                        stringId = R.string.msg_level_2;
                        break;
                    case 3:
                        drawableId = R.drawable.msg_level_3;
                        stringId = R.string.msg_level_3;
                        break;
                    case 4:
                        drawableId = R.drawable.msg_level_4;
                        stringId = R.string.msg_level_4;
                        break;
                    default:
                        drawableId = R.drawable.msg_level_default;
                        stringId = R.string.msg_level_default;
                        break;
                }
            }
            // The label text comes from the context's resources. The background is fetched through
            // SkinResourcesUtils, so the badge follows the active skin.
            levelText.setText(getContext().getResources().getString(stringId));
            levelText.setBackgroundDrawable(SkinResourcesUtils.getDrawable(drawableId));
        }

        /**
         * Only state 1 switches to the grey 99 colour and the done label. State 0 and any unknown
         * state keep the red colour. For example, state 2 gives msg_state_un in red, type text in
         * the 5d colour, and the uncheck variant of the icon.
         */
        private void showState(int type, int state) {
            int stringId = 0;
            int colorId = R.color.main_red_default;
            switch (state) {
                case 0:
                    stringId = R.string.msg_comment_undone;
                    break;
                case 1:
                    stringId = R.string.msg_comment_done;
                    colorId = R.color.main_content_text_color_99;
                    break;
                default:
                    stringId = R.string.msg_state_un;
                    break;
            }
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(getContext().getResources().getString(stringId));
            stateText.setTextColor(getContext().getResources().getColor(colorId));
            // Comparing against the grey colour id is how this part detects state 1 without
            // checking state again.
            if (colorId == R.color.main_content_text_color_99) {
                typeText.setTextColor(getContext().getResources().getColor(colorId));
            } else {
                typeText.setTextColor(getContext().getResources().getColor(R.color.main_content_text_color_5d));
            }
            // 对消息类型和状态设置不同图标
            int drawableId = 0;
            // Types 1 to 4, 7 to 9 and 11 to 13 have their own icons. Types 5, 6, 10, anything
            // below 1 and anything above 13 use the default pair. In every case only state 1 picks
            // the check variant.
            switch (type) {
                case 1:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_video
                            : R.drawable.msg_state_uncheck_video;
                    break;
                case 2:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_door
                            : R.drawable.msg_state_uncheck_door;
                    break;
                case 3:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_guest
                            : R.drawable.msg_state_uncheck_guest;
                    break;
                case 4:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_elevator
                            : R.drawable.msg_state_uncheck_elevator;
                    break;
                case 7:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_invade
                            : R.drawable.msg_state_uncheck_invade;
                    break;
                case 8:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_inspect
                            : R.drawable.msg_state_uncheck_inspect;
                    break;
                case 9:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_chat
                            : R.drawable.msg_state_uncheck_chat;
                    break;
                case 11:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_ring
                            : R.drawable.msg_state_uncheck_ring;
                    break;
                case 12:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_face
                            : R.drawable.msg_state_uncheck_face;
                    break;
                case 13:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_bayonet
                            : R.drawable.msg_state_uncheck_bayonet;
                    break;
                default:
                    drawableId = (state == 1) ? R.drawable.msg_state_check_default
                            : R.drawable.msg_state_uncheck_default;
                    break;
            }
            // The icon is also resolved through SkinResourcesUtils, so it follows the active skin
            // like the level badge.
            iconImage.setImageDrawable(SkinResourcesUtils.getDrawable(drawableId));

        }

        /**
         * 1.如果是今天的消息，则将消息时间显示为"今天 HH:mm:ss"
         * 2.不是今天的消息且是今年的消息，则显示为"MM/dd HH:mm:ss"
         * 3.非今年的消息，则显示为"yyyy/MM/dd HH:mm:ss"
         *
         * @param ms 消息发送的时间
         * @return 格式化后的时间
         */
        private String formatTime(long ms) {
            // Zero or negative input returns a fixed time string with no date part.
            if (ms <= 0) {
                return "00:00:00";
            }
            // New formatters are built on each call. They and Calendar both use the default time
            // zone, so the today test and the printed time agree.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.CHINA);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
            Calendar sysCal = Calendar.getInstance();
            sysCal.setTimeInMillis(System.currentTimeMillis());
            Calendar msgCal = Calendar.getInstance();
            msgCal.setTimeInMillis(ms);
            // "Today" means the same year, month and day of month as the device clock. For
            // example, a message from the same calendar day one year earlier fails the year test
            // and gets the full year pattern.
            if (sysCal.get(Calendar.YEAR) == msgCal.get(Calendar.YEAR)) {
                //如果是今天，显示时间
                if ((sysCal.get(Calendar.MONTH) == msgCal.get(Calendar.MONTH))
                        && (sysCal.get(Calendar.DAY_OF_MONTH) == msgCal.get(Calendar.DAY_OF_MONTH))) {
                    return "今天" + " " + dateTimeFormat.format(ms);
                } else {
                    return timeFormat.format(ms);
                }
            }
            //非今年的日期
            return dateFormat.format(ms);
        }
    }
}
