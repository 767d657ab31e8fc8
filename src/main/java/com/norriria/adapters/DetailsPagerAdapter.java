/*
 * Supplies the two tabs of an account pager: account details at position 0 and transaction details
 * at position 1. Their titles come from string resources in the same order. Each fragment is
 * created on request and receives the account number under the "args" key.
 */
package com.norriria.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.accountopening.AccountDetailsFragment;
import com.norriria.accountopening.TransactionDetailsFragment;
import com.talreria.mybank.bankpassbook.R;

public class DetailsPagerAdapter extends FragmentStatePagerAdapter {
    private String tabTitles[];
    private Context mContext;
    private String acNo;

    public DetailsPagerAdapter(Context context, FragmentManager fm, String acNo) {
        super(fm);
        mContext = context;
        this.acNo = acNo;
        tabTitles= new String[]{context.getString(R.string.acc_details),context.getString(R.string.trans_details)};
    }

    // This determines the fragment for each tab
    @Override
    public Fragment getItem(int position) {
        // A fresh Bundle is built on each call. A null or empty account number is stored as "", so
        // both fragments always find the key.
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(acNo)) {
            bundle.putString("args", acNo);
        }else {
            bundle.putString("args", "");
        }
        switch (position) {
            case 0:
                AccountDetailsFragment tab1 = new AccountDetailsFragment();
                tab1.setArguments(bundle);
                return tab1;
            case 1:
                TransactionDetailsFragment tab2 = new TransactionDetailsFragment();
                tab2.setArguments(bundle);
                return tab2;
            // getCount is fixed at two titles, so only positions 0 and 1 are requested.
            default:
                return null;
        }
    }

    // This determines the title for each tab
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
