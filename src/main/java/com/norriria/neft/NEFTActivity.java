/*
 * Builds a three-page tab screen whose pages come from TabsPagerAdapter2, which is given the
 * isIMPS extra, the mode extra and three localized titles (beneficiaries, add beneficiary,
 * settings). The TabLayout is linked to the ViewPager before the adapter is set. Touch events
 * reach the screen only while HelperFunctions.LogOut() does not return 1.
 */
package com.norriria.neft;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.TabsPagerAdapter2;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class NEFTActivity extends BaseActivity implements ActionBar.TabListener {

	TabsPagerAdapter2 frAdapter;
	Context context;
	Boolean IsIMPS;
	HelperFunctions helperFn;
	String mode = "";

	ViewPager Tab;
	// Tab titles
	private List<String> titleList;

	ActionBar actionBar;

	private TabLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neft);
		tabLayout = findViewById(R.id.neftTabLayout);
		titleList = new ArrayList<>();

		IsIMPS = getIntent().getBooleanExtra("isIMPS", false);
		Log.e("NEFT","in NEFT"+ IsIMPS);
		helperFn = new HelperFunctions(this);

		// This local hides the field of the same name, so the field keeps its empty value and only
		// this local is handed to the adapter.
		String mode = getIntent().getStringExtra("mode");

		Tab = findViewById(R.id.pager2);
		Log.d("NEFT2", "in NEFT2");

		titleList.add(getString(R.string.beneficiaries));
		titleList.add(getString(R.string.add_beneficiary));
		titleList.add(getString(R.string.settings));

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(Tab);

		// The array keeps the order the titles were added in, so beneficiaries is at index 0 and
		// settings at index 2.
		frAdapter = new TabsPagerAdapter2(this,getSupportFragmentManager(), IsIMPS, mode, titleList.toArray(new String[titleList.size()]));

		Tab.setAdapter(frAdapter);

		// Initilization
		helperFn = new HelperFunctions(this);
	}

	/**
	 * The ActionBar tab position is used directly as the pager page index, so both must list pages
	 * in the same order.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.d("NEFT4", "in NEFT4");
		// on tab selected
		// show respected fragment view
		Tab.setCurrentItem(tab.getPosition());
	}
	


	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {


	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.d("NEFT5", "in NEFT5");
		// When LogOut() returns 1 the event is reported as unhandled and super is skipped, so no
		// view on this screen receives the touch.
		if(helperFn.LogOut() == 1){

			return false;
		}else{

			return super.dispatchTouchEvent(ev);
		}
	}
}
