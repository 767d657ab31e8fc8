package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.complaints.SubmitComplaintActivity;
import com.norriria.models.ComplaintDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

/**
 * Adapter that's responsible for creating a view for the sub issues
 * on click will fire an intent to open the submit complaint activity
 */

public class SubIssuesAdapter extends RecyclerView.Adapter<SubIssuesAdapter.SubIssueViewHolder>{

    /**
     * The list is held by reference, so changes made by the caller show up only after the adapter
     * is notified.
     */
    private List<ComplaintDetails.ComplaintSubType> mItems;
    /**
     * Sent unchanged as "complaintId" with every click, so all rows in one adapter share the same
     * parent complaint type.
     */
    private int typeId;
    /**
     * Used to start the activity, so it must be able to launch activities outside a finished
     * screen's lifecycle.
     */
    private Context context;

    public SubIssuesAdapter(List<ComplaintDetails.ComplaintSubType> items,
                            int typeId, Context context) {
        super();
        this.mItems = items;
        this.typeId = typeId;
        this.context = context;
    }

    @Override
    public SubIssueViewHolder onCreateViewHolder(ViewGroup parent,
                                                 final int viewType) {
        //The layout that's used to display the sub issues
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_issue_design, parent, false);
        return new SubIssueViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SubIssueViewHolder holder,
                                 final int position) {
        // Row text comes from the sub type's complaint field, while the click sends its complaint
        // id.
        holder.subIssueTextView.setText(mItems.get(position).getComplaint());
        // Numbering is one-based and follows the adapter position, so the first row reads "1. ".
        holder.subIssueTextView_no.setText((position+1)+ ". ");
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class SubIssueViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        //this textView will display the issue
        TextView subIssueTextView;

        //this textview will display the number in order
        TextView subIssueTextView_no;

        public SubIssueViewHolder(View ItemView) {
            super(ItemView);

            subIssueTextView = ItemView.findViewById(R.id.subIssueTextView);
            // Only the issue text reacts to taps; the number beside it does not.
            subIssueTextView.setOnClickListener(this);

            subIssueTextView_no = ItemView.findViewById(R.id.subIssueTextView_no);
        }

        @Override
        public void onClick(View v) {
            //get the position of the item that's clicked
            // and launch the appropriate activity
            int positon = getAdapterPosition();
            // The position is read at click time rather than captured at bind time, so it follows
            // inserts and removals made since binding.
            int complaintSubId = mItems.get(positon).getComplaintId();
            Intent i = new Intent(context, SubmitComplaintActivity.class);
            // The receiving activity reads both ids by these exact keys.
            i.putExtra("complaintSubId", complaintSubId);
            i.putExtra("complaintId", typeId);
            context.startActivity(i);
        }
    }
}
