/*
 * Shows accounts as single-choice rows, each a radio button and a user name. The adapter keeps the
 * caller's list itself, not a copy. The selection is stored as a checked flag on each account
 * object, and getView only reflects that flag. To move the selection and redraw the rows, call
 * setCheckedPosition.
 */
package com.pelnezo.ivms8700.ezviz;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.ezviz.bean.EzvizAccountInfo;
import com.pelnezo.ivms8700.util.Logger2;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    private final String TAG = AccountListAdapter.class.getSimpleName();
    private Activity activity;
    /**
     * Held by reference from the constructor. It may be null, in which case the list shows no
     * rows.
     */
    private List<EzvizAccountInfo> accounts;

    @Override
    public Object getItem(int i) {
        return getAccount(i);
    }

    public AccountListAdapter(Activity activity, List<EzvizAccountInfo> accountList) {
        this.activity = activity;
        this.accounts = accountList;
    }

    @Override
    public int getCount() {
        return this.accounts != null ? this.accounts.size() : 0;
    }

    /**
     * Returns null only when there is no list. With a list, an out-of-range position throws from
     * List.get.
     */
    public EzvizAccountInfo getAccount(int position) {
        return this.accounts != null ? this.accounts.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Marks exactly one account as checked and clears all others, then calls notifyDataSetChanged
     * so the visible rows rebind. Example: with three accounts, position 1 leaves the flags false,
     * true, false. A negative or too-large position, or a null list, is logged and leaves every
     * flag unchanged.
     */
    public void setCheckedPosition(int position) {
        if (position < 0 || accounts == null || position >= accounts.size()) {
            Logger2.debug(TAG, "updateCheckState:position illegal!");
            return;
        }

        for (int i = 0; i < accounts.size(); ++i) {
            if (position == i) {
                accounts.get(i).setChecked(true);
            } else {
                accounts.get(i).setChecked(false);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AccountViewHolder accountViewHolder;
        // Inflates a row only when no recycled view is given. The holder stored as the view's tag
        // saves repeated findViewById calls when a row is reused.
        if (null == view) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.pelnezo_ezviz_account_list_item, null);

            accountViewHolder = new AccountViewHolder();
            accountViewHolder.radioButton = (RadioButton) view.findViewById(R.id.radio_btn);
            accountViewHolder.nameText = (TextView) view.findViewById(R.id.txt_name);
            view.setTag(accountViewHolder);
        } else {
            accountViewHolder = (AccountViewHolder) view.getTag();
        }

        EzvizAccountInfo account = getAccount(i);

        if (account != null) {
            accountViewHolder.radioButton.setChecked(account.isChecked());
            accountViewHolder.nameText.setText(account.getUserName());
        }

        return view;
    }

    private static class AccountViewHolder {
        RadioButton radioButton;
        TextView nameText;
    }
}
