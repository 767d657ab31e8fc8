/*
 * Shows two tabs, titled from string resources as beneficiaries and add beneficiary, over a
 * ViewPager whose pages come from MaximusAdapter. The intent's "mode" and "isIMPS" extras are
 * handed to the adapter.
 */
package com.norriria.maximus;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.MaximusAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class MaximusActivity  extends BaseActivity implements ActionBar.TabListener {

    MaximusAdapter frAdapter;
    ActionBar actionBar;
    ViewPager maximus_pager;
    HelperFunctions helperFn;
    Boolean IsIMPS;
    private TabLayout tabLayout;
    private List<String> titleList;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maximus);
        helperFn = new HelperFunctions(this);
        String mode = getIntent().getStringExtra("mode");
        IsIMPS = getIntent().getBooleanExtra("isIMPS", false);

        titleList = new ArrayList<String>();
        tabLayout = findViewById(R.id.maximusTabLayout);
        maximus_pager= findViewById(R.id.maximus_pager);
        titleList.add(getString(R.string.beneficiaries));
        titleList.add(getString(R.string.add_beneficiary));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // TabLayout tracks adapter changes on the linked pager, so setting the adapter after this
        // call still fills the tabs.
        tabLayout.setupWithViewPager(maximus_pager);
        // The titles keep their insertion order, so index 0 is beneficiaries and index 1 is add
        // beneficiary.
        frAdapter = new MaximusAdapter(this,getSupportFragmentManager(),IsIMPS,mode,titleList.toArray(new String[titleList.size()]));
        maximus_pager.setAdapter(frAdapter);


    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the selected ActionBar tab's index. The unselected and reselected
        // callbacks do nothing.
        maximus_pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1, the event is not passed to super, so no view in this screen
        // receives the touch.
        if(helperFn.LogOut()==1){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
