/*
 * Turns a list of MessageTab entries into one MessageListFragment page per tab, built from the
 * tab's type and sysCode and titled with its name. It also remembers whichever page the pager last
 * made primary, so callers can reach the visible list.
 */
package com.pelnezo.ivms8700.messages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelnezo.ivms8700.messages.bean.MessageTab;

import java.util.ArrayList;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<MessageTab> tabs;
    private MessageListFragment currentFragment;

    public MessagePagerAdapter(FragmentManager fm, ArrayList<MessageTab> tabs) {
        super(fm);
        // A null tabs list leaves the field null, which getCount reports as zero pages.
        if (tabs != null) {
            this.tabs = tabs;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return MessageListFragment.newInstance(tabs.get(position).getType(), tabs.get(position).getSysCode());
    }

    @Override
    public int getCount() {
        return tabs == null ? 0 : tabs.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page object must be a MessageListFragment for this cast. getCurrentFragment
        // returns null until the pager first sets a primary item.
        currentFragment = (MessageListFragment) object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }

    public MessageListFragment getCurrentFragment() {
        return currentFragment;
    }
}
