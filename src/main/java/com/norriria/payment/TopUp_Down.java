/*
 * Sends a top-up or top-down request for a whole-number amount after the user picks a direction
 * and confirms. Radio clicks set tpupordown, the submit button checks both inputs and shows a
 * confirm dialog, and that dialog's OK button validates the amount and starts TopupDown. The task
 * posts the MAC ID, app key, amount and direction to the top_up_down endpoint in the background,
 * then onPostExecute reads status and data from the reply. Success shows a dialog whose OK leads
 * to HomePageGridActivity; 401 or 403 opens Reg_mPinActivity; other replies show a toast.
 */
package com.norriria.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUp_Down extends AppCompatActivity implements View.OnClickListener {

    EditText Amount;

    /**
     * data2 keeps the data text of the last reply that had one; it starts as "" and is not reset
     * between requests, so a later reply lacking data toasts the earlier text.
     */
    String appKey,url,id,data2 = "",name;
    // "0" = nothing selected, "1" = top up, "2" = top down
    String amount="0",tpupordown="0";
    ConnectionDetector cd;
    HelperIMPS helperIMPS;
    HelperFunctions helpersfn;
    Context context;
    JSONObject data;
    DatabaseHelper dbhelper;

    JSONObject jsonObject = null;
    Calendar c = Calendar.getInstance();
    private Button mBtnSubmit,mBtnCancel;
    private String TAG_Status="status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_up_down);
        context=this;

        mBtnSubmit = findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);
        cd = new ConnectionDetector(getApplicationContext());

        mBtnCancel= findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);

        Amount = findViewById(R.id.tpamount);


        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // Passed to TopupDown as params[0]; the ip resource supplies the host part.
        url = ip + "/imps/top_up_down/";

        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);
        dbhelper = new DatabaseHelper(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_topdown:
                // Each case writes only when its button ends up checked, and any other id leaves
                // the earlier choice in place.
                if (checked)
                    tpupordown = "2";
                break;
            case R.id.radio_topup:
                if (checked)
                    tpupordown = "1";
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSubmit:
                amount = Amount.getText().toString().trim();

                // A string check only: an unselected direction or an empty box stops here, while
                // "00" or "-5" pass and are caught later by the parse inside the dialog.
                if (!tpupordown.equals("0") && !amount.isEmpty() && !amount.equals("0")) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(Html.fromHtml("<font color='#FF7F27'>"+getString(R.string.confirm_payment)+"</font>"));
                    // The connection check and number validation run only after the user confirms,
                    // so the confirm dialog can appear for text that is then rejected.
                    adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (cd.isConnectingToInternet()) {
                                // parseInt throws NumberFormatException on input such as "1.5", or
                                // on a number beyond int range; such input counts as invalid. The
                                // check also stops negative amounts.
                                boolean validAmount;
                                try {
                                    validAmount = Integer.parseInt(amount) > 0;
                                } catch (NumberFormatException e) {
                                    validAmount = false;
                                }
                                if (validAmount)
                                {
                                    // The order must match doInBackground: URL, MAC ID, app key,
                                    // amount, direction at indexes 0 to 4. The amount is posted as
                                    // typed, so "007" passes parseInt as 7 but is sent as "007".
                                    new TopupDown().execute(url, helperIMPS.getMacID(), appKey, amount, tpupordown);

                                } else {
                                    Toast.makeText(TopUp_Down.this, R.string.enter_a_valid_amount, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(TopUp_Down.this, R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                                // Without a connection the whole screen closes, discarding the
                                // entered amount.
                                finish();
                            }
                        }
                    });
                    adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the confirmation closes the screen, not just the dialog.
                            finish();
                        }
                    });
                    adb.show();
                } else {
                    Toast.makeText(this, R.string.please_fill_all_field_with_valid_data, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Shows the message centred in a vertical layout with a single button that leads home; in this
     * file it is called only after a "true" status.
     */
    public void alert(String message) {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView myMsg = new TextView(this);
        myMsg.setText(message);
        layout.addView(myMsg);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        popupBuilder.setView(layout);
        popupBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The home screen is started and this activity finished, so going back
                        // does not return to the form.
                        Intent IPayToHm=new Intent(TopUp_Down.this,HomePageGridActivity.class);
                        startActivity(IPayToHm);
                        TopUp_Down.this.finish();
                    }
                });
        AlertDialog dialog = popupBuilder.show();
        dialog.show();
    }

    public class TopupDown extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(TopUp_Down.this,R.style.CustomDialog);

        protected void onPreExecute() {
            Dialog.setMessage("Please wait.");
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            APIRequests apiReq=new APIRequests(context);

            List<NameValuePair> listParams = new ArrayList<>(5);
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("amount", params[3]));
            listParams.add(new BasicNameValuePair("tpupordown", params[4]));


            // Runs off the UI thread; the returned text reaches onPostExecute unchanged.
            String responseData = apiReq.postRequest(params[0],listParams);

            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            // Starts empty so the catch block and the check after it can tell that no status was
            // read.
            String status = "";
            Dialog.dismiss();

            if(result.startsWith("{")||result.startsWith("[")) {
                try {
                    jsonObject = new JSONObject(result);
                    // status is read before data, so if only data is missing the catch still sees
                    // the server's status.
                    status = jsonObject.getString(TAG_Status);

                    data2=jsonObject.getString("data");
                    // An exact 401 or 403 returns early, skipping the success or failure message
                    // below.
                    if(status.matches("403")||status.matches("401"))
                    {
                        Toast.makeText(TopUp_Down.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin=new Intent(TopUp_Down.this,Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        return;
                    }

                } catch (JSONException e) {
                    // Here status is either "" (unparseable text or no status key) or the server's
                    // value when only data was missing; only the second case can match 401 or 403.
                    if(status.matches("403")||status.matches("401"))
                    {
                        Toast.makeText(TopUp_Down.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin=new Intent(TopUp_Down.this,Reg_mPinActivity.class);
                        startActivity(intentTomnpin);

                    }
                    else{
                        // A reply starting with [ also ends here, since JSONObject cannot parse an
                        // array.
                        Toast.makeText(TopUp_Down.this,R.string.please_contact_administrator,Toast.LENGTH_SHORT).show();
                    }

                    e.printStackTrace();
                }
                // This runs even after the catch. So a "true" status without "data" still counts
                // as success. Any other status, including "" or a 401/403 that lacked "data", shows the
                // server's "data" as a toast.
                if (status.equalsIgnoreCase("true")) {
                    // The request is reported as initiated, not completed; the dialog's OK is the
                    // way onward.
                    alert("Request Initiated Successfully");
                }
                else {
                    Toast.makeText(TopUp_Down.this,data2, Toast.LENGTH_LONG).show();
                }
            }
            else
                {
                    // Non-JSON replies go through respMessage, and the text it returns is shown as
                    // is.
                    String errormsg=helpersfn.respMessage(result);
                    Toast.makeText(TopUp_Down.this,errormsg,Toast.LENGTH_SHORT).show();
                 }
        }
      }}
