package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.Transactions;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

/**
 * This class will be the adapter class for the Transaction History Recycler view.
 */

public class TransactionHistoryRecyclerviewAdapter extends RecyclerView.Adapter<TransactionHistoryRecyclerviewAdapter.CustomViewHolder> {
    /**
     * Set to an empty string and never changed in the shown code.
     */
    String id;
    String url;
    String urlGetMID;
    String appKey;
    Context context;
    List<Transactions> TransactionsList;
    DatabaseHelper databaseHelper;


    HelperIMPS helperIMPS;

    public TransactionHistoryRecyclerviewAdapter(Context context, List<Transactions> TransactionsList) {
        super();
        // The empty defaults are set before reading resources, and urlGetMID is then overwritten
        // below.
        id = "";
        urlGetMID = "";
        this.context = context;
        this.TransactionsList = TransactionsList;

        //Read the IP address and the App Key from Values/Strings File.
        String ip = context.getString(R.string.ip);
        appKey = context.getString(R.string.appKey);
        url = ip + "/imps/GetShopDetails/";
        urlGetMID = ip + "/imps/get_CustMIDs/";
        // A helper and a database handle are built once per adapter, not once per row.
        helperIMPS = new HelperIMPS(context);
        databaseHelper = new DatabaseHelper(context);

    }

    @Override
    public CustomViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        //Declare the View the view that you want to set.
        View v;


            //Define the layout that you want to use for the card you want to create in the Recycler view.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transactionhistory_list_design, parent, false);

            //Use the View defined above to display your customized View(which is a CardView in this case) that you want to set inside the Recycler View.
            CustomViewHolder holder = new CustomViewHolder(v);

            return holder;

    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        // Each label is prefixed in code, so a null field shows as "null" after the label.
        final Transactions transactions = TransactionsList.get(position);

        holder.txtvwtransdate.setText("Transaction Date : "+transactions.gettransDate());
        holder.txtvwacno.setText("AcNo : "+transactions.getacNo());
        holder.txtvwamount.setText("Amount : "+transactions.gettransAmount());

    }
    @Override
    public int getItemCount() {
        // The list is held by reference; any change must be followed by a notify call.
        return TransactionsList.size();
    }

    //Define a ViewHolder class for your RecyclerView Adapter class.
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView txtvwtransdate;
        private TextView txtvwacno;
        private TextView txtvwamount;

        //Constructor for ViewHolder class.
        public CustomViewHolder(View itemView) {

            super(itemView);

            txtvwtransdate=itemView.findViewById(R.id.txtvwtransdate);
            txtvwacno=itemView.findViewById(R.id.txtvwacno);
            txtvwamount=itemView.findViewById(R.id.txtvwamount);

        }
    }
}
