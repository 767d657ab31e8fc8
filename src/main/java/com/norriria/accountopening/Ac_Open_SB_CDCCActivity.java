/*
 * Collects the account type and preferred branch for an account opening request, then either
 * submits it or passes it on. The request JSON comes from the Acopenobj extra built by an earlier
 * screen. If that extra is missing, it is built here from the app key, product type 1, the chosen
 * scheme and the device ID. The branch and address are then added. A customer with a connection
 * has the request posted by OutwardSync; for an NRI request, stored passport and visa images are
 * first added as JPEG Base64. Anyone else goes on to Ac_openSelfieActivity, and a successful post
 * opens Ac_openAlertActivity with the returned accountOpenID.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.AutocompleteAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ac_Open_SB_CDCCActivity extends BaseActivity {

    Spinner spinActype;
    ConnectionDetector cd;
    HelperIMPS helperIMPS;
    HelperFunctions helperFn;
    String StrAcopenobj , ip , appKey, url;
    DatabaseHelper db;
    JSONObject Acopenobj;
    private String regUser;
    HashMap<String, String> hashImg;
    /**
     * Set by bindPassport and bindVisa and read by the Get…String methods; each stays null when no
     * stored image was decoded.
     */
    Bitmap Bpassport = null, Bvisa = null;
    /**
     * Each int is passed to db.getImage, and the matching column name is the key read from the map
     * it returns, so each pair belongs together.
     */
    static final int ImgPassport = 4;
    static final String colImgPassport = "ImgPassport";
    static final int ImgVisa = 5;
    static final String colImgVisa = "ImgVisa";
    /**
     * IsCustomer comes from the IsCustomer preferences and chooses between submitting and the
     * selfie step; IsNRI comes from the intent and adds passport and visa.
     */
    boolean IsCustomer, IsNRI;

    AutoCompleteTextView autoCompletebranch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac__open__sb__cdcc);
        Intent intent = getIntent();
        // Null or empty when this screen starts the flow; otherwise it is the request JSON from an
        // earlier step and is reused.
        StrAcopenobj =  intent.getStringExtra("Acopenobj");
        IsNRI = intent.getBooleanExtra("IsNRI",false);
        helperFn = new HelperFunctions(this);
        db = new DatabaseHelper(this);
        regUser = helperFn.getCustomerName();

        SharedPreferences sharedPref2 = getApplicationContext().getSharedPreferences("IsCustomer", 0);
        IsCustomer = sharedPref2.getBoolean("isCustomer", false);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        spinActype = findViewById(R.id.spinactype);
        cd = new ConnectionDetector(this);
        helperIMPS = new HelperIMPS(this);
        // The scheme is sent as the selected item's text, so ProductScheme holds the label shown
        // from resources.
        String[] items = new String[]{getString(R.string.sb), getString(R.string.ca)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        spinActype.setAdapter(adapter);
        autoCompletebranch = findViewById(R.id.Pref_branch);

        final AutocompleteAdapter auto_adapter = new AutocompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
        autoCompletebranch.setAdapter(auto_adapter);
        autoCompletebranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen suggestion is set again and the cursor moved to its end, so the field
                // shows the full branch name ready for editing.
                String boname = auto_adapter.getItem(position);
                autoCompletebranch.setText(boname);
                autoCompletebranch.setSelection(boname.length());
            }
        });

        Button btnnext = findViewById(R.id.btnnext);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(Validate()){
                            // When an earlier JSON exists, the scheme chosen on this screen is not
                            // added; only the address and branch below are.
                            if(StrAcopenobj != null && !StrAcopenobj.isEmpty()){
                                Acopenobj = new JSONObject(StrAcopenobj);
                            }
                            else {
                                Acopenobj = new JSONObject();
                                Acopenobj.put("appKey", appKey);
                                Acopenobj.put("ProductType",1);
                                Acopenobj.put("ProductScheme", spinActype.getSelectedItem().toString());
                                Acopenobj.put("macID", helperIMPS.getMacID());
                            }
                        // A JSONException here is reported but does not stop the submission below.
                        try {
                            // An address stored by an earlier step (NRI) is kept, otherwise it is
                            // sent empty; the branch is whatever text was typed, which need not be
                            // one of the suggestions.
                            Acopenobj.put("Address", Acopenobj.optString("Address"));
                            Acopenobj.put("PreferedBranch",autoCompletebranch.getText().toString());
                        } catch (JSONException e) {
                            ErrorReporting.reportError(e,this.getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                        if(IsCustomer){
                            if(cd.isConnectingToInternet()){
                                if(IsNRI) {
                                    // hashImg is reused, so the passport result is replaced by the
                                    // visa lookup. If no image is found, the bitmap stays null and
                                    // the field is sent as an empty string.
                                    hashImg = db.getImage(ImgPassport);
                                    if (hashImg != null) {
                                        bindPassport(hashImg);
                                    }
                                    hashImg = db.getImage(ImgVisa);
                                    if (hashImg != null) {
                                        bindVisa(hashImg);
                                    }
                                    Acopenobj.put("Passport", GetPassportString());
                                    Acopenobj.put("Visa", GetVisastring());
                                }
                                // Acopenobj is read on the worker thread; this handler makes no
                                // further change to it after this point.
                                new OutwardSync().execute();

                            }
                            else{
                                Toast.makeText(getApplicationContext(), R.string.please_check_your_connection_and_try_again, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Non-customers go on to the selfie step. The JSON travels as a
                            // string, and finish() means Back does not return to this form.
                            Intent toAc2 = new Intent(Ac_Open_SB_CDCCActivity.this,Ac_openSelfieActivity.class);
                            toAc2.putExtra("IsNRI",IsNRI);
                            toAc2.putExtra("Acopenobj",Acopenobj.toString());
                            startActivity(toAc2);
                            finish();
                        }

                    }
                }catch(Exception Ex){
                    // Any other failure in the handler is reported with the customer name, and
                    // nothing further happens. That includes a JSONException from a malformed
                    // Acopenobj extra.
                    ErrorReporting.reportError(Ex,this.getClass().getName(), regUser);
                    Ex.printStackTrace();
                }
            }
        });
    }

    /**
     * JPEG at quality 50, Base64 encoded with NO_WRAP so the text has no line breaks inside the
     * JSON. An unset bitmap gives an empty string.
     */
    public String GetPassportString(){
        String imgString =  "";
        if (Bpassport != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bpassport.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            imgString = Base64
                    .encodeToString(stream.toByteArray(),
                            Base64.NO_WRAP);
        }
        return imgString;
    }

    public String GetVisastring(){
        String imgString = "";
        if (Bvisa != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bvisa.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            imgString = Base64
                    .encodeToString(stream.toByteArray(),
                            Base64.NO_WRAP);
        }
        return imgString;
    }

    /**
     * Stored images are Base64 text. An empty value leaves Bpassport as it was, and a null value
     * lands in the catch block and is reported.
     */
    public void bindPassport( HashMap<String, String> hashImg ){
        try{
            String Image =  hashImg.get(colImgPassport);
            if(!Image.isEmpty()){
                byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
                Bpassport = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
            }

        }
        catch (Exception Ex){
            ErrorReporting.reportError(Ex,this.getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }


    /**
     * Same as bindPassport but reads the ImgVisa column into Bvisa.
     */
    public void bindVisa( HashMap<String, String> hashImg ){
        try{
            String Image = hashImg.get(colImgVisa);
            if(!Image.isEmpty()){
                byte[] BImg = Base64.decode(Image, Base64.DEFAULT);
                Bvisa = BitmapFactory.decodeByteArray(BImg, 0, BImg.length);
            }
        }
        catch (Exception Ex){
            ErrorReporting.reportError(Ex,this.getClass().getName(), regUser);
            Ex.printStackTrace();
        }
    }

@Override
public boolean dispatchTouchEvent (MotionEvent event) {
    // While LogOut() returns 1 the touch is dropped, so the form cannot be used.
    int loggedIN = helperFn.LogOut();
    if (loggedIN == 1)
        return false;
    else
        return super.dispatchTouchEvent(event);
}


    public boolean Validate(){
      // Only checks that some branch text was entered; any text passes, whether or not it matches
      // a suggestion.
      if(autoCompletebranch.getText().toString().length() == 0)
        {
            autoCompletebranch.requestFocus();
            Toast.makeText(this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private class OutwardSync extends AsyncTask<String, String, HashMap<String, String>>
    {
        private ProgressDialog prgDialog = new ProgressDialog(Ac_Open_SB_CDCCActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute ()
        {
            super.onPreExecute ();

            prgDialog.setMessage(getString(R.string.registering_ac_opening_request));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String,String> doInBackground (String... params)
        {
            HashMap<String, String> OutwardStatus = null;
            // The shared url field is overwritten here, on the worker thread.
            url = ip + "/accounts/acc-opening-request/";
            APIRequests OutwardSyncdwnload = new APIRequests(Ac_Open_SB_CDCCActivity.this);
            // Returns a map with Status and Result, or null; onPostExecute reports null as a
            // network error.
            OutwardStatus = OutwardSyncdwnload.OutwardSyncJSON(url, Acopenobj);

            return OutwardStatus;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result)
        {
            super.onPostExecute(result);

            prgDialog.dismiss();

            String Status, Result ;

            if(result != null)
            {
                Status = result.get("Status");
                Result = result.get("Result");

                // Status must be the name of an APIResponse constant; valueOf throws
                // IllegalArgumentException for any other text.
                Enumes.APIResponse response = Enumes.APIResponse.valueOf(Status);

                if(response == Enumes.APIResponse.HTTP_OK) {

                    // If Result is not JSON or has no accountOpenID, the error is reported and the
                    // alert screen still opens with an empty RefID.
                    String Refid = "";

                    try {
                        JSONObject Resobj = new JSONObject(Result);
                        Refid = Resobj.getString( "accountOpenID");
                    } catch (JSONException e) {
                        ErrorReporting.reportError(e,this.getClass().getName(), regUser);
                        e.printStackTrace();
                    }

                    // finish() removes this form from the back stack, so Back from the alert
                    // screen does not return to it.
                    Intent Otp = new Intent( Ac_Open_SB_CDCCActivity.this, Ac_openAlertActivity.class);
                    Otp.putExtra("RefID", Refid);
                    startActivity(Otp);
                    finish();

                }
                else {
                    // Any status other than HTTP_OK keeps the form open with a failure toast, so
                    // the user can press Next again.
                    Toast.makeText(Ac_Open_SB_CDCCActivity.this, R.string.account_opening_request_failed, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(Ac_Open_SB_CDCCActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
