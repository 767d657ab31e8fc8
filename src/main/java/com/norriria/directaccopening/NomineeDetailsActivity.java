/*
 * Collects the nominee details for a term deposit and then submits the whole deposit request.
 * onCreate reads the saved deposit terms from the local database and the source account and extra
 * flags from the launching Intent. It then starts two lookups: NomineeDetails fills the
 * relationship spinner and GetPlaceDetails fills the state spinner. Choosing a state and then a
 * district starts further GetPlaceDetails calls, and the shared distric and post flags decide
 * which spinner each reply fills. The age field, the date picker and the minor checkbox all set
 * nomineeIsMinor, and the date picker writes the age field. The forward button sends either
 * blanked or validated nominee values through PostTermDepositRequest, which opens
 * OTPVerificationActivity when the reply status is "true".
 */
package com.norriria.directaccopening;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the forward button and the date-of-birth text, and as the
 * TextWatcher on the age field.
 */
public class NomineeDetailsActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher {

    /**
     * Passed to showDialog and matched in onCreateDialog; any other id gets a null dialog.
     */
    private static final int DATE_DIALOG_ID = 999;
    /**
     * Last date chosen in the picker. month is zero-based as in Calendar.MONTH, so March is stored
     * as 2.
     */
    private int year, month, day;
    private EditText etNominee,etCurrentAge, etAadharNumber, etMobileNumber, etHouseName, etResidence;
    private TextView tvDob,tvNomineeDtls, tvNomeeName;
    private Spinner spinnerRelationship;
    /**
     * Shows or hides the nominee section; its state is copied into switchValue, which onClick
     * reads.
     */
    Switch sInterestTransferStatus;
    private ImageView btnForwardNext;
    /**
     * Read from string resources in onCreate and sent with every lookup and with the deposit
     * request.
     */
    private String appKey;
    LinearLayout linearLayoutminer;


    HelperIMPS helperIMPS;
    HelperFunctions helper;
    /**
     * Shared by the onPostExecute of all three tasks; each reply overwrites it, so it only ever
     * holds the latest parsed response.
     */
    private JSONObject jsonObject;
    String macID, ip;
    /**
     * Also shared by all tasks; only the exact string "true" counts as success.
     */
    private String status;
    String message;
    String Url = "";
    String Urladdress;
    LinearLayout Llnomeedetails;
    EditText etGuardianName;



    /**
     * nomineeList holds relationship names in server order, parallel to nomineecodeList, so
     * spinner position i maps to code i. The place lists are rebuilt on each GetPlaceDetails
     * reply.
     */
    private ArrayList nomineeList, stateList, districtList, codeList, districtcodeList, postcodeList, postList;
    private ArrayList<String> nomineecodeList;
    private ArrayAdapter<String> stateAdapter, nomineeAdapter,
            districtAdapter, postAdapter;
    private List<HashMap<String, String>> listAcno;
    /**
     * Last place entry parsed by GetPlaceDetails; the pin listener compares the selected name
     * against it.
     */
    Dataparts dataparts;
    /**
     * Saved deposit values from getDrctAccOpening, read by key name in onCreate.
     */
    HashMap<String, String> key;
    /**
     * lookUpType picks the address list to fetch: "2" for states, "3" for the districts of a
     * state, "46" for the posts of a district. id is the parent selection sent with it.
     */
    String lookUpType, id;
    /**
     * Collects every place entry from every GetPlaceDetails reply and is never cleared; the
     * district listener searches it by display name and takes the first match.
     */
    private List<Dataparts> DatapartDataList;
    CheckBox checkboxMinor;
    /**
     * Set as a side effect of getAge: true for an age of 17 or more.
     */
    private Boolean isValidAge = false;

    /**
     * Route each GetPlaceDetails reply: distric true fills districts, otherwise post true fills
     * posts, otherwise states. Picking a state sets distric; picking a district sets post and
     * clears distric.
     */
    Boolean distric = false;
    Boolean post = false;
    Spinner spinnerPin,spinnerDistrict,spinnerState;

