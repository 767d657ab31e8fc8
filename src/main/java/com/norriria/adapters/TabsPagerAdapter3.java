/*
 * Feeds a view pager three fixed pages whose fragments take no arguments, so every instance of
 * this adapter shows the same content and differs only in the tab titles passed in.
 */
package com.norriria.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norriria.sarvatra.IMPSNEWAddBeneficiary;
import com.norriria.sarvatra.IMPSNEWBeneiciaryList;
import com.norriria.sarvatra.IMPSNEWSettings;

public class TabsPagerAdapter3 extends FragmentPagerAdapter {

	private Context mContext;
	private String tabTitles[];

	public TabsPagerAdapter3(Context context, FragmentManager fm, String[] tabTitles) {
		super(fm);
		mContext = context ;
		this.tabTitles =tabTitles ;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Throws if the array has fewer than three entries, since getCount always reports three
		// pages.
		return tabTitles[position];
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new IMPSNEWBeneiciaryList();
		case 1:
			return new IMPSNEWAddBeneficiary();
		case 2:
			return new IMPSNEWSettings();
		}

		return null;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 3;
	}
}
