/*
 * Shows registered billers by name and, when a card is tapped, opens the biller accounts screen
 * with that biller's id and name. Each list entry is a map read by its billerId and billerName
 * keys.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillerAccountsActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisteredBillerRecyclerviewAdapter extends RecyclerView.Adapter<RegisteredBillerRecyclerviewAdapter.MyViewHolder> {
    ArrayList<HashMap<String, String>> billersList;
    Context context;

    public RegisteredBillerRecyclerviewAdapter(Context context, ArrayList<HashMap<String, String>> billersList) {
        this.context = context;
        this.billersList = billersList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_registered_biller_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured as finals during each bind so every card's listener keeps its own biller; a
        // missing key gives null, which is passed on unchanged.
        final String BillerId = billersList.get(position).get("billerId");
        final String Billername = billersList.get(position).get("billerName");
        // Reads billerName from the map again rather than reusing Billername; both give the same
        // value.
        holder.name.setText(billersList.get(position).get("billerName"));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BillerAccountsActivity.class);
                // setFlags replaces any flags already on the intent; NEW_TASK allows the start
                // from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("billerId", BillerId);
                intent.putExtra("billerName", Billername);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return billersList.size();
    }

    /**
     * Holds the biller name text and the card that takes the tap.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tvregisteredbillername);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
        }
    }
}
