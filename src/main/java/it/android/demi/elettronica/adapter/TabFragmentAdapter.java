/*
 * Backs a pager whose tabs hold fragments that are already built, each kept with its tag and title
 * in one list. addTab appends an entry and notifies the pager. getItem hands back the stored
 * fragment, indexOfTag finds a position by tag, and reverse flips the order in place.
 */
package it.android.demi.elettronica.adapter;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {
    private static final class TabEntry {
        private final Fragment fragment;
        private final String tag;
        private final String title;

        TabEntry(String tag, String title, Fragment fragment) {
            this.tag = tag;
            this.title = title;
            this.fragment = fragment;
        }

        Fragment getFragment() {
            return this.fragment;
        }

        String getTag() {
            return this.tag;
        }

        String getTitle() {
            return this.title;
        }
    }

    private final ArrayList tabs = new ArrayList();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((TabEntry) this.tabs.get(position)).getTitle().toUpperCase(Locale.getDefault());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance instead of creating a new one.
        return ((TabEntry) this.tabs.get(position)).getFragment();
    }

    public void addTab(String tag, String title, Fragment fragment) {
        this.tabs.add(new TabEntry(tag, title, fragment));
        notifyDataSetChanged();
    }

    public int indexOfTag(String tag) {
        Iterator it = this.tabs.iterator();
        while (it.hasNext()) {
            TabEntry entry = (TabEntry) it.next();
            // Returns the first tab whose tag matches, or -1 if none does. With tabs "a","b",
            // looking up "b" gives 1. A null argument never matches, but a stored null tag throws
            // here.
            if (entry.tag.equals(tag)) {
                return this.tabs.indexOf(entry);
            }
        }
        return -1;
    }

    public CharSequence getTagAt(int position) {
        return ((TabEntry) this.tabs.get(position)).getTag();
    }

    public void reverse() {
        // Notifying after the reverse makes the pager re-query count, items and titles in the new
        // order.
        Collections.reverse(this.tabs);
        notifyDataSetChanged();
    }
}
