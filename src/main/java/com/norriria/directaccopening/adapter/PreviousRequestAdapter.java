/*
 * Shows a list of previous requests in a RecyclerView, one row per map. The constructor keeps the
 * caller's list, and getItemCount sizes the list from it. onCreateViewHolder inflates a row, and
 * its MyViewHolder looks up the row's five text views once. onBindViewHolder copies five string
 * values by key from the map at that position into those views.
 */
package com.norriria.directaccopening.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreviousRequestAdapter extends RecyclerView.Adapter<PreviousRequestAdapter.MyViewHolder> {
    /**
     * This is the same list object the caller passed in, not a copy, so changes the caller makes
     * to it later show up in later binds.
     */
    List<HashMap<String, String>> listPreviousRequest;


    public PreviousRequestAdapter(ArrayList<HashMap<String, String>> listPreviousRequest) {
        this.listPreviousRequest = listPreviousRequest;
    }

    @Override
    public PreviousRequestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.previous_request_layout, parent, false);
        return new PreviousRequestAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PreviousRequestAdapter.MyViewHolder holder, int position) {
        HashMap<String, String> atmData = (HashMap<String, String>) listPreviousRequest.get(position);
        // The keys must match the map entries exactly, and a key missing from the map gives null
        // from get.
        holder.account_number.setText(atmData.get("custAccNo"));
        holder.status.setText(atmData.get("status"));
        holder.date.setText(atmData.get("date"));
        holder.remarks.setText(atmData.get("remark"));
        holder.cardNumber.setText(atmData.get("cardNo"));
    }

    @Override
    public int getItemCount() {
        return listPreviousRequest.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView account_number, cardNumber, date, status, remarks;


        public MyViewHolder(View itemView) {
            super(itemView);
            account_number = (TextView) itemView.findViewById(R.id.account_number);
            cardNumber = (TextView) itemView.findViewById(R.id.card_number);
            status = (TextView) itemView.findViewById(R.id.status);
            date = (TextView) itemView.findViewById(R.id.date);
            remarks = (TextView) itemView.findViewById(R.id.remarks);

        }
    }
}
