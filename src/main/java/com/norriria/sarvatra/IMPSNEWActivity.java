/*
 * Shows a three-tab screen in which a ViewPager, filled by TabsPagerAdapter3, is linked to a
 * TabLayout. The tab titles are beneficiaries, add beneficiary and settings. While
 * helperFn.LogOut() returns 1, the screen ignores every touch.
 */
package com.norriria.sarvatra;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.TabsPagerAdapter3;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class IMPSNEWActivity extends BaseActivity implements ActionBar.TabListener {
	
	ViewPager Tab;
	TabsPagerAdapter3 frAdapter;
	ActionBar actionBar;
	
	private TabLayout tabLayout;
	
	private List<String> titleList;
	HelperFunctions helperFn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imps);
		titleList =new ArrayList<String>();
		helperFn=new HelperFunctions(this);
		Tab=(ViewPager)findViewById(R.id.pager);
		tabLayout=(TabLayout)findViewById(R.id.impsnewsTabLayout);
		// The order of titles sets the tab positions handed to the adapter: beneficiaries is 0,
		// add beneficiary is 1 and settings is 2.
		titleList.add(getString(R.string.beneficiaries));
		titleList.add(getString(R.string.add_beneficiary));
		titleList.add(getString(R.string.settings));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		
		tabLayout.setupWithViewPager(Tab);
		frAdapter=new TabsPagerAdapter3(this,getSupportFragmentManager(),titleList.toArray(new String[titleList.size()]));
		
		
		Tab.setAdapter(frAdapter);
			
 
       
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The position of an action bar tab is used directly as the pager page index.
		Tab.setCurrentItem(tab.getPosition());
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
			
			// When LogOut() reports 1, the event is returned as unhandled and never reaches any
			// view.
			if(helperFn.LogOut()==1)
			{
				
				return false;
			}
			return super.dispatchTouchEvent(event);
		}
	

}
