package com.norriria.billpayment;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

/**
 * Bill payment tabs (Home's BBPS button): biller categories to add a biller, the registered
 * billers, and the complaints raised on bill payments.
 */
public class BBPS_Tabview_activity extends BaseActivity {
    ViewPager pager;
    HelperFunctions helperFn;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbps_tabview);
        setTitle(R.string.title_bbps);
        helperFn = new HelperFunctions(this);
        tabLayout = (TabLayout) findViewById(R.id.bbpsTabLayout);
        pager = (ViewPager) findViewById(R.id.pager);
        final String[] titles = {getString(R.string.tab_add_biller), getString(R.string.tab_my_billers),
                getString(R.string.tab_complaints)};
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                switch (index) {
                    case 0:
                        return BBPSFragment1.newInstance("", "");
                    case 1:
                        return BBPSFragment2.newInstance("", "");
                    default:
                        return BBPSFragment3.newInstance("", "");
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Home's pay biller and bill complaint ask for the registered billers' and complaints' tabs.
        pager.setCurrentItem(getIntent().getIntExtra("tab", 0));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are swallowed when LogOut() reports 1, as on the other tabbed screens.
        if (helperFn.LogOut() == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }
}
