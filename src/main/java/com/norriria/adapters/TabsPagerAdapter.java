/*
 * Feeds a view pager three fixed pages: getItem builds a new fragment for each index, handing the
 * mode string to the first two, and getPageTitle reads the labels from the array the caller
 * supplies.
 */
package com.norriria.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norriria.imps.IMPSAddBeneficiary;
import com.norriria.imps.IMPSBeneiciaryList;
import com.norriria.imps.IMPSSettings;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	String mode ;
	private Context mContext;
	private String tabTitles[];

	public TabsPagerAdapter(Context context, FragmentManager fm, String  mode, String[] tabTitles) {
		super(fm);
		this.mode = mode ;
		mContext = context ;
		this.tabTitles = tabTitles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexes the caller's array directly, so it must hold at least three titles to match
		// getCount.
		return tabTitles[position];
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return IMPSBeneiciaryList.newInstance(mode);
		case 1:
			return IMPSAddBeneficiary.newInstance(mode);
		case 2:
			return new IMPSSettings();
		}

		return null;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 3;
	}

}
