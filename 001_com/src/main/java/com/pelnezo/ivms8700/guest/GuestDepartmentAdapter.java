/*
 * Lists departments with a radio button each, for a single choice. The caller's list is stored as
 * given. setCheckedPosition writes the checked flag into those beans and refreshes, getView reads
 * the flag back, and getCheckedDepartment scans for it. The selection therefore lives in the data,
 * not in the views.
 */
package com.pelnezo.ivms8700.guest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.guest.bean.GuestIdentifyDepartmentInfo;
import com.pelnezo.ivms8700.util.Logger2;

import java.util.List;

public class GuestDepartmentAdapter extends BaseAdapter {

    private final String logTag = GuestDepartmentAdapter.class.getSimpleName();
    private List<GuestIdentifyDepartmentInfo> departments;
    private Activity activity;
    /**
     * When true, each row shows the person name followed by the department name in brackets.
     */
    private boolean showPersonName;

    public GuestDepartmentAdapter(Activity activity, List<GuestIdentifyDepartmentInfo> departments, boolean isRealName) {
        this.activity = activity;
        this.departments = departments;
        this.showPersonName = isRealName;
    }


    @Override
    public int getCount() {
        return departments != null ? departments.size() : 0;
    }

    public GuestIdentifyDepartmentInfo getDepartment(int position) {
        return departments != null ? departments.get(position) : null;
    }

    /**
     * Returns the first item whose flag is set, or null when none is checked or the list is null.
     */
    public GuestIdentifyDepartmentInfo getCheckedDepartment() {
        if (departments != null) {
            for (int i = 0; i < departments.size(); i++) {
                if (true == departments.get(i).isChecked()) {
                    return departments.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getDepartment(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckedPosition(int checkedPos) {
        // Negative, too-large or list-less positions are logged and ignored, leaving the current
        // selection unchanged.
        if (checkedPos < 0 || departments == null || checkedPos >= departments.size()) {
            Logger2.debug(logTag, "updateCheckState:position illegal!");
            return;
        }

        // Every item is rewritten so exactly one is checked. For example, checking 2 in a list of
        // 4 clears items 0, 1 and 3, even if several were set before.
        for (int i = 0; i < departments.size(); i++) {
            if (checkedPos == i) {
                departments.get(i).setChecked(true);
            } else {
                departments.get(i).setChecked(false);
            }
        }
        // Redraws the list so the radio buttons match the new flags.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.pelnezo_guest_dialog_list_item, null);
            holder = new DepartmentViewHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_btn);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(holder);
        } else {
            holder = (DepartmentViewHolder) convertView.getTag();
        }

        GuestIdentifyDepartmentInfo department = getDepartment(position);
        if (department != null) {
            // The state is set on every bind, because a recycled row could still show another
            // item's check state.
            holder.radioButton.setChecked(department.isChecked());


            String showPerson;
            if (showPersonName) {
                // A person name A and a department name B give the text A(B).
                showPerson = department.getmPersonName() + "(" + department.getmName() + ")";
            } else {
                showPerson = department.getmName();
            }
            holder.nameView.setText(showPerson);
        }
        return convertView;
    }

    private static class DepartmentViewHolder {
        RadioButton radioButton;
        TextView nameView;
    }
}