    /**
     * stateCode and stateDistrictCode hold the state spinner position as text, not a server code;
     * districtCode and postCode hold server codes.
     */
    String nomineeCode, nomineeRelatcode, stateCode, districtCode, postCode;
    /**
     * Values sent with the deposit request, filled in onClick. nomineeIsMinor is "true" or "false"
     * on the enabled path and "" on the disabled path.
     */
    String nomineeAge, nomineeIsMinor = "false", nomimobile_number, nomineeDob, nomineeAadhar, mnominee,
            nomineeGuardian, nomineeHouseName, nomineeResidence, nomineeDistrict, stateDistrictCode, nomineeState, nomineePost, mrelation;


    /**
     * Starts as "Enabled" to match the switch's initial state; onClick skips validation only when
     * it equals "Disabled".
     */
    String switchValue = "Enabled";
    DatabaseHelper dbhelper;

//  this is term deposit data
    public String Roi;
    public String termDepositType;
    public String productId;
    public String maturityAmount;
    public String maturityOptionCode;
    /**
     * Account text from the Intent extra "AccountNo". onClick looks for a saved account number
     * inside it rather than sending it as is.
     */
    public String fromAccNo;
    /**
     * Account number matched from the local list in onClick; sent as fromAccNo and passed on to
     * the OTP screen.
     */
    public String remitrAcNo;
    public String amount;
    public String tenureMode;
    public String tenureDuration;
    /**
     * Set only when the Intent's "Activity" extra is "DR"; otherwise it stays null.
     */
    public String isActiveDemandProcessing;
    public String isStandingInstructionActive;
    /**
     * Set only when the "Activity" extra is "FD".
     */
    public String frequecy;
    DatabaseHelper db;
    /**
     * Builds the form, loads the saved deposit terms and Intent extras, wires every listener and
     * starts the relationship and state lookups.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nominee_details);

        btnForwardNext = (ImageView) findViewById(R.id.btn_forward_next);
        sInterestTransferStatus = (Switch) findViewById(R.id.sNomineeDetailsStatus);
        btnForwardNext.setOnClickListener(this);
        etNominee = (EditText) findViewById(R.id.nominee);
        tvDob =(TextView) findViewById(R.id.dob_date);
        tvNomineeDtls=(TextView) findViewById(R.id.tvNomineeDtls);
        Llnomeedetails=findViewById(R.id.Llnomeedetails);
        etResidence=(EditText) findViewById(R.id.et_Residence);
        etHouseName=(EditText) findViewById(R.id.et_housename);
        spinnerDistrict=(Spinner) findViewById(R.id.spinner_district);
        spinnerPin=(Spinner) findViewById(R.id.spinner_pin);
        spinnerState=(Spinner) findViewById(R.id.spinner_state);
        checkboxMinor=(CheckBox) findViewById(R.id.checkbox_minor);
        etGuardianName=(EditText) findViewById(R.id.et_guardianname);
        etAadharNumber=(EditText) findViewById(R.id.aadhar_number);
        etMobileNumber=(EditText) findViewById(R.id.mobile_number);
        etCurrentAge =(EditText) findViewById(R.id.current_age);
        // Every edit of the age runs afterTextChanged, which also blanks the date-of-birth text.
        etCurrentAge.addTextChangedListener(this);


        spinnerRelationship =(Spinner) findViewById(R.id.relationship_spinner);
        linearLayoutminer=(LinearLayout) findViewById(R.id.linearLayoutminer);
        tvNomeeName =(TextView) findViewById(R.id.textView13);
        tvDob.setOnClickListener(this);
        helperIMPS=new HelperIMPS(this);
        helper=new HelperFunctions(this);
        // The extras must include an "Activity" string, because equals is called on it below.
        Bundle bundle = getIntent().getExtras();
        db = new DatabaseHelper(this);
        key = db.getDrctAccOpening();
        termDepositType = key.get("DepositType");
        productId= key.get("ProductID");
        maturityAmount = key.get("MaturityAmount");
        amount= key.get("Amount");
        tenureDuration= key.get("Duration");
        tenureMode= key.get("Mode");
        Roi= key.get("Roi");
        maturityOptionCode= key.get("MaturityOptionCode");

        // Empty placeholder, so the pin listener has an object to compare against before any place
        // reply arrives.
        dataparts = new Dataparts();
        DatapartDataList = new ArrayList<>();

        String ActivityName = bundle.getString("Activity");
        fromAccNo = bundle.getString("AccountNo");
            dbhelper = new DatabaseHelper(this);
        // "DR" brings the two processing flags and "FD" brings the frequency; any other value
        // leaves all three null.
        if (ActivityName.equals("DR")) {
            isStandingInstructionActive = bundle.getString("isStandingInstructionActive");
            isActiveDemandProcessing = bundle.getString("isActiveDemandProcessing");
        } else if (ActivityName.equals("FD")) {
            frequecy = bundle.getString("frequecy");
        }

        // Switching off hides the details block and shows tvNomineeDtls in its place. Text already
        // typed stays in the views, but onClick then ignores it.
        sInterestTransferStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    buttonView.setText("Enabled");
                    switchValue = "Enabled";
                    etNominee.setEnabled(true);
                    Llnomeedetails.setVisibility(View.VISIBLE);
                    tvNomineeDtls.setVisibility(View.GONE);
                    tvNomeeName.setVisibility(View.VISIBLE);
                    Llnomeedetails.setEnabled(true);


                } else {
                    switchValue = "Disabled";

                    tvNomineeDtls.setVisibility(View.VISIBLE);
                    tvNomeeName.setVisibility(View.INVISIBLE);
                    buttonView.setText("Disabled");
                    Llnomeedetails.setEnabled(false);

                    Llnomeedetails.setVisibility(View.GONE);

                }
            }
        });

        // When focus leaves an empty age field, the nominee is treated as a minor and the minor
        // section is shown.
        etCurrentAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // code to execute when EditText loses focus
                   if (etCurrentAge.getText().toString().isEmpty()) {
                        nomineeIsMinor = "true";
                        linearLayoutminer.setVisibility(View.VISIBLE);

                    }
                }
            }
        });

        // Ticking the box shows the minor section and unticking hides it; nomineeIsMinor is read
        // from this box in onClick on the enabled path.
        checkboxMinor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {

                   linearLayoutminer.setVisibility(View.VISIBLE);


                } else {
                    linearLayoutminer.setVisibility(View.GONE);

                }
            }
        });


        appKey = getString(R.string.appKey);
        // Device id from the helper, later sent as mac_id with the deposit request.
        macID = helper.getUUID();

        // Base address that every endpoint path below is appended to.
        ip = getString(R.string.ip);

        nomineeList = new ArrayList();
        nomineecodeList = new ArrayList<String>();


        // The relationship lookup sends lookUpType "0" and id "0"; its reply fills nomineeList and
        // nomineecodeList.
        Url = ip + "/term-deposit/get-nominee-relat/";
        new NomineeDetails().execute(Url, "0", appKey, "0");

        spinnerRelationship
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int pos, long arg3) {
                        // Position maps straight to nomineecodeList because the relationship list
                        // has no placeholder row.
                        nomineeCode = nomineecodeList.get(pos);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                });

        // First address lookup, type "2" with id "1". Both flags are still false here, so the
        // reply fills the state spinner.
        Urladdress = ip + "/term-deposit/get-address/";
        lookUpType = "2";
        id = "1";

        new GetPlaceDetails().execute(Urladdress, lookUpType, id, appKey);

        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String sselectedState = spinnerState.getSelectedItem()
                        .toString();
                // The position itself becomes the state code. With "-Nil-" at position 0, the
                // first real state gives "1".
                String pos = String.valueOf(position);
                stateCode = pos;
                stateDistrictCode = pos;
                // The "-Nil-" row starts no lookup, so the district spinner keeps what it last
                // showed.
                if (!sselectedState.equals("-Nil-")) {
                    lookUpType = "3";
                    distric = true;

                    // The reply brings a new district list; clearing the one shown would leave its spinner empty.

                    new GetPlaceDetails().execute(Urladdress, lookUpType, pos,
                            appKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        spinnerPin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedPin = spinnerPin.getSelectedItem().toString();
                postCode = String.valueOf(codeList.get(position));
                if (!selectedPin.equals("-Nil-")) {
                    if (dataparts.getDisplayName().equals(selectedPin)) {
                        postCode = String.valueOf(codeList.get(position));

                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Maps the chosen district name to its server code, then fetches that district's post
        // list.
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedDisctrict = spinnerDistrict.getSelectedItem().toString();
                // Stays "" when no entry matches, as for "-Nil-"; districtCode then keeps its
                // earlier value.
                String code = "";
                for (Dataparts data : DatapartDataList) {
                    if (TextUtils.equals(data.getDisplayName(), selectedDisctrict)) {
                        code = data.getCode();
                        districtCode = code;
                        break;
                    }
                }

                // lookUpType "46" with post set and distric cleared sends the reply to the pin
                // spinner.
                if (!selectedDisctrict.equals("-Nil-")) {
                    lookUpType = "46";
                    post = true;
                    distric = false;

                    new GetPlaceDetails().execute(Urladdress, lookUpType, code,appKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // Maps the chosen post to its code in postcodeList.
        spinnerPin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedPin = spinnerPin.getSelectedItem().toString();
                // postList has "-Nil-" at position 0 but postcodeList has no placeholder, so one
                // is subtracted. For example, position 3 reads postcodeList index 2, and position
                // 0 gives "".
                postCode = position == 0 ? "" : String.valueOf(postcodeList.get(position - 1));
                if (!selectedPin.equals("-Nil-")) {
                    // Applies only when the selection matches the last parsed entry, and then
                    // yields the same code as the line above.
                    if (dataparts.getDisplayName().equals(selectedPin)) {
                        postCode = String.valueOf(postcodeList.get(position - 1));

                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    /**
     * Fetches nominee relationships. Its parameters are URL, lookUpType, appKey and id, in a
     * different order from GetPlaceDetails.
     */
    public class NomineeDetails extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(
                NomineeDetailsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... strings) {

            // postRequest blocks, which is why it runs in doInBackground off the UI thread.
            APIRequests apiReq = new APIRequests(NomineeDetailsActivity.this);
            List<NameValuePair> listparams = new ArrayList<NameValuePair>();
            listparams.add(new BasicNameValuePair("lookUpType", strings[1]));
            listparams.add(new BasicNameValuePair("appKey", strings[2]));
            listparams.add(new BasicNameValuePair("id", strings[3]));

            String responseData = apiReq.postRequest(strings[0], listparams);

            return responseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(String finalResult) {
            super.onPostExecute(finalResult);

            Dialog.dismiss();

            try {
                // A reply that is not valid JSON or has no "status" becomes "false", and nothing
                // is added to the spinner.
                jsonObject = new JSONObject(finalResult);
                status = jsonObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                status = "false";
            }

            if (status.equals("true")) {

                try {

                    // Each entry adds its name and code in the same step, which keeps the two
                    // lists parallel. They are not cleared first, so a second run appends to them.
                    JSONArray schemes = jsonObject.getJSONArray("nomineeRelat");
                    for (int i = 0; i < schemes.length(); i++) {
                        JSONObject obj = schemes.getJSONObject(i);

                        String name = obj.getString("DisplayName");
                        nomineeRelatcode = obj.getString("Code");


                        nomineecodeList.add(nomineeRelatcode);
                        nomineeList.add(name);


                    }

                    // The adapter is built from nomineeList, so the spinner rows follow the server
                    // order.
                    nomineeAdapter = new ArrayAdapter<String>(
                            NomineeDetailsActivity.this,
                            android.R.layout.simple_spinner_dropdown_item,
                            nomineeList);

                    spinnerRelationship.setAdapter(nomineeAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fetches states, districts or posts. Its parameters are URL, lookUpType, id and appKey, and
     * the distric and post flags decide which spinner the reply fills.
     */
    public class GetPlaceDetails extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(
                NomineeDetailsActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... strings) {

            APIRequests apiReq = new APIRequests(NomineeDetailsActivity.this);
            List<NameValuePair> listparams = new ArrayList<NameValuePair>();
            listparams.add(new BasicNameValuePair("lookUpType", strings[1]));
            listparams.add(new BasicNameValuePair("id", strings[2]));
            listparams.add(new BasicNameValuePair("appKey", strings[3]));
            String responseData = apiReq.postRequest(strings[0], listparams);

            return responseData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);

        }

        @Override
        protected void onPostExecute(String finalResult) {
            super.onPostExecute(finalResult);

            Log.e("result-placedetails", finalResult);
            Dialog.dismiss();

            // Unlike the other tasks, a parse failure here does not reset status, so the earlier
            // value from another reply is used.
            try {
                jsonObject = new JSONObject(finalResult);
                status = jsonObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // All six lists are replaced on every reply, whatever kind of list it is. Spinners
            // whose adapter was not rebuilt keep showing the list objects they already hold.
            stateList = new ArrayList<>();
            districtList = new ArrayList<String>();
            codeList = new ArrayList<String>();
            districtcodeList = new ArrayList<String>();
            postcodeList = new ArrayList<String>();
            postList = new ArrayList<String>();

            if (status.equals("true")) {

                try {
                    // Only the name lists get a "-Nil-" row at position 0; the code lists do not,
                    // which is why the pin listener subtracts one.
                    stateList.add("-Nil-");
                    districtList.add("-Nil-");
                    postList.add("-Nil-");

                    JSONArray schemes = jsonObject.getJSONArray("result");
                    for (int i = 0; i < schemes.length(); i++) {
                        JSONObject obj = schemes.getJSONObject(i);

                        String code = obj.getString("Code");
                        String displayname = obj.getString("DisplayName");
                        // Becomes the last entry of this reply once the loop ends, which the pin
                        // listener compares against.
                        dataparts = new Dataparts(code, displayname);
                        dataparts.setCode(code);
                        dataparts.setDisplayName(displayname);
                        DatapartDataList.add(dataparts);



                        // The adapter is rebuilt after each entry, so the spinner ends up with the
                        // full list once the loop finishes.
                        if (distric.equals(true)) {
                            districtList.add(dataparts.getDisplayName());
                            districtcodeList.add(dataparts.getCode());
                            districtAdapter = new ArrayAdapter<String>
                                    (NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, districtList);

                            spinnerDistrict.setAdapter(districtAdapter);

                        } else if (post.equals(true)) {
                            postList.add(dataparts.getDisplayName());
                            postcodeList.add(dataparts.getCode());

                            postAdapter = new ArrayAdapter<String>(NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, postList);

                            spinnerPin.setAdapter(postAdapter);

                        } else {
                            stateList.add(dataparts.getDisplayName());
                            codeList.add(dataparts.getCode());

                            stateAdapter = new ArrayAdapter<String>(NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, stateList);

                            spinnerState.setAdapter(stateAdapter);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // After a district reply, the pin spinner is reset to the new postList, which holds
            // only "-Nil-", so posts left from an earlier district no longer show.
            if (distric.equals(true)) {
                postAdapter = new ArrayAdapter<String>(NomineeDetailsActivity.this, android.R.layout.simple_spinner_dropdown_item, postList);
                spinnerPin.setAdapter(postAdapter);
            }
        }
    }
    /**
     * Sends the deposit request. params[0] is the URL and params[1] to params[27] fill the 27 form
     * fields in the order onClick passes them.
     */
    public class PostTermDepositRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(
                NomineeDetailsActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(NomineeDetailsActivity.this);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("mac_id", params[1]));
            listParams.add(new BasicNameValuePair("termDepositType", params[2]));
            listParams.add(new BasicNameValuePair("fromAccNo", params[3]));
            listParams.add(new BasicNameValuePair("productId", params[4]));
            listParams.add(new BasicNameValuePair("amount", params[5]));
            listParams.add(new BasicNameValuePair("tenuireDuration", params[6]));
            listParams.add(new BasicNameValuePair("tenureMode",params[7]));
            listParams.add(new BasicNameValuePair("nomineeName", params[8]));
            listParams.add(new BasicNameValuePair("nomineeRelation", params[9]));
            listParams.add(new BasicNameValuePair("remarks", params[10]));
            listParams.add(new BasicNameValuePair("appKey", params[11]));
            listParams.add(new BasicNameValuePair("maturityAmount", params[12]));
            listParams.add(new BasicNameValuePair("nomineeAge", params[13]));
            listParams.add(new BasicNameValuePair("nomineeDob", params[14]));
            listParams.add(new BasicNameValuePair("nomineeAadhar", params[15]));
            listParams.add(new BasicNameValuePair("nomineeMobile", params[16]));
            listParams.add(new BasicNameValuePair("maturityOptionCode", params[17]));
            listParams.add(new BasicNameValuePair("isActiveDemandProcessing",params[18]));
            listParams.add(new BasicNameValuePair("isStandingInstructionActive",params[19]));
            listParams.add(new BasicNameValuePair("instFrequency",params[20]));
            listParams.add(new BasicNameValuePair("nomineeIsMinor",params[21]));
            listParams.add(new BasicNameValuePair("nomineeGuardian",params[22]));
            listParams.add(new BasicNameValuePair("nomineeState",params[23]));
            listParams.add(new BasicNameValuePair("nomineeDistrict",params[24]));
            listParams.add(new BasicNameValuePair("nomineePost",params[25]));
            listParams.add(new BasicNameValuePair("nomineeResidence",params[26]));
            listParams.add(new BasicNameValuePair("nomineeHouseName",params[27]));

            String responseData = apiReq.postRequest(params[0], listParams);

            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The server message is read only when both status and status_message parse.
            Log.e("Responce", "............" + result);

            Dialog.dismiss();

            try {
                jsonObject = new JSONObject(result);
                status = jsonObject.getString("status");
                // If this key is missing, the catch below sets status to "false" and the toast
                // shows whatever message held before.
                message = jsonObject.getString("status_message");

            } catch (JSONException e) {
                e.printStackTrace();
                status = "false";
            }
            if (status.equals("true")) {


                // On success, the OTP screen gets the deposit type, type "1", the matched account
                // and the mobile number typed in the form.
                Intent intent = new Intent(NomineeDetailsActivity.this, OTPVerificationActivity.class);
                intent.putExtra("termDepositType",termDepositType);
                intent.putExtra("type", "1");
                intent.putExtra("fromAccNo", remitrAcNo);
                intent.putExtra("mobile_number",etMobileNumber.getText().toString());
                startActivity(intent);


            } else {

                Toast.makeText(NomineeDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        }

    }
    /**
     * Checks the fields in order and stops at the first failure. The name must not be empty, and a
     * non-empty Aadhaar or mobile number must meet a minimum length only. For example, an
     * 11-character Aadhaar fails and a 13-character one passes.
     */
    public Boolean validate() {
        if (etNominee.getText().toString().length() == 0) {
            etNominee.setError(getString(R.string.please_enter_nominee_name));
            return false;
        }
        if (etAadharNumber.getText().toString().length() != 0 && etAadharNumber.getText().toString().length() < 12) {
            etAadharNumber.requestFocus();
            etAadharNumber.setError(getString(R.string.enter_valid_aadhar_number));
            return false;
        }
        if (etMobileNumber.getText().toString().length() != 0 && etMobileNumber.getText().toString().length() < 10) {
            etMobileNumber.requestFocus();
            etMobileNumber.setError(getString(R.string.enter_valid_mobile_number));
            return false;
        }
        // Compares against the literal "[NIL]", so the relationship list must contain that exact
        // text for this check to catch anything.
        if (spinnerRelationship.getSelectedItem().toString().equals("[NIL]")) {
            Toast.makeText(this, R.string.please_select_relationship, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * The forward button submits the request and the date text opens the birth-date picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_forward_next:

                // With nominees switched off, validation is skipped and the typed nominee texts
                // are replaced by empty strings before sending.
                if (switchValue.equals("Disabled")) {

                mnominee = "";
                nomineeAge = "";
                mrelation = "";
                nomineeDob = "";
                nomineeAadhar = "";
                nomimobile_number ="";
                nomineeResidence = "";
                nomineeGuardian = "";
                nomineeDistrict = "";
                nomineeState = "";
                nomineeHouseName = "";
                nomineeIsMinor= "";

                appKey = getString(R.string.appKey);
                helperIMPS=new HelperIMPS(NomineeDetailsActivity.this);

                Url = ip + "/term-deposit/term-deposit-request/";
                    // Picks the first saved account whose number occurs inside fromAccNo. For
                    // example, a display text "SB-00123 (Savings)" matches the saved number
                    // "00123". If nothing matches, remitrAcNo keeps its earlier value, which
                    // starts as null.
                    listAcno = dbhelper.getAllAccnoWithShortName();
                    String customDisplayAccountNumber = fromAccNo;
                    for (HashMap<String, String> temp : listAcno) {
                        if(customDisplayAccountNumber.contains(temp.get("accno"))) {
                            remitrAcNo = temp.get("accno");
                            break;
                        }
                    }
                new PostTermDepositRequest().execute(Url, macID, termDepositType, remitrAcNo, productId, amount, tenureDuration, tenureMode, mnominee, nomineeCode,
                        "remark", appKey,maturityAmount,nomineeAge,nomineeDob,nomineeAadhar,nomimobile_number,maturityOptionCode,isActiveDemandProcessing,isStandingInstructionActive,frequecy,nomineeIsMinor,nomineeGuardian,stateDistrictCode,districtCode,postCode,
                        nomineeResidence,nomineeHouseName);
            } else {
                // Nothing is sent until validate passes; the failing field shows its own error.
                if (validate()) {

                    mnominee = etNominee.getText().toString();
                    nomineeAge = etCurrentAge.getText().toString();
                    // The relationship name is stored here, but the request sends the code in
                    // nomineeCode.
                    mrelation = spinnerRelationship.getSelectedItem().toString();
                    nomineeDob = tvDob.getText().toString();
                    nomineeAadhar = etAadharNumber.getText().toString();
                    nomimobile_number = etMobileNumber.getText().toString();
                    nomineeResidence = etResidence.getText().toString();
                    nomineeGuardian = etGuardianName.getText().toString();
                    nomineeHouseName = etHouseName.getText().toString();
                    // getSelectedItem gives null when a spinner has no items, and calling toString
                    // on it throws. Both values are then blanked, even if only the district
                    // spinner was empty.
                    try {
                        nomineeDistrict = spinnerDistrict.getSelectedItem().toString();
                        nomineeState = spinnerState.getSelectedItem().toString();
                    }catch (NullPointerException e){
                        nomineeDistrict = "";
                        nomineeState = "";

                    }
                        // The checkbox decides the final value and overrides what the age watcher
                        // or the date picker set earlier.
                        if(checkboxMinor.isChecked() == true){
                            nomineeIsMinor = "true";
                        } else {
                            nomineeIsMinor= "false";
                        }




                    appKey = getString(R.string.appKey);
                    helperIMPS=new HelperIMPS(NomineeDetailsActivity.this);

                    Url = ip + "/term-deposit/term-deposit-request/";
                    listAcno = dbhelper.getAllAccnoWithShortName();
                    String customDisplayAccountNumber = fromAccNo;
                    for (HashMap<String, String> temp : listAcno) {
                        if(customDisplayAccountNumber.contains(temp.get("accno"))) {
                            remitrAcNo = temp.get("accno");
                            break;
                        }
                    }
                    new PostTermDepositRequest().execute(Url, macID, termDepositType, remitrAcNo, productId, amount, tenureDuration, tenureMode, mnominee, nomineeCode,
                            "remark", appKey,maturityAmount,nomineeAge,nomineeDob,nomineeAadhar,nomimobile_number,maturityOptionCode,isActiveDemandProcessing,isStandingInstructionActive,frequecy,nomineeIsMinor,nomineeGuardian,stateDistrictCode,districtCode,postCode,
                            nomineeResidence,nomineeHouseName);
                }
            }
            break;

            // showDialog creates the dialog through onCreateDialog on first use and reuses the
            // same instance after that.
            case R.id.dob_date:
                showDialog(DATE_DIALOG_ID);
                break;

        }
    }

    /**
     * Subtracts the birth year from the current year, then takes one off if this year's
     * day-of-year has not yet reached the birth day-of-year. For example, someone born in
     * September twenty years back is 19 when checked in March. It also sets isValidAge as a side
     * effect.
     */
    private String getAge(int year, int month, int day) {

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month, day);


        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        Integer ageInt = Integer.valueOf(age);
        String ageS = ageInt.toString();

        // The cut-off is 17: for example, 16 gives false and 17 gives true.
        isValidAge = ageInt < 17 ? false : true;

        return ageS;
    }

    /**
     * The picker opens at today's date, and its maximum is now, so a future birth date cannot be
     * chosen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:

                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(this,
                        datePickerListener, year, month, day);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dialog;


        }

        return null;

    }

    /**
     * Stores the picked date, fills the date and age fields, and sets the minor state from the
     * computed age.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear,

                              int selectedMonth, int selectedDay) {

            year = selectedYear;

            month = selectedMonth;

            day = selectedDay;

            Calendar calendar = Calendar.getInstance();

            calendar.set(year, month, day);

            String age = getAge(selectedYear, selectedMonth, selectedDay);

            // The month is shown one-based, so day 5 with month index 2 is written as "05/03/"
            // followed by the year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String strDate = sdf.format(calendar.getTime());
            tvDob.setText(strDate);

            // Setting the age fires afterTextChanged, which blanks tvDob and sets the minor flag
            // for ages up to 17. That is why the date text is written again below.
            etCurrentAge.setText(age);
            // This parse cannot fail, because the text was just built from an int.
            if (Integer.parseInt(etCurrentAge.getText().toString()) >= 17) {
                checkboxMinor.setVisibility(View.GONE);
            } else {
                checkboxMinor.setVisibility(View.VISIBLE);
            }
            // Under 17, the box is hidden, ticked and marked minor. At exactly 17, the watcher has
            // already ticked it and set nomineeIsMinor to "true", and this branch leaves both
            // unchanged.
            if (isValidAge) {

                tvDob.setText(strDate);

            } else {

                tvDob.setText(strDate);
                checkboxMinor.setVisibility(View.GONE);
                checkboxMinor.setChecked(true);
                nomineeIsMinor = "true";
            }

        }

    };
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every change blanks the date text, so a typed age replaces any picked date. Ages 0 to 17
     * tick the hidden minor box and set "true"; for example, "18" or an empty field sets "false"
     * and unticks it.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // A bracket expression matches one character, so this accepts any single digit (or a
        // comma); two-digit ages are handled by the next branch.
        String age = "^[0-9,1-2,3-4,5-6,7-8]$";
        tvDob.setText(" ");
        if (s.toString().matches(age)) {
            checkboxMinor.setVisibility(View.GONE);
            checkboxMinor.setChecked(true);
            nomineeIsMinor= "true";
        }
        else if (s.toString().equals("10") || s.toString().equals("11") || s.toString().equals("12") || s.toString().equals("13") ||
                s.toString().equals("14") || s.toString().equals("15") || s.toString().equals("16") ||
                s.toString().equals("17") ) {
            checkboxMinor.setVisibility(View.GONE);
            checkboxMinor.setChecked(true);
            nomineeIsMinor= "true";
        }else{
            nomineeIsMinor= "false";
            checkboxMinor.setChecked(false);
        }
    }
    /**
     * While helper.LogOut() returns 1, every touch is swallowed: returning false stops it from
     * reaching any view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helper.LogOut() == 1) {
            return false;
        }


        return super.dispatchTouchEvent(ev);
    }


}
