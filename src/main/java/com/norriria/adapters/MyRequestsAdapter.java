/*
 * Shows a list of requests, each row built from a string map with the keys "request", "status",
 * "refid" and "createdDate". Each getView call inflates a fresh row and fills its four TextViews.
 * The reference id and the date get fixed labels in front of them.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRequestsAdapter extends BaseAdapter {
	private Context ctxt;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> adapter_List_Feedback;

	public MyRequestsAdapter(Context ctxt,
			ArrayList<HashMap<String, String>> Alert) {
		this.ctxt = ctxt;
		// Each map is one row. The caller's list is held by reference, so the count and contents
		// follow that list.
		this.adapter_List_Feedback = Alert;
		this.inflater = (LayoutInflater) ctxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return adapter_List_Feedback.size();
	}

	@Override
	public Object getItem(int position) {
		return adapter_List_Feedback.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.myrequests_list_row, null);
		TextView txtvwrequest = (TextView) view.findViewById(R.id.request);
		TextView txtvwfeedstatus = (TextView) view.findViewById(R.id.status);
		TextView txtvwfeedrefid = (TextView) view.findViewById(R.id.refid);
		TextView txtvwfeeddate = (TextView) view.findViewById(R.id.date);
		

		txtvwrequest.setText((adapter_List_Feedback.get(position)
				.get("request")));
		txtvwfeedstatus.setText((adapter_List_Feedback.get(position)
				.get("status")));
		// A map missing "refid" or "createdDate" returns null from get, and string concatenation
		// prints it as the word null after the label.
		txtvwfeedrefid.setText("RefID : "+(adapter_List_Feedback.get(position)
				.get("refid")));
		txtvwfeeddate.setText("Request date : "+(adapter_List_Feedback.get(position)
				.get("createdDate")));

		return view;
	}

}
