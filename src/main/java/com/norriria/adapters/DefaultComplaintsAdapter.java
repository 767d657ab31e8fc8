/*
 * Lists complaint types in a RecyclerView. When one is tapped, it opens the sub-issue screen with
 * only the sub-types that belong to that type. The constructor takes both lists from one
 * ComplaintDetails object. The holder's click handler filters the full sub-type list by the tapped
 * type's id and packs the result into the Intent.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.complaints.SubIssuesActivity;
import com.norriria.models.ComplaintDetails;
import com.talreria.mybank.bankpassbook.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultComplaintsAdapter extends RecyclerView.Adapter<DefaultComplaintsAdapter.HelpViewHolder> {

    private List<ComplaintDetails.ComplaintType> items;
    private List<ComplaintDetails.ComplaintSubType> subItems;
    private Context context;


    public DefaultComplaintsAdapter(Context context,ComplaintDetails mComplaintDetails) {
        this.context = context;
        items=mComplaintDetails.getComplaintTypeList();
        subItems=mComplaintDetails.getComplaintSubTypeList();
    }


    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View queriesView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.queries_design, parent, false);
        return new HelpViewHolder(queriesView);
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        holder.queryTextView.setText(items.get(position).getTypeName());
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder registers itself as the listener for the whole row, so a tap anywhere on the row
     * reaches onClick.
     */
    class HelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView queryTextView;


        public HelpViewHolder(View itemView) {
            super(itemView);
            queryTextView = (TextView) itemView.findViewById(R.id.query_textView);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            List<ComplaintDetails.ComplaintSubType> sortedSubTypes=new ArrayList<>();
            // Position is looked up at tap time, so it reflects the row's current place in the
            // adapter.
            int position=getAdapterPosition();
            int typeId=items.get(position).getTypeId();
            // Example: with type id 3 and sub-types whose type ids are 1, 3, 3, 2, the two with id
            // 3 are kept in their original order.
            for(int i=0;i<subItems.size();i++){
                if(subItems.get(i).getComplaintTypeId()==typeId){
                    sortedSubTypes.add(subItems.get(i));
                }
            }

            Intent i = new Intent(context, SubIssuesActivity.class);
            i.putExtra("typeId",typeId);
            i.putExtra("complaint",items.get(position).getTypeName());
            // The list is an ArrayList, so the cast lets putExtra send it as a Serializable extra.
            i.putExtra("subItems",(Serializable)sortedSubTypes);
            context.startActivity(i);

        }

    }


}
