/*
 * Shows biller accounts in a RecyclerView, one card per element of a JSON array whose elements are
 * themselves arrays of name/value objects. Binding turns each inner object into a generated
 * TextView inside the card's LinearLayout. Tapping any card opens the bill-request screen with the
 * biller id given to the constructor. Item count and content are read straight from the array
 * handed in.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.billpayment.BillRequestSubmittedActivity;
import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillerAccountRecyclerviewAdapter extends RecyclerView.Adapter<BillerAccountRecyclerviewAdapter.MyViewHolder> {
    String contexts;
    Context context;
    JSONArray billersDataJsonList;
    String billerId;

    /**
     * billersDataList is held as given; the element at index n must be a JSONArray for row n to
     * bind.
     */
    public BillerAccountRecyclerviewAdapter(Context context,String billerId, JSONArray billersDataList) {
        this.billerId=billerId;
        this.contexts = contexts;
        this.context = context;
        this.billersDataJsonList = billersDataList;
    }

    @Override
    public BillerAccountRecyclerviewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View womenView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_biller_account_list, parent, false);
        return new BillerAccountRecyclerviewAdapter.MyViewHolder(womenView);
    }

    @Override
    public void onBindViewHolder(BillerAccountRecyclerviewAdapter.MyViewHolder holder, int position) {

        // A recycled holder still carries the TextViews added for its previous row; without this
        // clear they would pile up across binds.
        holder.li.removeAllViews();
        try {
            // Example: for position 0 of [[{"name":"Consumer No","value":"42"}]] the loop builds
            // one TextView reading "Consumer No : 42".
            JSONArray accountDetailsArray = billersDataJsonList.getJSONArray(position);
            for (int i=0;i<accountDetailsArray.length();i++) {
                JSONObject accData = accountDetailsArray.getJSONObject(i);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Views are appended to holder.li, which is cleared at the start of every bind.
                TextView tv = new TextView(holder.li.getContext());
                tv.setLayoutParams(lparams);
                tv.setText("test = " + i);
                 String  name = accData.getString("name");
                 String value = accData.getString("value");
                String s = name + " : " + value;
                tv.setText(s);
                holder.li.addView(tv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

       // The listener ignores position, so every card sends the same BillerId extra along with a
       // fixed "Activity" tag.
       holder.cvAccountDetails.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(context, BillRequestSubmittedActivity.class);
               intent.putExtra("Activity","BillerAccountsActivity");
               intent.putExtra("context","");
               intent.putExtra("BillerId",billerId);
               context.startActivity(intent);
           }
       });

    }

    @Override
    public int getItemCount() {
        // Each element of the outer array is one card.
        return billersDataJsonList.length();
    }

    //view holder class
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout li;
        TextView value;
        TextView name;
        CardView cvAccountDetails;

        public MyViewHolder(View itemView) {

            super(itemView);
            li = itemView.findViewById(R.id.li);
            cvAccountDetails = itemView.findViewById(R.id.cardview);
        }
    }
}
