/*
 * Binds MsgComment items to rows of an AdapterView. setComments supplies the list, getView
 * inflates or recycles a msg_comment_list_item row with its holder, and bindView fills it. The
 * time column depends on AppConfig.clientVersion: from 2.7 up the handle time is shown as given,
 * and below that a digits-only value is formatted as a date. The comment type chooses between a
 * colored done or undone mark with a matching row background and the plain content text.
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.messages.bean.MsgComment;
import com.pelnezo.ivms8700.widget.AlwaysMarqueeTextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class MsgCommentAdapter extends BaseAdapter {
    private Activity activity;
    private List<MsgComment> comments;

    public MsgCommentAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setComments(List<MsgComment> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return null == comments ? 0 : comments.size();
    }

    public MsgComment getComment(int position) {
        // A null or empty list gives null; a non-empty list with a position out of range throws
        // from List.get.
        return null == comments || comments.size() == 0 ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgCommentViewHolder holder;
        MsgComment comment = getComment(position);
        // A null comment returns convertView unchanged and binds nothing.
        if (comment != null) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.msg_comment_list_item, null);
                holder = new MsgCommentViewHolder();
                holder.nameView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.rl_main);
                holder.markView = (TextView) convertView.findViewById(R.id.tv_mark);
                convertView.setTag(holder);
            } else {
                holder = (MsgCommentViewHolder) convertView.getTag();
            }
            bindView(holder, comment);
        }
        return convertView;
    }

    private static final class MsgCommentViewHolder {
        private AlwaysMarqueeTextView nameView;
        private TextView timeView;
        private TextView contentView;
        private LinearLayout mainLayout;
        private TextView markView;
    }

    private void bindView(MsgCommentViewHolder holder, MsgComment commnet) {
        if (holder != null && commnet != null) {
            holder.contentView.setText(commnet.getContent());
            holder.nameView.setText(commnet.getName());
            // The version string is parsed on every bind. For example, "2.7" or "3.0" show the
            // time string unchanged, and "2.6" goes through the formatting branch. A null or
            // non-numeric version makes Double.valueOf throw here, outside the try below.
            if (Double.valueOf(AppConfig.clientVersion) >= 2.7) {
                holder.timeView.setText(commnet.getHandleTime());
            } else {
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The time is cleared first, so a recycled row never keeps the previous comment's
                // time when this one is empty or fails to parse.
                holder.timeView.setText("");
                // TextUtils.isEmpty rejects both null and "", and the digit regex below would
                // otherwise also match an empty string.
                if (!TextUtils.isEmpty(commnet.getHandleTime())) {
                    // A digits-only value too large for a long makes parseLong throw; the
                    // exception is logged and the time view stays empty.
                    try {
                        // Older servers send the time as epoch milliseconds
                        if (commnet.getHandleTime().matches("^[0-9]*$")) {
                            // The number is read as milliseconds, and SimpleDateFormat renders it
                            // in the device's default time zone.
                            holder.timeView.setText(formater.format(Long.parseLong(commnet.getHandleTime())));
                        }else{
                            holder.timeView.setText(commnet.getHandleTime());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Types 0 and 1 hide the content and show the mark with its own string, color, icon
            // and row background, and type 2 shows the content and clears the background. Any
            // other value changes none of these views, so a recycled row keeps what its last
            // binding set.
            switch (commnet.getType()) {
                case 0:
                    holder.contentView.setVisibility(View.GONE);
                    holder.markView.setVisibility(View.VISIBLE);
                    holder.markView.setText(R.string.msg_comment_undone);
                    holder.markView.setTextColor(android.graphics.Color.parseColor("#ee3035"));
                    Drawable unDoneDrawable = activity.getResources().getDrawable(R.drawable.msg_mark_undone);
                    // setCompoundDrawables draws nothing without explicit bounds. These bounds
                    // keep the intrinsic size but shift the icon down 3 px, so a 24×24 icon gets
                    // (0, 3, 24, 27).
                    unDoneDrawable.setBounds(0, 3, unDoneDrawable.getIntrinsicWidth(), unDoneDrawable.getIntrinsicHeight() + 3);
                    holder.markView.setCompoundDrawables(unDoneDrawable, null, null, null);
                    holder.mainLayout.setBackground(activity.getResources().getDrawable(R.drawable.msg_mark_undone_bg));
                    break;
                case 1:
                    holder.contentView.setVisibility(View.GONE);
                    holder.markView.setVisibility(View.VISIBLE);
                    holder.markView.setText(R.string.msg_comment_done);
                    holder.markView.setTextColor(android.graphics.Color.parseColor("#45b52b"));
                    Drawable doneDrawable = activity.getResources().getDrawable(R.drawable.msg_mark_done);
                    doneDrawable.setBounds(0, 3, doneDrawable.getIntrinsicWidth(), doneDrawable.getIntrinsicHeight() + 3);
                    holder.markView.setCompoundDrawables(doneDrawable, null, null, null);
                    holder.mainLayout.setBackground(activity.getResources().getDrawable(R.drawable.msg_mark_done_bg));

                    break;
                case 2:
                    holder.contentView.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the mark's space in the row layout.
                    holder.markView.setVisibility(View.INVISIBLE);
                    holder.mainLayout.setBackground(null);
                    break;
            }
        }
    }
}
