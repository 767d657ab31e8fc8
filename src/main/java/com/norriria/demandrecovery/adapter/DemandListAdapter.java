/*
 * Shows demand details as cards from demand_list_layout, with the same date text, two-decimal
 * total and tap handling as the history adapter. It also logs each bound row's process date, other
 * amount and discount at error level. All rows share the one list, account number and product name
 * given to the constructor. A tap hands that whole list plus the tapped index to
 * DemandDetailsActivity.
 */
package com.norriria.demandrecovery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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

/**
 * Has the same rows and click behaviour as DemandHistoryAdapter.
 */
public class DemandListAdapter extends RecyclerView.Adapter<DemandListAdapter.MyViewHolder> {

    List<DemandRecovery.DemandDetails> demandRecoverList;
    /**
     * Source of every row and of the list sent to the details screen; it is assigned, not copied,
     * so the caller's later changes show once the adapter is told to refresh.
     */
    List<DemandRecovery.DemandDetails> demandDetailsList;
    Context mContext;
    String loan;
    String accNo;

    public DemandListAdapter(List<DemandRecovery.DemandDetails> demandDetailsList, Activity activity, String loan, String accNo) {
        mContext = activity;
        this.loan = loan;
        this.accNo = accNo;
        this.demandDetailsList = demandDetailsList;

    }

    @NonNull
    @Override
    public DemandListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.demand_list_layout, viewGroup, false);
        return new DemandListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        String processDate = demandDetailsList.get(i).getProcessDate();

        // The three values are joined with only a leading space, so a date, an other amount of 50
        // and a discount of 5 print run together as one string.
        Log.e("processDate", " "+processDate+demandDetailsList.get(i).getOtherAmt()+
                demandDetailsList.get(i).getDiscount());

        String inputDateStr = demandDetailsList.get(i).getProcessDate();
        Date date = null;
        try {
            // parse reads the text from its start; when it fails, the date view keeps any earlier
            // text and the row still gets its total.
            date = inputFormat.parse(inputDateStr);
            String outputDateStr = outputFormat.format(date);
            myViewHolder.tvDate.setText(outputDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Throws NumberFormatException if the total due's text is not numeric; formatting uses the
        // default locale, so the decimal separator may be a comma.
        myViewHolder.tvDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(demandDetailsList.get(i).getTotalDue()))));

        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DemandDetailsActivity.class);
                intent.putExtra("ACTIVITY","1");
                intent.putExtra("ACCOUNTNUMBER",accNo);
                intent.putExtra("LIST", (Serializable) demandDetailsList);
                // i is the position captured when the row was bound, and it goes out as text, not
                // as an int extra.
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
