/*
 * Shows a three-page swipeable screen whose tabs are titled with the beneficiaries,
 * add-beneficiary and settings strings, and hands the "mode" extra from the launching intent to
 * the page adapter. onCreate binds the TabLayout to the ViewPager before it sets the adapter, so
 * the tabs are filled once setAdapter runs. Touches are dropped whenever the helper's LogOut check
 * returns 1.
 */
package com.norriria.imps;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.TabsPagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class IMPSActivity extends BaseActivity implements ActionBar.TabListener {
	ViewPager Tab;
	TabsPagerAdapter frAdapter ;
	ActionBar actionBar ;
	HelperFunctions helperFn;
	private TabLayout tabLayout;
	private List<String> titleList;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imps);
		String mode=getIntent().getStringExtra("mode");
		helperFn=new HelperFunctions(this);
		tabLayout = (TabLayout) findViewById(R.id.impsnewsTabLayout);
		titleList=new ArrayList<>();
		Tab = (ViewPager)findViewById(R.id.pager);
		titleList.add(getString(R.string.beneficiaries));
		titleList.add(getString(R.string.add_beneficiary));
		titleList.add(getString(R.string.settings));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setupWithViewPager(Tab);
		// The order of titleList sets the tab order, and the list becomes a three-element array
		// for the adapter.
		frAdapter = new TabsPagerAdapter(IMPSActivity.this,getSupportFragmentManager(),mode,titleList.toArray(new String[titleList.size()]));
		Tab.setAdapter(frAdapter);
	}
	/**
	 * The action-bar tab position is used directly as the pager page index.
	 */
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// show the page of the selected tab
		Tab.setCurrentItem(tab.getPosition());
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When LogOut() returns 1, the event is reported as unhandled and never reaches any view,
		// so the whole screen ignores input.
		if (helperFn.LogOut() == 1)
			return false;
		return super.dispatchTouchEvent(ev);
	}
}
