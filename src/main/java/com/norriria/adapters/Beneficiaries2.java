/*
 * Shows beneficiaries held as string maps, one per row, with name, account number and IFSC code,
 * using the same row layout and hiding rule as Beneficiaries. Its getters instead expose receiver
 * ID, name, account number, beneficiary type, beneficiary ID and bank under their own map keys.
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

public class Beneficiaries2 extends BaseAdapter {

    Context ctxt;
    /**
     * Stored as passed in; rows are read from it live on each getView call.
     */
    ArrayList<HashMap<String, String>> list_Beneficry;
    LayoutInflater inflater;

    public Beneficiaries2(ArrayList<HashMap<String, String>> list_Benef, Context con) {
        list_Beneficry = list_Benef;
        ctxt = con;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return (list_Beneficry.get(pos).get("receiverID"));
    }

    public String getReceiverName(int pos) {
        return (list_Beneficry.get(pos).get("name"));
    }

    public String getReceiverAcNo(int pos) {
        return (list_Beneficry.get(pos).get("acno"));
    }
    /**
     * Reads "benefType"; like every getter here it returns null if the map lacks that key and
     * throws for a position outside the list.
     */
    public String getReceiverBenefType(int pos) {
        return (list_Beneficry.get(pos).get("benefType"));
    }
    /**
     * The keys "benefID" and "BenfiBank" below must match the caller's maps exactly, including
     * case.
     */
    public  String getReceiverBenefID(int pos) {return (list_Beneficry.get(pos).get("benefID"));}
    public String getBenefiBank(int pos) {return  (list_Beneficry.get(pos).get("BenfiBank"));}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row per call; convertView is ignored.
        View view = inflater.inflate(R.layout.templatebeneficries, null);

        TextView txtName = (TextView) view.findViewById(R.id.Name);
        TextView txtAcNo = (TextView) view.findViewById(R.id.acNo);
        LinearLayout ifsc_layout=(LinearLayout)view.findViewById(R.id.ifsc_layout);
        TextView txtbankname = (TextView) view.findViewById(R.id.bank_name);

        txtName.setText(list_Beneficry.get(position).get("name"));
        txtAcNo.setText(list_Beneficry.get(position).get("acno"));
        String ifsc = list_Beneficry.get(position).get("Receiver_ifsccode");
        // The IFSC row is hidden for a null, empty or literal "null" value; otherwise its text
        // shows in the bank_name view.
        if (!TextUtils.isEmpty(ifsc)) {
            if (!ifsc.equals("null")) {
                txtbankname.setText(list_Beneficry.get(position).get("Receiver_ifsccode"));
            }else
                ifsc_layout.setVisibility(View.GONE);
        }else
            ifsc_layout.setVisibility(View.GONE);

        return view;
    }

}
