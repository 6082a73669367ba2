/*
 * Keeps fragments in a list in the order add is called; getItem returns the one at that index and
 * getCount the list size.
 */
package com.jieli.smartbox.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑页面适配器: the pages in the order they are added.
 */
public class AlbumPageAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public AlbumPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void add(Fragment fragment) {
        fragments.add(fragment);
        // Tells the pager the count changed so it asks for the new page; positions beyond the list
        // make getItem throw IndexOutOfBoundsException.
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
}
