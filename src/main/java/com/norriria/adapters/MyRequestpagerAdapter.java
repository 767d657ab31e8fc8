/*
 * Picks request-history fragments by tab title rather than by position. Each title is compared
 * with two string resources, and a title that matches neither gets the complaint request fragment.
 * Tab count and order come from the caller's title array.
 */
package com.norriria.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norriria.accountopening.AccountOpeningRequestFragment;
import com.norriria.accountopening.ChequeBookRequestFragment;
import com.norriria.accountopening.ComplaintRequestFragment;
import com.talreria.mybank.bankpassbook.R;

public class MyRequestpagerAdapter extends FragmentStatePagerAdapter {

    private String tabTitles[];
    private Context mContext;

    public MyRequestpagerAdapter(Context context, FragmentManager fm, String[] tabTitles) {
        super(fm);
        mContext = context;
        this.tabTitles = tabTitles;
    }

    // This determines the title for each tab
    @Override
    public CharSequence getPageTitle(int position) {

        return tabTitles[position];
    }

    // This determines the fragment for each tab
    @Override
    public Fragment getItem(int position) {
        // Example: titles {cheque book, account opening} give ChequeBookRequestFragment at 0 and
        // AccountOpeningRequestFragment at 1, since only the text decides.
        String tab=getPageTitle(position).toString();


        if(TextUtils.equals(tab,mContext.getResources().getString(R.string.tab_account_opening))){
            AccountOpeningRequestFragment tab1 = new AccountOpeningRequestFragment();
            return tab1;
        }

        else if(TextUtils.equals(tab,mContext.getResources().getString(R.string.tab_cheque_book_issue))){
            ChequeBookRequestFragment tab2 = new ChequeBookRequestFragment();
            return tab2;
        }

        else {
            // Fallback for every title that matches neither resource, including a misspelled one.
            ComplaintRequestFragment tab3 = new ComplaintRequestFragment();
            return tab3;
        }


    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
