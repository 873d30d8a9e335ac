/*
 * Feeds a ViewPager with fragments and tab titles kept in two parallel lists, and setData replaces
 * both and tells the pager. The page count follows the fragments alone, so titles must hold at
 * least as many entries.
 */
package com.quareto.sociax.t4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments with a title for each tab. The pages are the fragments given to setData; a
 * title list longer than the fragment list (the tourist feed) only names the pages that exist.
 */
public class AdapterTabsPage extends FragmentPagerAdapter {

    private List<String> titles = new ArrayList<>();
    private List<? extends Fragment> fragments = new ArrayList<>();

    public AdapterTabsPage(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's lists themselves rather than copies, so later changes to them reach the
     * pager only after another notify.
     */
    public void setData(List<String> titles, List<? extends Fragment> fragments) {
        this.titles = titles;
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes by position, so with fewer titles than fragments this throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}
