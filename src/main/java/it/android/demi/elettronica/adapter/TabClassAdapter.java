/*
 * Backs a pager whose tabs are described by fragment class and arguments. addTab appends a TabInfo
 * and notifies the pager. getItem instantiates the fragment from the class name and Bundle when
 * asked. The title, tag and tab-name getters read the same list by position, and reverse flips its
 * order in place.
 */
package it.android.demi.elettronica.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TabClassAdapter extends FragmentPagerAdapter {
    private final Context context;
    /**
     * Raw list holding only TabInfo entries; each read casts back to TabInfo.
     */
    private final ArrayList tabs = new ArrayList();

    final static class TabInfo {
        private final Class clazz;
        private final Bundle args;
        private final String tag;
        private final String title;

        TabInfo(String tag, String title, Class clazz, Bundle args) {
            this.tag = tag;
            this.title = title;
            this.clazz = clazz;
            this.args = args;
        }

        public Bundle getArgs() {
            return this.args;
        }

        public String getTag() {
            return this.tag;
        }

        public String getTitle() {
            return this.title;
        }
    }

    public TabClassAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        context = activity;
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-cased in the default locale, so a title "Calc" shows as "CALC".
        return ((TabInfo) this.tabs.get(position)).getTitle().toUpperCase(Locale.getDefault());
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = (TabInfo) this.tabs.get(position);
        // FragmentPagerAdapter keeps created fragments under an id derived from getItemId, which
        // defaults to the position. It calls getItem only for positions that have no fragment yet.
        return Fragment.instantiate(this.context, info.clazz.getName(), info.args);
    }

    public void addTab(String tag, String title, Class clazz, Bundle args) {
        this.tabs.add(new TabInfo(tag, title, clazz, args));
        notifyDataSetChanged();
    }

    public CharSequence getTagAt(int position) {
        return ((TabInfo) this.tabs.get(position)).getTag();
    }

    public String getTabName(int position) {
        // Needs a non-null args Bundle for that tab; returns null when the Bundle has no tab_name.
        return ((TabInfo) this.tabs.get(position)).getArgs().getString("tab_name");
    }

    public void reverse() {
        Collections.reverse(this.tabs);
        notifyDataSetChanged();
    }
}
