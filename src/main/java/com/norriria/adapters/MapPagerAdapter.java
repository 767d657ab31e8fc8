/*
 * Builds the two tabs of a location screen: a map at position 0 and a list at position 1, with tab
 * titles passed in by the caller. Both fragments get the same arguments, which are the location
 * response and the current latitude and longitude strings.
 */
package com.norriria.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.locator.MapFragment;
import com.norriria.locator.MapListFragment;

public class MapPagerAdapter extends FragmentStatePagerAdapter {
    private  String tabTitles[] ;
    Context mContext;
    String responseLocation,curLati,curLongi;

    public MapPagerAdapter(FragmentManager fm, Context mContext,String tabTitles[],
                           String responseLocation, String curLati, String curLongi) {
        super(fm);
        this.responseLocation=responseLocation;
        this.curLati=curLati;
        this.curLongi=curLongi;
        this.mContext=mContext;
        // The caller's array is kept as given, and its length sets the page count.
        this.tabTitles=tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // When the location response is null or empty, no keys are set. Both fragments then
        // receive an empty Bundle, with no coordinates either.
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(responseLocation)) {
            bundle.putString("args", responseLocation);
            bundle.putString("curLati", curLati);
            bundle.putString("curLongi", curLongi);
        }
        switch (position) {
            case 0:
                MapFragment tab1 = new MapFragment();
                tab1.setArguments(bundle);
                return tab1;
            case 1:
                MapListFragment tab2 = new MapListFragment();
                tab2.setArguments(bundle);
                return tab2;
            // Only positions 0 and 1 have a fragment; any other position returns null.
            default:
                return null;
        }
    }

    // This determines the title for each tab
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
