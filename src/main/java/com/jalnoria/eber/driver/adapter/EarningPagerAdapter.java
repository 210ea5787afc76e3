/*
 * Supplies a one-page pager: getCount returns 1, so only position 0 is requested, and getItem
 * builds a new WeeklyEarningFragment for it when the manager holds none.
 */
package com.jalnoria.eber.driver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalnoria.eber.driver.fragment.WeeklyEarningFragment;

/**
 * The earning pages: WeeklyEarningFragment is page 0.
 */
public class EarningPagerAdapter extends FragmentPagerAdapter {

    public EarningPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return new WeeklyEarningFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
