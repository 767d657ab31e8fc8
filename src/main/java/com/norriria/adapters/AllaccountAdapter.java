/*
 * Builds one row per account from a list of string maps, showing product name, account number and
 * balance, and offers a repayment button for loan, chitty and RD accounts. Whether the button area
 * is shown depends on the account type key AccType together with three feature flags read from the
 * "impskey" preferences. A button click picks the repayment screen by the same type and passes the
 * row's account fields as extras.
 */
package com.norriria.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norriria.loanrepayment.ChittyRepaymentActivity;
import com.norriria.loanrepayment.LoanRepaymentActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllaccountAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> adapter_list_acNoactype;
    Context ctxt;
    SharedPreferences pref;
    /**
     * Leaves the list, context, preferences and inflater null, so every adapter method here needs
     * the two-argument constructor.
     */
    public AllaccountAdapter() {

    }

    public AllaccountAdapter(Context ctxt, ArrayList<HashMap<String, String>> list_acNoactype) {

        this.ctxt = ctxt;

        this.adapter_list_acNoactype = list_acNoactype;

        pref = ctxt.getSharedPreferences("impskey", Context.MODE_PRIVATE);

        inflater = (LayoutInflater) ctxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return adapter_list_acNoactype.size();
    }

    @Override
    public Object getItem(int position) {
        return adapter_list_acNoactype.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the account number for a position, for callers handling list clicks.
     */
    public String getAcno(int pos) {

        return adapter_list_acNoactype.get(pos).get("acno");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new row every time, discarding convertView.
        convertView = inflater.inflate(R.layout.listview_allaccounts,
                null);

        TextView txtvwactype = (TextView) convertView.findViewById(R.id.txtvw_Actype);
        TextView txtvwacNo = (TextView) convertView.findViewById(R.id.txtvw_AcNo);
        TextView txtvwBal = (TextView) convertView.findViewById(R.id.txtvw_balance);
        RelativeLayout rlLoanPay=(RelativeLayout) convertView.findViewById(R.id.rlLoanPay);

        final String balanceAmount=adapter_list_acNoactype.get(position).get("balAmt");
        final String productName=adapter_list_acNoactype.get(position).get("productName");
        final String accNo=adapter_list_acNoactype.get(position).get("acno");
        final String amountOD=adapter_list_acNoactype.get(position).get("AmountOD");


        final String instCount=adapter_list_acNoactype.get(position).get("InstCount");

        txtvwBal.setText("\u20B9 "+balanceAmount);
        txtvwacNo.setText("A/c No. "+accNo);
        txtvwactype.setText(adapter_list_acNoactype.get(position).get("productName"));
        final String acType = adapter_list_acNoactype.get(position).get("AccType");
        // Each flag defaults to "0" when absent, which leaves the button area as the layout
        // defines it.
        final String isLoanRepaymentEnabled =pref.getString("IsLoanRepaymentActive","0");
        final String isChittyPaymentEnabled=pref.getString("IsChittyPaymentActive","0");
        final String isRDPaymentEnabled=pref.getString("IsRdPaymentActive","0");


        // AccType "1", "2" and "3" each require their own flag set to "1"; for example, AccType
        // "2" with IsChittyPaymentActive "1" shows the area. acType must be non-null, since equals
        // is called on it.
        if( (acType.equals("1")) && isLoanRepaymentEnabled.equals("1"))
        {
            rlLoanPay.setVisibility(View.VISIBLE);
        }
        if (acType.equals("2") && isChittyPaymentEnabled.equals("1"))
        {
            rlLoanPay.setVisibility(View.VISIBLE);
        }
        if(acType.equals("3") && isRDPaymentEnabled.equals("1"))
        {
            rlLoanPay.setVisibility(View.VISIBLE);
        }


        Button btLoanPay=(Button)convertView.findViewById(R.id.btLoanPay);
        btLoanPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent loanPayIntent;

                // Type "1", and any type other than "2" or "3", opens LoanRepaymentActivity. Types
                // "2" and "3" open ChittyRepaymentActivity and also carry the installment count.
                if(acType.equals("1"))
                {
                     loanPayIntent=new Intent(ctxt,LoanRepaymentActivity.class);
                }
                else if(acType.equals("2") || acType.equals("3"))
                    {
                     loanPayIntent=new Intent(ctxt,ChittyRepaymentActivity.class);
                     loanPayIntent.putExtra("instCount",instCount);
                    }
                    else
                    {
                     loanPayIntent=new Intent(ctxt,LoanRepaymentActivity.class);
                    }

                // These extras are added for every type, so each repayment screen receives
                // AccType, productName, AccNo, balAmt and AmountOD.
                loanPayIntent.putExtra("AccType",acType);
                loanPayIntent.putExtra("productName",productName);
                loanPayIntent.putExtra("AccNo",accNo);
                 loanPayIntent.putExtra("balAmt",balanceAmount);
                 loanPayIntent.putExtra("AmountOD",amountOD);

                ctxt.startActivity(loanPayIntent);
            }
        });

        return convertView;
    }
}
