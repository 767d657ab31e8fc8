/*
 * Lists saved beneficiaries from a JSONArray, each row offering pay, remove and history actions.
 * Pay opens PaymentAcno with the row's fields and finishes the hosting PaymentBenefActivity.
 * Remove asks for confirmation and then posts to the remove endpoint. On success it runs
 * getBeneficiaryDetails, which finishes the current screen and reopens PaymentBenefActivity with a
 * fresh list. Tapping the row body posts for transaction history and opens PaymentHistoryActivity
 * when the reply's status is true. All three tasks share the ip, mac_id and appKey given at
 * construction, and the context is cast to PaymentBenefActivity, so it must be one.
 */
package com.norriria.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.payment.PaymentAcno;
import com.norriria.payment.PaymentHistoryActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.PaymentBenefActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenefSelectAdapter extends BaseAdapter {
    Context ctxt;
    JSONArray arrBenef;
    /**
     * Overwritten on every getView call; click handlers use the final locals captured for their
     * row, not this field.
     */
    JSONObject objBenef;
    ArrayList<HashMap<String, String>> adapter_list_acNoactype;
    /**
     * Key of the success flag in server replies; TAG_Message names the "data" key holding the
     * message or payload.
     */
    private String TAG_Status = "status";
    String ip, appKey, mac_id;
    LayoutInflater inflater;
    private String TAG_Message = "data";

    /**
     * ip is the base address each endpoint path is appended to.
     */
    public BenefSelectAdapter(Context context, JSONArray benef, String ip, String appkey, String macid) {
        ctxt = context;
        arrBenef = benef;
        this.ip = ip;
        appKey = appkey;
        mac_id = macid;
        inflater = (LayoutInflater) ctxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrBenef.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // An out-of-range index makes getJSONObject throw, so null is returned instead.
        try {
            return arrBenef.getJSONObject(position);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getAcno(int pos) {
        return (adapter_list_acNoactype.get(pos).get("acno"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so no state from a recycled view carries over.
        convertView = inflater.inflate(R.layout.template_beneficiary_activity,
                null);
        TextView txtvwactype, txtvwName, txtvwBal, txtvwRefID;
        LinearLayout lay_Content;


        txtvwactype = (TextView) convertView.findViewById(R.id.txtvw_Actype);
        txtvwName = (TextView) convertView.findViewById(R.id.txtvw_name);
        txtvwBal = (TextView) convertView.findViewById(R.id.txtvw_balance);
        txtvwRefID = (TextView) convertView.findViewById(R.id.txtvw_refid);

        lay_Content = (LinearLayout) convertView.findViewById(R.id.lay_Content);

        Button btnpay = (Button) convertView.findViewById(R.id.btnpay);
        Button btnremove = (Button) convertView.findViewById(R.id.btnremovebenef);
        // If any key below is missing, getString throws before the listeners are attached, leaving
        // a row without text or click actions.
        try {
            objBenef = arrBenef.getJSONObject(position);
            final String TID = objBenef.getString("BenefitName");
            String visitTime = "MID : " + objBenef.getString("BenefitMID");
            final String MID = objBenef.getString("BenefitMID");
            final String Name = objBenef.getString("DisplayName");
            final String AcNo = objBenef.getString("AcNo");
            final String MobNo = objBenef.getString("MobileNo");
            final String ReferenceCaption = objBenef.getString("ReferenceCaption");
            final String BenefitRefID = objBenef.getString("BenefitRefID");
            final String txtRefCaption;

            // A blank ID hides the reference line; otherwise e.g. caption "Ref" and ID "42" give
            // "Ref : 42".
            if (BenefitRefID.trim().isEmpty()) {
                txtRefCaption = "";
            } else {
                txtRefCaption = ReferenceCaption + " : " + BenefitRefID;
            }

            txtvwBal.setText(visitTime);
            txtvwName.setText(Name);
            txtvwactype.setText(TID);
            txtvwRefID.setText(txtRefCaption);

            btnpay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iMidToAc = new Intent(ctxt, PaymentAcno.class);
                    iMidToAc.putExtra("name", Name);
                    iMidToAc.putExtra("id", MID);
                    iMidToAc.putExtra("acno", AcNo);
                    iMidToAc.putExtra("mobile", MobNo);
                    iMidToAc.putExtra("txtRefCaption", txtRefCaption);
                    // The list screen is finished right after the payment screen starts, so Back
                    // does not return to it.
                    ctxt.startActivity(iMidToAc);
                    ((PaymentBenefActivity) ctxt).finish();
                }
            });
            btnremove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(ctxt);
                    adb.setTitle(Html.fromHtml("<font color='#FF7F27'>" + ctxt
                            .getString(R.string.do_you_want_to_remove_favourite) + "</font>"));
                    adb.setPositiveButton(
                            R.string.yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String url = ip + "/imps/remove_beneficiary/";
                                    // Argument order url, mac_id, appKey, MID, BenefitRefID
                                    // matches the indexes read in removeBenef.doInBackground.
                                    new removeBenef().execute(url, mac_id, appKey, MID, BenefitRefID);
                                }
                            });
                    // Choosing no only closes the dialog.
                    adb.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    adb.show();
                }
            });

            lay_Content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = ip + "/imps/getTransactionHistory/";
                    // Name is passed as a fifth argument, but only indexes 0 to 3 are read by the
                    // task.
                    new getTransactionHistory().execute(url, mac_id, appKey, MID, Name);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class getTransactionHistory extends AsyncTask<String, Void, String> {

        /**
         * Built when the task object is created, on the UI thread inside the click handler, and
         * shown non-cancelable until the reply arrives.
         */
        private ProgressDialog Dialog = new ProgressDialog(ctxt, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(ctxt);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("mid", params[3]));

            // The raw reply text goes to onPostExecute, which decides whether it is JSON.
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("in post : ", result);

            String msg = "";
            Intent iMidToAc = null;
            Dialog.dismiss();
            // Only replies starting with "{" or "[" are parsed; any other reply is dropped
            // silently after the dialog closes. One starting with "[" fails in the JSONObject
            // constructor and is caught below.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    Log.e("in post : ", result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);


                    if (status.equalsIgnoreCase("true")) {
                        iMidToAc = new Intent(ctxt, PaymentHistoryActivity.class);
                        Log.e("data : ", msg);
                        // The "data" value is forwarded as a string extra together with the
                        // reply's "mid".
                        msg = jsonObject.getString(TAG_Message);
                        String mid = jsonObject.getString("mid");
                        iMidToAc.putExtra("data", msg);
                        iMidToAc.putExtra("mid", mid);
                        ctxt.startActivity(iMidToAc);
                    } else {
                        // Any status other than "true", compared case-insensitively, shows a
                        // not-found toast instead of opening history.
                        Toast.makeText(ctxt, R.string.payment_History_not_found, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the beneficiary list using only mac_id and appKey, and restarts the list screen with
     * it.
     */
    public class getBeneficiaryDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ctxt, R.style.CustomDialog);


        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            APIRequests apiReq = new APIRequests(ctxt);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));

            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        /**
         * The current PaymentBenefActivity is finished before the reply is even checked, so a
         * failed or false reply leaves no list screen open.
         */
        @Override
        protected void onPostExecute(String result) {
            ((PaymentBenefActivity) ctxt).finish();
            Dialog.dismiss();
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    Log.d("in post : ", result);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    String msg = jsonObject.getString(TAG_Message);

                    Intent iMidToAc = null;
                    if (status.equalsIgnoreCase("true")) {
                        iMidToAc = new Intent(ctxt, PaymentBenefActivity.class);
                        // The raw "data" string becomes the new screen's beneficiaryDetails extra.
                        iMidToAc.putExtra("beneficiaryDetails", msg);
                        ctxt.startActivity(iMidToAc);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class removeBenef extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(ctxt, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(ctxt.getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(ctxt);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("mid", params[3]));
            // BenefitRefID is sent only when non-blank, the same test getView uses to hide the
            // reference line.
            if (!params[4].trim().isEmpty())
                listParams.add(new BasicNameValuePair("BenefitRefID", params[4]));

            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {

            Dialog.dismiss();
            if (result.startsWith("{") || result.startsWith("[")) {
                try {

                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("jsonObject", jsonObject.toString());
                    String status = jsonObject.getString(TAG_Status);
                    String msg = jsonObject.getString(TAG_Message);
                    // On success the server's message is shown and the list is reloaded from the
                    // ListBeneficiary endpoint, replacing this screen.
                    if (status.equalsIgnoreCase("true")) {

                        Toast.makeText(ctxt, msg, Toast.LENGTH_LONG).show();
                        String urlbenef = ip + "/imps/ListBeneficiary/";
                        new getBeneficiaryDetails().execute(urlbenef, mac_id, appKey);

                    } else {
                        Toast.makeText(ctxt, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-JSON reply gets a generic try-later toast.
                if (result != null)
                    Toast.makeText(ctxt, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
