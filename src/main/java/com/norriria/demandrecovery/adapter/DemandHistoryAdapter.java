/*
 * Binds a list of demand details to cards. Each card shows the process date, turned from
 * month/day/year text into day, short month name and year, and the total due with two decimals.
 * Tapping a card starts DemandDetailsActivity with the whole list, the tapped index as text, the
 * account number, the product name and an ACTIVITY value of "1". The list, account number and
 * product name are fixed at construction and shared by every row.
 */
package com.norriria.demandrecovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.DemandDetailsActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DemandHistoryAdapter extends RecyclerView.Adapter<DemandHistoryAdapter.MyViewHolder> {

    List<DemandRecovery.DemandDetails> demandDetailsList;
    Context mContext;
    String loan;
    String accNo;

    /**
     * The activity is kept as the context that later starts the details screen, so the intent
     * needs no new-task flag.
     */
    public DemandHistoryAdapter(List<DemandRecovery.DemandDetails> demandDetailsList, Activity activity, String loan,String accNo) {
        mContext = activity;
        this.loan = loan;
        this.accNo = accNo;
        this.demandDetailsList = demandDetailsList;
    }

    @NonNull
    @Override
    public DemandHistoryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.demand_processing_historylist_layout, viewGroup, false);
        return new DemandHistoryAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        // Both formats use the default locale, so the month name in the output follows the device
        // language.
        DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        String inputDateStr = demandDetailsList.get(i).getProcessDate();
        Date date = null;
        try {
            date = inputFormat.parse(inputDateStr);
            String outputDateStr = outputFormat.format(date);
            myViewHolder.tvDate.setText(outputDateStr);
        } catch (ParseException e) {
            // When the text doesn't parse, the date view is left unset and keeps whatever text a
            // recycled holder already showed.
            e.printStackTrace();
        }
        // The total due goes through its string form and back to a double, so any value whose text
        // is not a number throws NumberFormatException; 1234.5 shows as 1234.50.
        myViewHolder.tvDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(demandDetailsList.get(i).getTotalDue()))));

        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,DemandDetailsActivity.class);
                intent.putExtra("ACTIVITY","1");
                intent.putExtra("ACCOUNTNUMBER",accNo);
                // The list itself is cast, so its runtime class must implement Serializable, as
                // ArrayList does, or the cast throws.
                intent.putExtra("LIST", (Serializable) demandDetailsList);
                intent.putExtra("POSITION",String.valueOf(i));
                intent.putExtra("PRODUCT_NAME",loan);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return demandDetailsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvDemand;
        CardView cardView;

        public MyViewHolder(@NonNull View view) {
            super(view);

            cardView = view.findViewById(R.id.cardview);
            tvDate = view.findViewById(R.id.tvdate);
            tvDemand = view.findViewById(R.id.tvDemand);
        }
    }
}
