/*
 * Shows stored notifications as a list and lets the user pay, delete, or open the payment history
 * behind each one. onBindViewHolder fills each row and wires three taps. Pay copies the item's
 * sender MID, reference list, id, caption, amount and sender name into adapter fields, then starts
 * GetAccountDetails. Delete removes the row from the database and the list. Tapping the content
 * starts getTransactionHistory for items that are not type 2. Both tasks post form parameters to
 * endpoints built from R.string.ip, show a blocking dialog, and open another activity when the
 * reply's status is "true".
 */
package com.norriria.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.Notifications;
import com.norriria.payment.NotifiactionPaymentAcno;
import com.norriria.payment.PaymentHistoryActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRecyclerviewAdapter extends RecyclerView.Adapter<NotificationRecyclerviewAdapter.CustomViewHolder>{
    /**
     * Local notification store; the delete tap removes rows from it by notification id.
     */
    DatabaseHelper databaseHelper;

    List<Notifications> notificationsList;
    Context context;
    /**
     * url is the shop-details endpoint used by the pay flow; appKey is sent with every request
     * from both tasks.
     */
    String url, appKey;
    HelperIMPS helperIMPS;
    /**
     * The fields from id to senderName are written by the pay tap and read later by
     * GetAccountDetails, so they hold the values of the most recently tapped row.
     */
    String id = "";
    String refcaption = "";
    String urlGetMID = "", NotificationMIDs = "";
    String amount = "";
    String urlGetTransactionHistory = "";
    /**
     * mac_id is read once here and used for history requests, while the pay tap asks helperIMPS
     * for the MAC id again each time.
     */
    String mac_id = "", urlAddBenef = "", senderName = "";

    public NotificationRecyclerviewAdapter(Context context, List<Notifications> notificationsList) {
        this.context = context;
        this.notificationsList = notificationsList;
        // Every endpoint is the same base plus a fixed path, so changing R.string.ip moves all
        // four requests at once.
        String ip = context.getString(R.string.ip);
        appKey = context.getString(R.string.appKey);
        url = ip + "/imps/GetShopDetails/";
        urlGetMID = ip + "/imps/get_CustMIDs/";
        urlGetTransactionHistory = ip + "/imps/getTransactionHistory/";
        urlAddBenef = ip + "/imps/AddBeneficiary/";
        helperIMPS = new HelperIMPS(context);
        databaseHelper = new DatabaseHelper(context);
        mac_id = helperIMPS.getMacID();
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_design, parent, false);
        CustomViewHolder holder = new CustomViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Notifications item = notificationsList.get(position);
        // Set on every bind in both directions, because a recycled holder keeps the visibility it
        // had for its previous item; type 2 rows get no button bar.
        if (item.getNotificationType() == 2) {
            holder.linearLay_Buttons.setVisibility(View.GONE);
        } else {
            holder.linearLay_Buttons.setVisibility(View.VISIBLE);
        }
        holder.fromTextView.setText(item.getFrom());
        holder.messageTextView.setText(item.getMessage());
        // Each bind replaces the listener, so the closure always refers to the item now shown in
        // this holder.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                id = item.getSenderMid();
                NotificationMIDs = item.getRefNos();
                nid = String.valueOf(item.getNid());
                refcaption = item.getRefCaption();
                amount = item.getAmount();
                senderName = item.getFrom();
                // Argument order is fixed: doInBackground reads [0] url, [1] MAC id, [2] app key,
                // [3] sender MID, [4] caption, [5] nid, [6] add-beneficiary url and [7] sender
                // name.
                new GetAccountDetails().execute(url, helperIMPS.getMacID(), appKey, id, refcaption, nid, urlAddBenef, senderName);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by notification id from the database first, then removes the same object
                // from the list; notifyDataSetChanged rebinds every row because no position is
                // tracked.
                nid = String.valueOf(item.getNid());
                databaseHelper.deleteNotification(Integer.parseInt(nid));
                notificationsList.remove(item);
                notifyDataSetChanged();
            }
        });
        //performing click action on card to view transaction history
        holder.lay_Content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 items are excluded here too, matching their hidden button bar.
                if (item.getNotificationType() != 2) {
                    String MID = item.getSenderMid();
                    new getTransactionHistory().execute(urlGetTransactionHistory, mac_id, appKey, MID);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }


    /**
     * Holds the row's text views, the pay and delete buttons, the tappable content area and the
     * button bar that type 2 items hide.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView fromTextView, messageTextView;
        private Button payButton, deleteButton;
        LinearLayout lay_Content, linearLay_Buttons;

        public CustomViewHolder(View itemView) {
            super(itemView);
            fromTextView = (TextView) itemView.findViewById(R.id.frmdesgntv);
            messageTextView = (TextView) itemView.findViewById(R.id.messagedesgntv);
            payButton = (Button) itemView.findViewById(R.id.notificationbtnpay);
            deleteButton = (Button) itemView.findViewById(R.id.notificationbtndelete);
            lay_Content = (LinearLayout) itemView.findViewById(R.id.lay_Content);
            linearLay_Buttons = (LinearLayout) itemView.findViewById(R.id.linearLay_Buttons);
        }

    }

    //Looks up the sender's account details and the matching reference number, then registers the sender as a beneficiary
    class GetAccountDetails extends AsyncTask<String, Void, String> {
        /**
         * n keeps the notification id from params[5] so onPostExecute can pass it on; data2 is the
         * raw "data" member and data its parsed object.
         */
        String name = null, acno, mobile, data2, n;
        JSONObject data;
        JSONObject jsonObject = null;
        /**
         * AsyncTask runs once per instance, and each tap creates a new task, so every run gets its
         * own dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(context, R.style.CustomDialog);
        private String TAG_Status = "status";

        /**
         * A non-cancelable dialog keeps the user from acting on the list while the requests run.
         */
        protected void onPreExecute() {
            Dialog.setMessage(context.getResources().getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>(3);
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("id", params[3]));
            refcaption = params[4];
            n = params[5];
            // First request: the shop details for the sender MID. A reply that does not start with
            // { or [ skips all parsing and is returned as is.
            String responseData = apiReq.postRequest(params[0], listParams);
            String ReferenceNo = "";
            try {
                if (responseData.startsWith("{") || responseData.startsWith("[")) {
                    jsonObject = new JSONObject(responseData);
                    String status = jsonObject.getString(TAG_Status);
                    if (status.equalsIgnoreCase("true")) {
                        data2 = jsonObject.getString("data");
                        data = new JSONObject(data2);
                        String strCustMids = jsonObject.getString("mid");
                        JSONArray CustMids = new JSONArray(strCustMids);
                        // NotificationMIDs is the tapped notification's reference list, a JSON
                        // array of objects with MID and ReferenceNo.
                        JSONArray RefMids = new JSONArray(NotificationMIDs);
                        boolean f = false;
                        // Takes the first customer MID that also appears in the reference list.
                        // For example, mid [{"MID":"A"},{"MID":"B"}] with refs
                        // [{"MID":"B","ReferenceNo":"R1"}] gives R1; the inner break plus the !f
                        // test stop both loops at the first match.
                        for (int i = 0, l = CustMids.length(); i < l && !f; i++) {
                            JSONObject objCust = CustMids.getJSONObject(i);
                            String custmid = objCust.getString("MID");
                            for (int j = 0; j < RefMids.length(); j++) {
                                JSONObject objRef = RefMids.getJSONObject(j);
                                String refmid = objRef.getString("MID");
                                if (custmid.equals(refmid)) {
                                    ReferenceNo = objRef.getString("ReferenceNo");
                                    f = true;
                                    break;
                                }
                            }
                        }
                    }

                }

                // The sender is added as a beneficiary only when a matching reference was found,
                // and the reply to that second request is not read.
                if (!ReferenceNo.isEmpty()) {
                    List<NameValuePair> listParamsAddBenef = new ArrayList<>();
                    listParamsAddBenef.add(new BasicNameValuePair("BenefitMID", params[3]));
                    listParamsAddBenef.add(new BasicNameValuePair("BenefitName", params[7]));
                    listParamsAddBenef.add(new BasicNameValuePair("BenefitRefID", ReferenceNo));
                    listParamsAddBenef.add(new BasicNameValuePair("mac_id", params[1]));
                    listParamsAddBenef.add(new BasicNameValuePair("appKey", params[2]));
                    apiReq.postRequest(params[6], listParamsAddBenef);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseData;
        }

        /**
         * Runs on the UI thread with the shop-details reply only; the beneficiary request does not
         * affect which branch is taken.
         */
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    if (status.equalsIgnoreCase("true")) {

                        data2 = jsonObject.getString("data");
                        data = new JSONObject(data2);
                        name = data.getString("ShopName");
                        acno = data.getString("AcNo");
                        mobile = data.getString("MobNo");

                        // Repeats the matching from doInBackground because ReferenceNo there is
                        // local; for the same reply it yields the same value, or an empty string
                        // when nothing matches.
                        String strCustMids = jsonObject.getString("mid");
                        JSONArray CustMids = new JSONArray(strCustMids);
                        JSONArray RefMids = new JSONArray(NotificationMIDs);
                        String ReferenceNo = "";
                        boolean f = false;
                        for (int i = 0, l = CustMids.length(); i < l && !f; i++) {
                            JSONObject objCust = CustMids.getJSONObject(i);
                            String custmid = objCust.getString("MID");
                            for (int j = 0; j < RefMids.length(); j++) {
                                JSONObject objRef = RefMids.getJSONObject(j);
                                String refmid = objRef.getString("MID");
                                if (custmid.equals(refmid)) {
                                    ReferenceNo = objRef.getString("ReferenceNo");
                                    f = true;
                                    break;
                                }
                            }
                        }
                        // Passes shop name, account number, mobile number and the stored tap
                        // values to the payment screen, then finishes the host; the cast requires
                        // the adapter's context to be an Activity.
                        Intent iMidToAc = new Intent(context, NotifiactionPaymentAcno.class);
                        iMidToAc.putExtra("name", name);
                        iMidToAc.putExtra("id", id);
                        iMidToAc.putExtra("acno", acno);
                        iMidToAc.putExtra("mobile", mobile);
                        iMidToAc.putExtra("txtRefCaption", refcaption);
                        iMidToAc.putExtra("nid", n);
                        iMidToAc.putExtra("ReferenceNo", ReferenceNo);
                        iMidToAc.putExtra("amount", amount);
                        context.startActivity(iMidToAc);
                        ((Activity) context).finish();

                    } else if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(context, Reg_mPinActivity.class);
                        context.startActivity(intentTomnpin);
                    } else {
                        try {
                            String data_content = jsonObject.getString("data");
                            Toast.makeText(context, data_content, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(context, R.string.token_authentication_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Posts MAC id, app key and sender MID to the history endpoint. On status "true" it opens the
     * history screen with the server's data string and mid as extras.
     */
    public class getTransactionHistory extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(context, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("mid", params[3]));
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialog.dismiss();
            // A reply that is not JSON, or that fails to parse, leaves the screen unchanged apart
            // from the dismissed dialog.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    if (status.equalsIgnoreCase("true")) {
                        Intent iMidToAc = new Intent(context, PaymentHistoryActivity.class);
                        String msg = jsonObject.getString(TAG_Message);
                        String mid = jsonObject.getString("mid");
                        iMidToAc.putExtra("data", msg);
                        iMidToAc.putExtra("mid", mid);
                        context.startActivity(iMidToAc);
                    } else {
                        // Any status other than "true" is reported as no history found, without a
                        // separate token check.
                        Toast.makeText(context, R.string.payment_History_not_found, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Key names used by getTransactionHistory; GetAccountDetails shadows TAG_Status with its own
     * field of the same value.
     */
    private String TAG_Status = "status";
    private String TAG_Message = "data";
    /**
     * Notification id of the last pay or delete tap, as a string; the delete handler parses it
     * back with Integer.parseInt.
     */
    String nid = "";

}
