/*
 * Supplies the two pages of the Maximus beneficiary screen. Every page is built through a
 * newInstance method that stores IsIMPS and mode in its arguments. The add page then forwards
 * those values to the IFSC entry screen.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norriria.maximus.MaximusAddBeneficiaryByIFSCActivity;
import com.norriria.maximus.MaximusBeneficiaryList;
import com.talreria.mybank.bankpassbook.R;

/**
 * Two fixed tabs for the Maximus screens: beneficiary list, then add beneficiary. Both pages get
 * IsIMPS and mode.
 */
public class MaximusAdapter extends FragmentPagerAdapter {

	private Context mContext;
	Boolean IsIMPS;
	String mode;
	/**
	 * Must hold at least two titles, since getPageTitle indexes it by page position 0 or 1.
	 */
	private String tabTitles[];

	public MaximusAdapter(Context context, FragmentManager fm, Boolean IsIMPS, String mode, String[] tabTitles) {
		super(fm);
		mContext = context;
		this.IsIMPS = IsIMPS;
		this.mode = mode;
		this.tabTitles = tabTitles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}

	@Override
	public Fragment getItem(int index) {
		// Any index other than 0 or 1 gives null, but getCount limits the pager to those two.
		switch (index) {
		case 0:
			return MaximusBeneficiaryList.newInstance(IsIMPS, mode);
		case 1:
			return AddBeneficiaryPage.newInstance(IsIMPS, mode);
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * The add tab: Maximus adds only by IFSC, so the MMID choice is hidden.
	 */
	public static class AddBeneficiaryPage extends Fragment {

		/**
		 * The values go into arguments so they survive the fragment being re-created.
		 */
		static AddBeneficiaryPage newInstance(Boolean IsIMPS, String mode) {
			AddBeneficiaryPage fragment = new AddBeneficiaryPage();
			Bundle bundle = new Bundle(2);
			// putBoolean unboxes IsIMPS, so it must not be null.
			bundle.putBoolean("isIMPS", IsIMPS);
			bundle.putString("mode", mode);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.add_beneficiary_tab, container, false);
			// With the MMID button gone, IFSC is the only way to add a beneficiary here.
			v.findViewById(R.id.btn_add_by_mmid).setVisibility(View.GONE);
			v.findViewById(R.id.btn_add_by_ifsc).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), MaximusAddBeneficiaryByIFSCActivity.class);
					// Mode and IMPS flag are read back from the arguments at click time and passed
					// to the IFSC screen.
					intent.putExtra("mode", getArguments().getString("mode"));
					intent.putExtra("isIMPS", getArguments().getBoolean("isIMPS"));
					startActivity(intent);
				}
			});
			return v;
		}
	}
}
