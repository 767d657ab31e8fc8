/*
 * Builds the requests screen as tabs over a ViewPager, with one tab for each request type the
 * stored flags enable. The account opening tab needs IsAcopenActive to be "1". The complaint and
 * cheque book tabs also need the isCustomer preference. The titles that pass go to
 * MyRequestpagerAdapter in that fixed order, so a tab's position depends on which flags are set.
 */
package com.norriria.accountopening;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.MyRequestpagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

public class Ac_OpenMyRequestsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    HelperFunctions helperFn;
    private String regUser;
    private TabLayout tabLayout;
    private List<String> titleList;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac__open_my_requests);

        tabLayout = (TabLayout) findViewById(R.id.requestTabLayout);
        titleList = new ArrayList<>();

        // The flags are strings in the impskey preferences. A missing key reads as null, which
        // TextUtils.equals treats as unequal to "1", so that tab is left out.
        SharedPreferences pref =  getApplicationContext().getSharedPreferences("impskey", 0);
        String IsAcopenActive = pref.getString("IsAcopenActive", null);
        String IsComplaintActive = pref.getString("IsComplaintActive", null);
        String IsChequeBookActive = pref.getString("IsChequeBookActive", null);
        boolean isCustomer = getSharedPreferences("IsCustomer", 0).getBoolean("isCustomer", false);



        if (TextUtils.equals(IsAcopenActive, "1")) {
            titleList.add(getString(R.string.tab_account_opening));
        }
        if (TextUtils.equals(IsComplaintActive, "1") && isCustomer) {
            titleList.add(getString(R.string.tab_complaint_request));
        }
        if (TextUtils.equals(IsChequeBookActive, "1") && isCustomer) {
            titleList.add(getString(R.string.tab_cheque_book_issue));
        }


        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.requestPager);
        tabLayout.setupWithViewPager(viewPager);
        MyRequestpagerAdapter adapter = new MyRequestpagerAdapter(this, getSupportFragmentManager(),
                titleList.toArray(new String[titleList.size()]));
        viewPager.setAdapter(adapter);
        // Selecting a tab moves the pager to the page with the same index.
        tabLayout.setOnTabSelectedListener(this);

        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

    }


        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }


        @Override
        public boolean dispatchTouchEvent (MotionEvent event) {
            // While LogOut() returns 1, false is returned and the touch never reaches the tabs or
            // pages.
            int loggedIN = helperFn.LogOut();
            if (loggedIN == 1)
                return false;
            else
                return super.dispatchTouchEvent(event);
        }
}
