/*
 * For each product in the list, binds its name and picks one of its demands by matching the month
 * field against the leading part of each process date, then shows that demand's total due. A tap
 * starts DemandDetailsActivity with ACTIVITY "0", the product's account number and name, its full
 * demand list and the picked index. The month field is read at bind time, so a new value shows
 * only on rows bound afterwards.
 */
package com.norriria.demandrecovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.demandrecovery.DemandDetailsActivity;
import com.norriria.models.DemandRecovery;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.util.List;

/**
 * Shows one row per product with the total due of that product's demand in the selected month (the
 * first demand when no month is set); a tap opens the details screen at that demand.
 */
public class DemandRecoveryAdapter extends RecyclerView.Adapter<DemandRecoveryAdapter.MyViewHolder> {

    Context mContext;
    List<DemandRecovery> demandProcessList;
    /** The month (1 to 12) whose demand each row shows; 0 for the first demand. */
    public int month;

    public DemandRecoveryAdapter(Context context, List<DemandRecovery> demandProcessList) {
        mContext = context;
        this.demandProcessList = demandProcessList;

    }

    @NonNull
    @Override
    public DemandRecoveryAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.demand_processing_layout, viewGroup, false);
        return new DemandRecoveryAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {

        myViewHolder.tvProduct.setText(demandProcessList.get(position).getProductName());

        final List<DemandRecovery.DemandDetails> demandDetailsList = demandProcessList.get(position)

                .getDemandDetailsList();

        // The first segment of the process date is compared as text with String.valueOf(month), so
        // month 3 matches "3/..." but not "03/...". The loop has no break, so with several matches
        // the last one wins; with none, index 0 is used.
        int detail = 0;
        for (int j = 0; j < demandDetailsList.size(); j++) {
            if (demandDetailsList.get(j).getProcessDate().split("/")[0].equals(String.valueOf(month))) {
                detail = j;
            }
        }
        // A final copy is needed because the click listener reads the index after binding returns.
        final int shown = detail;
        // A product with an empty demand list throws IndexOutOfBoundsException while binding.
        myViewHolder.tvTotalDemand.setText(String.format("%.2f", Double.parseDouble(String.valueOf(demandDetailsList.get(shown).getTotalDue()))));

        myViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,DemandDetailsActivity.class);
                intent.putExtra("ACTIVITY","0");
                intent.putExtra("PRODUCT_NAME",demandProcessList.get(position).getProductName());
                // The account number comes from the product, not from a constructor argument as in
                // the other two adapters.
                intent.putExtra("ACCOUNTNUMBER",demandProcessList.get(position).getAcNo());
                intent.putExtra("LIST", (Serializable) demandDetailsList);
                intent.putExtra("POSITION",String.valueOf(shown));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return demandProcessList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvProduct;
        TextView tvTotalDemand;
        RelativeLayout relativeLayout;

        public MyViewHolder(@NonNull View view) {
            super(view);

            // The view with id cardview must be a RelativeLayout in demand_processing_layout, or
            // this assignment throws ClassCastException.
            relativeLayout= view.findViewById(R.id.cardview);
            tvProduct = view.findViewById(R.id.tvproduct);
            tvTotalDemand = view.findViewById(R.id.tvtotaldemand);
        }
    }
}
