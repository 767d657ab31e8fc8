/*
 * Feeds a view pager three fixed pages, passing both the IsIMPS flag and the mode string to the
 * fragments at index 0 and 1, while index 2 gets a settings fragment with no arguments; titles
 * come from the caller's array.
 */
package com.norriria.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norriria.neft.NEFTAddBeneficiary;
import com.norriria.neft.NEFTBeneiciaryList;
import com.norriria.neft.NEFTSettings;

public class TabsPagerAdapter2 extends FragmentPagerAdapter {

	private Context mContext;
	Boolean IsIMPS ;
	String mode ;
	private String tabTitles[];

	public TabsPagerAdapter2(Context context, FragmentManager fm, Boolean  IsIMPS, String mode, String[] tabTitles) {
		super(fm);
		mContext = context ;
		this.IsIMPS = IsIMPS ;
		this.mode = mode ;
		this.tabTitles = tabTitles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return NEFTBeneiciaryList.newInstance(IsIMPS,mode);
		case 1:
			return NEFTAddBeneficiary.newInstance(IsIMPS,mode);
		case 2:
			return new NEFTSettings();
		}

		// Reached only for an index outside 0 to 2, which getCount never exposes.
		return null;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 3;
	}

}
