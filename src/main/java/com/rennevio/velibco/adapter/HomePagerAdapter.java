/*
 * Serves a fixed list of fragments as ViewPager pages in list order, taking each page's title from
 * that fragment's arguments.
 */
package com.rennevio.velibco.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference; page count and titles follow whatever the list holds.
     */
    private final List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
        // Every fragment needs an arguments Bundle, since getArguments returns null otherwise; a
        // missing "title" key gives a null title.
        return fragments.get(position).getArguments().getString("title");
    }
}
