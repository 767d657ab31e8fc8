/*
 * Shows details for the account number passed in the "acNo" extra as tabbed pages backed by
 * DetailsPagerAdapter, opening on the page at index 1. Tab taps move the pager through
 * onTabSelected. On API level 23 and above, onCreate asks for write access to external storage
 * when it is not granted, and onRequestPermissionsResult closes the screen if the user refuses.
 * Touches are not delivered to the views while helperFn.LogOut() returns 1.
 */
package com.norriria.accountopening;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.adapters.DetailsPagerAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

/**
 * This activity is related to the Account Details and Transaction Details. This activity is linked with
 * Tabs, which  shows Account details and Transaction details in 2 different Tabs.
 **/
public class AccountAndTransactionDetailsTabbedActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    String acno;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Ties the permission request in onCreate to its answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;
    HelperFunctions helperFn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_transcation_details_tabbed);

        helperFn = new HelperFunctions(this);
        //Tab views
        tabLayout = findViewById(R.id.actrdetailstabLayout);
        viewPager = findViewById(R.id.actrdetailspager);
        tabLayout.setupWithViewPager(viewPager);

        //Setting Account no received from intent
        acno = getIntent().getStringExtra("acNo");

        DetailsPagerAdapter adapter = new DetailsPagerAdapter
                (this, getSupportFragmentManager(), acno);
        viewPager.setAdapter(adapter);
        // Index 1 is the second page. Which content it holds is decided by DetailsPagerAdapter.
        viewPager.setCurrentItem(1); //to show this screen n the center tab
        tabLayout.setOnTabSelectedListener(this);

		/* Requests write permission from the user on
           MarshMallow and above
		 */

        Log.e("downloadCert", "Permission is granted");
        // A value above 22 means API level 23 or later, where storage permission has to be
        // requested at runtime.
        if (Build.VERSION.SDK_INT > 22) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("downloadCert", "Permission is granted");

            } else {
                Log.e("", "Permission is granted");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }
        }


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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // refusal, so the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unhandled, so no view on this screen receives it.
        if(helperFn.LogOut()==1){
            return false;
        }else
            return super.dispatchTouchEvent(ev);
    }
}
