/*
 * Shows the sub-issues of one complaint category, taken entirely from intent extras: "subItems",
 * "complaint" and "typeId". It binds them to a SubIssuesAdapter in a vertical list, and makes no
 * network call. The caller must put these extras into the Intent that starts it.
 */
package com.norriria.complaints;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.adapters.SubIssuesAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.models.ComplaintDetails;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class SubIssuesActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ArrayList<ComplaintDetails.ComplaintSubType> mComplaintSubTypes;
    private SubIssuesAdapter mSubIssuesAdapter;
    private TextView complaintHeadingTextView;
    int typeId;
    HelperFunctions helperFn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_issues);
        Intent mIntent = getIntent();
        helperFn = new HelperFunctions(this);
        complaintHeadingTextView = (TextView) findViewById(R.id.problem_heading);
        mRecyclerView = (RecyclerView) findViewById(R.id.subIssueRecyclerView);
        // This is an unchecked cast. The caller must put an ArrayList of ComplaintSubType under
        // "subItems", and the value is null if the extra is absent.
        mComplaintSubTypes = (ArrayList<ComplaintDetails.ComplaintSubType>)mIntent.getSerializableExtra("subItems");
        String Complaint = mIntent.getStringExtra("complaint");
        // Defaults to 0 when the caller supplies no "typeId".
        typeId = mIntent.getIntExtra("typeId",0);
        // Concatenating with "" turns a missing "complaint" extra into the text "null" instead of
        // throwing.
        complaintHeadingTextView.setText(""+Complaint);

        // The category id is handed to the adapter together with its sub-issue list.
        mSubIssuesAdapter = new SubIssuesAdapter(mComplaintSubTypes,typeId,this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mSubIssuesAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut() returns 1, the touch is consumed and no view receives it.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
