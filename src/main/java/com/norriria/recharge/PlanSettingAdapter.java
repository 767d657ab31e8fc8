/*
 * Shows a JSONArray of plan objects in a RecyclerView, one row per array element, with amount,
 * validity, description and talktime. onBindViewHolder fills a recycled row from the element at
 * its position, and a tap on a row reads the element again and passes the position and the
 * "amount" string to the submit listener. Binding and click handling both write the shared model
 * field, and the array is held directly rather than copied.
 */
package com.norriria.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talreria.mybank.bankpassbook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanSettingAdapter extends RecyclerView.Adapter<PlanSettingAdapter.MyViewHolder> {
    private RecyclerViewSubmitListener mRecyclerViewSubmitListener;
    JSONObject model;
    JSONArray jsonArray;
    Context context;

    public PlanSettingAdapter(Context context, JSONArray jsonArray,RecyclerViewSubmitListener recyclerViewSubmitListener){
        this.context=context;
        this.jsonArray=jsonArray;
        mRecyclerViewSubmitListener = recyclerViewSubmitListener;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_talktime,txt_validite,txt_amount,description;
        TableRow row_talk;
        public MyViewHolder(View itemView) {
            super(itemView);
            txt_talktime =  itemView.findViewById(R.id.txt_talktime);
            txt_amount = itemView.findViewById(R.id.txt_amount);
            txt_validite = itemView.findViewById(R.id.txt_validite);
            row_talk = itemView.findViewById(R.id.row_talk);
            description = itemView.findViewById(R.id.description);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition returns -1 while the row has no position, which makes
                        // getJSONObject throw JSONException; that exception is caught below and
                        // the tap is ignored.
                        model = jsonArray.getJSONObject(getAdapterPosition());
                        mRecyclerViewSubmitListener.onSubmit(getAdapterPosition(),model.getString("amount"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plan_setting_layout, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // Keys are read in the order amount, validity, description, talktime; a missing key
            // stops binding at that point, so the views after it keep whatever text the recycled
            // holder had.
            model = jsonArray.getJSONObject(position);
            holder.txt_amount.setText("\u20b9 "+model.getString("amount"));
            holder.txt_validite.setText(model.getString("validity"));
            holder.description.setText(model.getString("description"));
            // "N/A" is shown as is, while any other value gets the rupee prefix, so "100" becomes
            // "₹ 100".
            if (model.getString("talktime").equals("N/A")){
                holder.txt_talktime.setText(model.getString("talktime"));
            }else{
                holder.txt_talktime.setText("\u20b9 "+model.getString("talktime"));
            }
            holder.row_talk.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing talktime key hides the talktime row. Because the row is set visible again
            // for any other error, recycled holders never keep a stale GONE state from that path.
            // When binding succeeds, the row is set visible again.
            if(e.getMessage().equals("No value for talktime")){
                holder.row_talk.setVisibility(View.GONE);
            }else{
                holder.row_talk.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // Reads the current array length on each call, so changes to the array only appear after
        // the adapter is notified.
        return jsonArray.length();
    }


}
