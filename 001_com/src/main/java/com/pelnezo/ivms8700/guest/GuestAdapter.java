/*
 * Backs a guest list: the activity hands it lists of Guest beans, and getView turns each one into
 * a row through a cached view holder. The items live in one list, which the adapter adopts on the
 * first addGuests call and then appends to; clearGuests empties that same list. Neither mutator
 * refreshes the view, so callers must call notifyDataSetChanged themselves after changing the
 * data.
 */
package com.pelnezo.ivms8700.guest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.guest.bean.Guest;
import com.pelnezo.ivms8700.util.StringUtil;

import java.util.List;

public class GuestAdapter extends BaseAdapter {
    /**
     * This stays null until the first non-null addGuests call, and the count is 0 until then.
     */
    private List<Guest> guests;

    private Activity activity;

    public GuestAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first list is kept by reference, not copied, so later additions and clearGuests change
     * that caller's list object too. A null argument is ignored.
     */
    public void addGuests(List<Guest> guests) {
        if (guests != null) {
            if (this.guests == null) {
                this.guests = guests;
            } else {
                this.guests.addAll(guests);
            }
        }
    }

    public void clearGuests() {
        if (guests != null) {
            guests.clear();
        }
    }

    @Override
    public int getCount() {
        return guests != null ? guests.size() : 0;
    }

    public Guest getGuest(int position) {
        // With no list yet this returns null, which getView treats as an empty row. An
        // out-of-range position on a real list throws from List.get.
        return guests != null ? guests.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getGuest(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuestViewHolder holder;

        // Rows are inflated and their child views looked up only once; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.pelnezo_guest_list_item, null);
            holder = new GuestViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.carNumView = (TextView) convertView.findViewById(R.id.tv_car_num);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.sexView = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.dividerView = (ImageView) convertView.findViewById(R.id.iv_divider);
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.lin_time);
            convertView.setTag(holder);
        } else {
            holder = (GuestViewHolder) convertView.getTag();
        }
        Guest guest = getGuest(position);
        if (guest != null) {
            holder.nameView.setText(guest.getName());
            holder.phoneView.setText(guest.getPhone());
            holder.carNumView.setText(guest.getCarNum());

            // A blank time hides the whole time block. The VISIBLE branch is needed because a
            // recycled row may still carry GONE from an earlier guest.
            if (StringUtil.isBlank(guest.getTime())) {
                holder.timeLayout.setVisibility(View.GONE);
            } else {
                holder.timeLayout.setVisibility(View.VISIBLE);
                holder.timeView.setText(guest.getTime());
            }

            // Sex 1 picks the female icon; 0 and every other value fall back to the male icon.
            switch (guest.getSex()) {
                case 0:
                    holder.sexView.setImageResource(R.drawable.iv_male);
                    break;
                case 1:
                    holder.sexView.setImageResource(R.drawable.iv_female);
                    break;
                default:
                    holder.sexView.setImageResource(R.drawable.iv_male);
            }

            // The divider is hidden only under the last row. For example, with 6 guests position 5
            // gets no divider and positions 0 to 4 each show one.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private static class GuestViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView carNumView;
        TextView timeView;
        ImageView headView;
        ImageView sexView;
        ImageView dividerView;
        LinearLayout timeLayout;
    }
}
