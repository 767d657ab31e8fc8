/*
 * Collects the applicant's personal details for account opening and either saves them to the
 * server and local database or skips straight to the next screen. onCreate fills the form from the
 * locally stored profile, or from the customer name extras if there is none, then resets
 * isProfileChanged. Text watchers and both spinner listeners add to that shared counter. On
 * submit, validate runs first, then registerProfile posts the form when the counter exceeds 2, or
 * continueToNext runs at once. A successful post stores the same values through DatabaseHelper
 * before continueToNext picks the next screen from the AccType extra.
 */
package com.norriria.accountopening;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity is related to Personal Information screen
 */
public class Ac_profileActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView tvDOB;
    DatabaseHelper db;
    HashMap<String, String> Hprofile;
    private EditText txtFirstName, txtLastName, txtMonthlyIncome, txtCity, txtPostalCode;
    private String[] sex;
    private Spinner spnrGender;
    private Button mBtnSubmit;
    /**
     * Read from the "AccType" extra. continueToNext maps 1 to 4 to specific screens, and 0
     * (missing extra) or any other value to the default screen.
     */
    private int accType;
    private String regUser = "";
    private HelperFunctions helper;
    private String appKey;
    private Spinner spinprofession;
    String[] profession;
    HelperFunctions helperFn;
    String[] arrProfession;
    private int day;
    private int year;
    private int month;
    private Calendar myCalendar;
    static final int DATE_DIALOG_ID = 999;

    private DatePickerDialog datePickerDialog;
    private int Year;
    private int Month;
    private int Day;
    private String url;
    /**
     * Counts every text edit and spinner selection since the reset at the end of onCreate. onClick
     * posts to the server only when the count is above 2.
     */
    private int isProfileChanged = 0;

    /**
     * Keys for the map returned by db.getProfile(), which fillprofile reads to prefill the form.
     */
    static final String colMonthlyIncome = "MonthlyIncome",
            colPostalCode = "PostalCode",
            colFirstName = "FirstName",
            colLastName = "LastName",
            colDOB = "DOB",
            colProfession = "Profession",
            colCity = "City",
            colGender = "Gender";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_profile);

        // Getting the account type selected by user
        Intent i = getIntent();
        // The default of 0 when the extra is absent sends the user to the default branch of
        // continueToNext.
        accType = i.getIntExtra("AccType", 0);


        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        // Used only by fillprofile to turn a stored profession string back into a spinner
        // position. It is loaded from the same array resource as the adapter's items, so indexes
        // line up.
        arrProfession = getResources().getStringArray(R.array.loan);

        // Passed as the first execute parameter, which doInBackground uses as the POST target.
        url = ip + "/accounts/save-profile/";

        helper = new HelperFunctions(Ac_profileActivity.this);
        regUser = helper.getCustomerName();

        db = new DatabaseHelper(Ac_profileActivity.this);
        helperFn = new HelperFunctions(this);

        mBtnSubmit = findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(this);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);

        txtMonthlyIncome = findViewById(R.id.txtmonthllyincome);

        txtCity = findViewById(R.id.txtcity);
        txtPostalCode = findViewById(R.id.txtpostalcode);

        spinprofession = findViewById(R.id.spinprofession);
        // Every selection counts as a change, including selections the spinner reports on its own
        // after the adapter is set.
        spinprofession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                isProfileChanged++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spnrGender = findViewById(R.id.optsex);
        spnrGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                isProfileChanged++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        tvDOB = findViewById(R.id.txtdob);

        tvDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // Overwritten on each tap, so the picker always opens at today rather than at a
                // previously chosen date.
                Year = c.get(Calendar.YEAR);
                Month = c.get(Calendar.MONTH);
                Day = c.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(Ac_profileActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, hence +1, and nothing is zero-padded.
                        // For example, 5 March 1990 becomes "5/3/1990". This exact string is what
                        // is sent to the server and stored locally.
                        tvDOB.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                    }
                }, Year, Month, Day);

                // Capping at the current time keeps future birth dates out of the picker.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });

        // setText calls from fillprofile or the intent prefill also fire these watchers, which is
        // why the counter is reset after prefilling.
        txtFirstName.addTextChangedListener(this);
        txtLastName.addTextChangedListener(this);
        tvDOB.addTextChangedListener(this);
        txtMonthlyIncome.addTextChangedListener(this);
        txtCity.addTextChangedListener(this);
        txtPostalCode.addTextChangedListener(this);


        // The order here fixes the spinner positions that fillprofile selects: M is 0, F is 1 and
        // T is 2.
        sex = new String[3];
        sex[0] = "Male";
        sex[1] = "Female";
        sex[2] = "Transgender";

        // Maps the visible label to the one-letter code sent to the server and stored locally.
        // hashMapGender is created by its field initializer at construction, so it exists here.
        hashMapGender.put("Male", "M");
        hashMapGender.put("Female", "F");
        hashMapGender.put("Transgender", "T");
        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                sex);
        operatorAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spnrGender.setAdapter(operatorAdapter);

        profession = getResources().getStringArray(R.array.loan);

        ArrayAdapter<String> professionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                profession);
        professionAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinprofession.setAdapter(professionAdapter);

        // checks whether profile data is already in DB and fills it in UI.
        Hprofile = db.getProfile();
        // A null result means no profile has been stored yet.
        if (Hprofile != null) {
            fillprofile(Hprofile);
        } else {
            // else sets customer name
            i = getIntent();
            txtFirstName.setText(i.getStringExtra("customerFirstName"));
            txtLastName.setText(i.getStringExtra("customerLastName"));
        }
        // Discards the counts produced by the programmatic filling above, so an untouched
        // prefilled form skips the upload.
        isProfileChanged = 0;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While helperFn.LogOut() returns 1, every touch is reported as unhandled and never
        // reaches the screen's views.
        if(helperFn.LogOut()==1){
            return false;
        }else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for all six watched fields, once per edit.
        isProfileChanged++;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_submit:

                // The order of these eleven arguments must match the params2 indexes read in
                // doInBackground, with the URL at index 0 and the gender code at index 10. If the
                // selected gender label is missing from hashMapGender, the gender argument is
                // null.
                if (validate()) {
                    if (isProfileChanged > 2) // 2 because of two initializations when the screen appears
                        new registerProfile().execute(url, helper.getUUID(), appKey, txtFirstName.getText().toString(),
                                txtLastName.getText().toString(), tvDOB.getText().toString(),
                                spinprofession.getSelectedItem().toString(),
                                txtMonthlyIncome.getText().toString(), txtCity.getText().toString(),
                                txtPostalCode.getText().toString(),
                                hashMapGender.get(spnrGender.getSelectedItem().toString().trim()));
                    else
                        continueToNext();

                }
                break;
            default:
                break;
        }

    }

    /**
     * Keys must equal the gender labels exactly, because the lookups trim the selected label and
     * use it as-is.
     */
    HashMap<String, String> hashMapGender = new HashMap<String, String>();

    /**
     * Performs validations
     */
    public Boolean validate() {

        if (txtFirstName.getText().toString().length() == 0) {
            txtFirstName.requestFocus();
            showToast(getString(R.string.enter_first_name));

            return false;
        } else if (txtLastName.getText().toString().length() == 0) {
            txtLastName.requestFocus();
            showToast(getString(R.string.enter_last_name));

            return false;
        } else if (tvDOB.getText().toString().length() == 0) {
            tvDOB.requestFocus();
            showToast(getString(R.string.select_date_of_birth));

            return false;
        } else if (spinprofession.getSelectedItemPosition() == 0) {
            showToast(getString(R.string.select_Profession));

            return false;
        } else if (txtMonthlyIncome.getText().toString().length() == 0) {
            txtMonthlyIncome.requestFocus();
            showToast(getString(R.string.enter_monthly_income));

            return false;
        } else if (txtCity.getText().toString().length() == 0) {
            txtCity.requestFocus();
            showToast(getString(R.string.enter_city));

            return false;
        } else if (txtPostalCode.getText().toString().length() == 0) {
            txtPostalCode.requestFocus();
            showToast(getString(R.string.enter_postal_code));

            return false;
        } else
            return true;
    }

    /**
     * Registers profile information to Web server
     */
    public class registerProfile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.updating_profile));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * Although declared below onPreExecute, this initializer runs when the task is constructed
         * on the UI thread, so Dialog is ready before execute calls onPreExecute.
         */
        private ProgressDialog Dialog = new ProgressDialog(Ac_profileActivity.this, R.style.CustomDialog);

        @Override
        protected String doInBackground(String... params2) {
            // Copies params2[1] to params2[10] into form fields. The response body is returned
            // unparsed for onPostExecute.
            APIRequests apiReq = new APIRequests(Ac_profileActivity.this);
            Log.e("doInBackground ", "doInBackground");

            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("macID", params2[1]));
            listParams.add(new BasicNameValuePair("appKey", params2[2]));

            listParams.add(new BasicNameValuePair("firstName", params2[3]));
            listParams.add(new BasicNameValuePair("lastName", params2[4]));
            listParams.add(new BasicNameValuePair("dob", params2[5]));
            listParams.add(new BasicNameValuePair("profession", params2[6]));
            listParams.add(new BasicNameValuePair("monthIncome", params2[7]));
            listParams.add(new BasicNameValuePair("city", params2[8]));
            listParams.add(new BasicNameValuePair("postCode", params2[9]));
            listParams.add(new BasicNameValuePair("gender", params2[10]));

            // retrive data from server
            String responseData = apiReq.postRequest(params2[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("post exe ", "" + result);
            String status = "failed";

            // Only bodies starting with "{" or "[" are parsed. Any other body shows the generic
            // toast, leaves status as "failed" and so also triggers the unknown_error toast below.
            // A body starting with "[" makes the JSONObject constructor throw, which lands in the
            // catch.
            if (result.startsWith("{") || result.startsWith("["))

            {
                try {
                    JSONObject jsonobject = new JSONObject(result);

                    // getString throws if "status" is absent.
                    status = jsonobject.getString("status");

                    // The saved values are read again from the views at this point, not taken from
                    // the values that were posted.
                    if (status.equalsIgnoreCase("True")) {
                        //Storing profile information to Local DB
                        String firstName =  txtFirstName.getText().toString();
                        String lastName =  txtLastName.getText().toString();
                        String DOB =  tvDOB.getText().toString();
                        String profession =  spinprofession.getSelectedItem().toString();
                        String monthlyIncome =  txtMonthlyIncome.getText().toString();
                        String gender =  hashMapGender.get(spnrGender.getSelectedItem().toString().trim());
                        String postalCode =  txtPostalCode.getText().toString();
                        String city =  txtCity.getText().toString();

                        long i = db.insertProfile(firstName,
                                lastName,gender,
                                DOB, profession, city,
                                monthlyIncome, postalCode);
                        Log.e("", "profile insertion i = " + i);
                    } else if (status.matches("403") || status.matches("401")) {
                        Toast.makeText(Ac_profileActivity.this, R.string.token_authentication_failed,
                                Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(Ac_profileActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        finish();
                    }

                } catch (JSONException e) {
                    // getClass() here is the inner task class, so the error is reported under
                    // registerProfile's class name.
                    ErrorReporting.reportError(e, getClass().getName(),regUser);
                    status = "failed";

                    e.printStackTrace();
                }
            } else
                Toast.makeText(Ac_profileActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time,
                        Toast.LENGTH_SHORT).show();


            Dialog.dismiss();

            // Only "True" moves on. "false" gives the update-failed message, and anything else,
            // including "failed" and the 401/403 codes, gives unknown_error.
            if (status.equalsIgnoreCase("True"))
                continueToNext();

            else if (status.equalsIgnoreCase("false"))
                Toast.makeText(Ac_profileActivity.this, R.string.error_occured_while_updating_profile,
                        Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(Ac_profileActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Shows toast with given msg
     */
    public void showToast(String msg) {
        // Uses the application context and centres the toast on screen.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Missing keys yield null values in the text fields. A null gender leaves the spinner at its
     * current position, and an unknown code falls back to position 0. The profession must match an
     * array entry exactly to be selected.
     */
    public void fillprofile(HashMap<String, String> Hprofile) {
        txtFirstName.setText(Hprofile.get(colFirstName));
        txtLastName.setText(Hprofile.get(colLastName));
        tvDOB.setText(Hprofile.get(colDOB));


        txtMonthlyIncome.setText(Hprofile.get(colMonthlyIncome));
        txtCity.setText(Hprofile.get(colCity));
        txtPostalCode.setText(Hprofile.get(colPostalCode));

        String gender = Hprofile.get("Gender");
        if (gender != null)
            switch (gender) {
                case "M":
                    spnrGender.setSelection(0);
                    break;
                case "F":
                    spnrGender.setSelection(1);
                    break;
                case "T":
                    spnrGender.setSelection(2);
                    break;
                default:
                    spnrGender.setSelection(0);
                    break;
            }
        // indexOf returns -1 when the stored profession is not in the current array; the first
        // entry is selected then.
        int i = Arrays.asList(arrProfession).indexOf(Hprofile.get(colProfession));

        spinprofession.setSelection(Math.max(i, 0));

    }

    /*
     * Continue action after successful profile update
     * */
    public void continueToNext() {
        // Maps accType 1 to DepositHomeActivity, 2 to TermDepositsActivity, 3 to LoanHomeActivity
        // and 4 to Ac_openNRIAddressActivity, with everything else going to
        // Ac_Open_SB_CDCCActivity. Calling finish afterwards removes this form from the back
        // stack.
        Intent intentTonext;
        switch (accType) {
            case 1:
                intentTonext = new Intent(this, DepositHomeActivity.class);
                break;
            case 2:
                intentTonext = new Intent(this, TermDepositsActivity.class);
                break;
            case 3:
                intentTonext = new Intent(this, LoanHomeActivity.class);
                break;
            case 4:
                intentTonext = new Intent(this, Ac_openNRIAddressActivity.class);
                break;
            default:
                intentTonext = new Intent(this, Ac_Open_SB_CDCCActivity.class);
                break;
        }
        startActivity(intentTonext);
        finish();
    }

}
