/*
 * Shows beneficiaries held as string maps, one per row, with name, account number and IFSC code.
 * Callers read other fields of a chosen row through getters keyed by name, which return null when
 * a map lacks the key.
 */
package com.norriria.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Beneficiaries extends BaseAdapter {

	Context ctxt;
	/**
	 * The caller's list is stored as given; changes to it show after the adapter is notified.
	 */
	ArrayList<HashMap<String, String>> list_Beneficry;
	LayoutInflater inflater;

	public Beneficiaries(ArrayList<HashMap<String, String>> list_Benef,
			Context con) {
		list_Beneficry = list_Benef;
		ctxt = con;
		inflater = (LayoutInflater) ctxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list_Beneficry.size();
	}

	@Override
	public Object getItem(int position) {
		return list_Beneficry.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getReceiverID(int pos) {
		// Each getter indexes the list directly, so a bad position throws
		// IndexOutOfBoundsException.
		return (list_Beneficry.get(pos).get("receiverID"));
	}

	public String getReceiverName(int pos) {
		return (list_Beneficry.get(pos).get("name"));
	}

	public String getReceiverAcNo(int pos) {
		return (list_Beneficry.get(pos).get("acno"));
	}

	public String getRecMobileNo(int pos) {
		return (list_Beneficry.get(pos).get("recmobile"));
	}

	public String getRecIFSC(int pos) {
		return (list_Beneficry.get(pos).get("BenefIFSC"));
	}

	public String getBankName(int pos) {
		return (list_Beneficry.get(pos).get("receiver_bank"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates a new row each call without reusing convertView.
		View view = inflater.inflate(R.layout.templatebeneficries, null);

		TextView txtName = (TextView) view.findViewById(R.id.Name);
		TextView txtAcNo = (TextView) view.findViewById(R.id.acNo);
        TextView txtbank = (TextView) view.findViewById(R.id.bank_name);
		LinearLayout ifsc_layout=(LinearLayout)view.findViewById(R.id.ifsc_layout);

		txtName.setText(list_Beneficry.get(position).get("name"));
		txtAcNo.setText(list_Beneficry.get(position).get("acno"));
		String ifsc = list_Beneficry.get(position).get("Receiver_ifsccode");
		// The IFSC row is hidden when the value is null, empty, or the literal text "null".
		if (!TextUtils.isEmpty(ifsc)) {
			if (!ifsc.equals("null")) {
				// The IFSC code is written into the view with id bank_name.
				txtbank.setText(list_Beneficry.get(position).get("Receiver_ifsccode"));
			}else
				ifsc_layout.setVisibility(View.GONE);
		}else
			ifsc_layout.setVisibility(View.GONE);
		
		return view;
	}

}
