package org.garvovia.fon.fragment;

import android.support.v4.b.aa;
import android.support.v4.b.q;
import android.support.v4.b.v;

/**
 * manage pages.
 */

public abstract class TabPagerAdapter extends aa {
    private String[] mTitle;
    private q[] fragments;
    
    public TabPagerAdapter(v fm, String[] title) {
        super(fm);
        mTitle = title;
        // One cached slot per title; index must lie within 0 to title length minus one.
        fragments = new q[ mTitle.length ];
    }

    @Override
    public q getItem(int index) {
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

    public abstract q getSelectedTab( int index );
}
