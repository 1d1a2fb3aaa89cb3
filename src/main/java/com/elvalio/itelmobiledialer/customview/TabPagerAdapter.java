/*
 * Keeps the pager's fragments in a list and serves them by position, growing as fragments are
 * added.
 */
package com.elvalio.itelmobiledialer.customview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pager's pages, in the order they were added.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        // Tells the pager that the count changed, so a page added after setup still shows.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions follow the order of the addFragment calls; a position past the end throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
