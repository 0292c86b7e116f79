/*
 * Lazily creates one fragment per tab title through the subclass's getSelectedTab and caches it in
 * an array of the same length, so the count always equals the number of titles.
 */
package org.garvovia.fon.fragment;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * manage pages.
 */

public abstract class TabPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Fragment[] fragments;
    
    public TabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        fragments = new Fragment[ titles.length ];
    }

    @Override
    public Fragment getItem(int index) {
        // A slot is filled on first request and reused afterwards; getSelectedTab is called again
        // only if it returned null.
        if( fragments[index] == null ) {
            fragments[index] = getSelectedTab( index );
        }
        return fragments[index];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public abstract Fragment getSelectedTab( int index );
}
