/*
 * Renders recent account activity rows with a time, a terminal id and an icon. The icon is chosen
 * by activity name and by whether the terminal id equals this device's MAC id: green for this
 * device, red otherwise. Rows are display-only, because isEnabled returns false for every
 * position.
 */
package com.norriria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norriria.models.Recent;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;

public class RecentActivityAdapter extends BaseAdapter {
    ArrayList<Recent> list_recent;
    Context ctxt;
    LayoutInflater inflater;
    /**
     * Device id compared case-insensitively with each row's terminal id to choose between the
     * green and red icon sets.
     */
    String macID;

    public RecentActivityAdapter(ArrayList<Recent> list_Recent, Context ctxt, String macID) {
        list_recent = list_Recent;
        this.ctxt = ctxt;
        this.macID = macID;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return list_recent.size();
    }


    public Object getItem(int position) {
        return list_recent.get(position);
    }


    public long getItemId(int position) {
        // Position doubles as the id, so ids change when rows are added or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false disables selection and clicks for every row.
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, and with a null parent the layout's root layout
        // parameters are not applied.
        convertView = inflater.inflate(R.layout.template_recent_activity, null);
        TextView txtTime = convertView.findViewById(R.id.visitTime);
        TextView txtTID = convertView.findViewById(R.id.recentTID);
        ImageView imageView = convertView.findViewById(R.id.imvw_activity);
        String TID = list_recent.get(position).getTerminalID();
        String visitTime = list_recent.get(position).getVisitedTime();
        // Keeps only the first 19 characters; a 23-character value keeps characters 0 through 18,
        // and shorter values pass through whole.
        if (visitTime.length() > 19) {
            visitTime = visitTime.substring(0, 19);
        }
        txtTime.setText(visitTime);
        txtTID.setText(TID);
        String activityName = list_recent.get(position).getActivityName();
        //red icons for activity from other terminals, green for activity from this device
        if (!macID.equalsIgnoreCase(TID)) {
            // A switch on a String throws NullPointerException when activityName is null; names
            // outside the listed cases fall through to the default icon.
            switch (activityName) {
                case "PIN validation":
                    imageView.setBackgroundResource(R.drawable.ic_pinvalidation_red);
                    break;
                case "Change PIN":
                    imageView.setBackgroundResource(R.drawable.ic_changepin_red);
                    break;
                case "Mobile Recharge":
                    imageView.setBackgroundResource(R.drawable.ic_recharge_red);
                    break;
                case "Fund Transfer":
                    imageView.setBackgroundResource(R.drawable.ic_fundtransfer_red);
                    break;
                case "Payment OTP":
                    imageView.setBackgroundResource(R.drawable.ic_otp_red);
                    break;
                case "News":
                    imageView.setBackgroundResource(R.drawable.ic_news_red);
                    break;
                // Forgot PIN and IMPS receivers use the same icon in both branches, so only the
                // other cases differ by terminal.
                case "Forgot PIN":
                    imageView.setBackgroundResource(R.drawable.ic_forgotpin);
                    break;
                case "IMPS receivers":
                    imageView.setBackgroundResource(R.drawable.ic_beneficiary);
                    break;
                default:
                    imageView.setBackgroundResource(R.drawable.ic_others_red);
                    break;
            }
        } else {
            switch (activityName) {
                case "PIN validation":
                    imageView.setBackgroundResource(R.drawable.ic_pinvalidation_green);
                    break;
                case "Change PIN":
                    imageView.setBackgroundResource(R.drawable.ic_changepin_green);
                    break;
                case "Mobile Recharge":
                    imageView.setBackgroundResource(R.drawable.ic_recharge_green);
                    break;
                case "Fund Transfer":
                    imageView.setBackgroundResource(R.drawable.ic_fundtransfer_green);
                    break;
                case "Payment OTP":
                    imageView.setBackgroundResource(R.drawable.ic_otp_green);
                    break;
                case "News":
                    imageView.setBackgroundResource(R.drawable.ic_news_green);
                    break;
                case "Forgot PIN":
                    imageView.setBackgroundResource(R.drawable.ic_forgotpin);
                    break;
                case "IMPS receivers":
                    imageView.setBackgroundResource(R.drawable.ic_beneficiary);
                    break;
                default:
                    imageView.setBackgroundResource(R.drawable.ic_others_green);
                    break;
            }
        }
        // The view returned is always the newly inflated one, never the convertView that was
        // passed in.
        return convertView;
    }


}
