package org.garvovia.fon.fragment;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * manage pages.
 */

public abstract class TabPagerAdapter extends FragmentPagerAdapter {
    private String[] mTitle;
    private Fragment[] fragments;
    
    public TabPagerAdapter(FragmentManager fm, String[] title) {
        super(fm);
        mTitle = title;
        // One cached slot per title; index must lie within 0 to title length minus one.
        fragments = new Fragment[ mTitle.length ];
    }

    @Override
    public Fragment getItem(int index) {
        // Each page is built once by getSelectedTab and reused afterwards.
        if( fragments[index] == null ) {
            fragments[index] = getSelectedTab( index );
        }
        return fragments[index];
    }

    @Override
    public int getCount() {
        return mTitle.length;
    }

    public abstract Fragment getSelectedTab( int index );
}
