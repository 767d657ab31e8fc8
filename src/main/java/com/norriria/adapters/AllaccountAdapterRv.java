/*
 * Supplies a RecyclerView with exactly five rows of the listview_allaccounts layout.
 * onBindViewHolder writes nothing into them, so each row shows the layout as inflated, and the
 * view holder keeps no view references.
 */
package com.norriria.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

public class AllaccountAdapterRv extends RecyclerView.Adapter<AllaccountAdapterRv.AccountsViewHolder> {

    @Override
    public AccountsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_allaccounts, viewGroup, false);
        AccountsViewHolder vh = new AccountsViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(AccountsViewHolder accountsViewModel, int i) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed at five, regardless of any data.
        return 5;
    }

    public static class AccountsViewHolder extends RecyclerView.ViewHolder {

        public AccountsViewHolder(View itemView) {
            super(itemView);
        }


    }

}
