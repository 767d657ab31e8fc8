/*
 * Collects a term deposit's amount, tenure and tenure unit, asks the server for the maturity
 * amount and rate, and passes the choices on to the maturity-instruction screen. Choosing a unit
 * in the duration spinner is what triggers the server call: GetMaturityAmount posts the inputs in
 * the background and fills the ROI and maturity fields from the reply. Touching either input field
 * rebuilds the unit spinner, which puts it back on "-select-", so a unit must be picked again
 * after an edit before a new amount is fetched. The forward button goes on only when validate
 * accepts every field, including a fetched maturity amount; it then records the selection in the
 * local database and starts the next screen with the incoming extras plus the account.
 */
package com.norriria.directaccopening;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAccountActivity extends BaseActivity implements View.OnClickListener {
    private ImageView nextButton;
    private Spinner account_spinner, spinner_duration;
    private ArrayList durationList;
    private ArrayAdapter<String> durationAdapter;
    private EditText etAmount, etYears;
    private TextView tvMaturityAmount, tvRoi;
    private String depositType;
    Boolean B_amount = false, B_years = false;
    DatabaseHelper dbhelper;
    HelperFunctions helper;
    String ProductID;
    HelperIMPS helperIMPS;
    List<HashMap<String, String>> listAcno;
    String mode;
    /**
     * Mode holds the one-letter unit code sent to the server ("Y", "M" or "D"), mapped from the
     * spinner label; it keeps its last value between requests.
     */
    String Mode, maturityAmount, maturityAmtValue;
    String durations;
    String ip;
    private JSONObject jsonObject;
    private String status;
    private TextView tvheading;
    /**
     * Position of the chosen row in account_spinner, kept as a string; it starts at "0" to match
     * the spinner's first row and is forwarded so the next screen can preselect the same row.
     */
    String customDisplayAccount = "0";
    String Url = "", macID;
    private String appKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);
        account_spinner = (Spinner) findViewById(R.id.account_spinner);
        spinner_duration = (Spinner) findViewById(R.id.spinner_duration);
        tvMaturityAmount = (TextView) findViewById(R.id.edt_maturity_amount);
        nextButton = (ImageView) findViewById(R.id.btn_forward);
        helperIMPS = new HelperIMPS(this);
        etYears = (EditText) findViewById(R.id.edt_years);
        etAmount = (EditText) findViewById(R.id.edt_amount);
        nextButton.setOnClickListener(this);
        ip = getString(R.string.ip);
        helper = new HelperFunctions(this);

        Intent intent = getIntent();
        dbhelper = new DatabaseHelper(this);
        depositType = intent.getStringExtra("deposit_type");

        tvRoi = (TextView) findViewById(R.id.tv_roi);
        appKey = getString(R.string.appKey);
        ProductID = intent.getStringExtra("ProductID");

        // Rebuilding the unit spinner on each touch resets it to "-select-", which validate
        // rejects, so a changed tenure forces the unit to be chosen again and a fresh request to
        // run; returning false lets the EditText still take the touch and show the keyboard.
        etYears.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                B_years = true;
                spinner_duration();
                return false;
            }
        });

        // Same reset as for the tenure field, so a changed amount also needs the unit picked
        // again.
        etAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                B_amount = true;
                spinner_duration();
                return false;
            }
        });

        // Must run after depositType is read, because the list of units depends on it.
        spinner_duration();
        dbhelper = new DatabaseHelper(this);

        //Obtaining the account number real and display value
        listAcno = dbhelper.getAllAccnoWithShortName();
        List<String> mDisplayAccountList = new ArrayList<String>();
        for (HashMap<String, String> temp : listAcno) {
            // Each row reads like "Savings - 1001"; this display text, not the bare account
            // number, is what onClick later sends as acno.
            String displayName = temp.get("shortName") + " - " + temp.get("accno");
            mDisplayAccountList.add(displayName);
        }
        //populating the display numbers list in Spinner
        ArrayAdapter<String> accAdapter = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, mDisplayAccountList);
        accAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        account_spinner.setAdapter(accAdapter);

        //Remembers the position of the selected account
        account_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                customDisplayAccount = String.valueOf(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //spinner_duration is used to calculate maturity amount
        spinner_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also fires for the automatic first-row selection after spinner_duration()
                // installs a new adapter; that case stops at the "-select-" check below.
                String duration=etYears.getText().toString();
                String S_amount = etAmount.getText().toString();
                if(!S_amount.isEmpty() && !duration.isEmpty()){
                    mode = spinner_duration.getSelectedItem().toString();
                    double rawDuration, openingAmount;
                    try {
                        rawDuration = Double.parseDouble(duration);
                        openingAmount = Double.parseDouble(S_amount);
                    } catch (NumberFormatException e) {
                        // Text that is not a number, such as ".", ends the handler quietly without
                        // a request.
                        return;
                    }
                    // A zero in either field also skips the request, e.g. amount "500" with tenure
                    // "0".
                    if(rawDuration!=0 && openingAmount!=0 && !mode.equals("-select-")) {
                        macID = helper.getUUID();
                        Url= ip + "/term-deposit/get-maturity-amount/";
                        // Only the three unit labels can reach here because "-select-" is excluded
                        // above; e.g. "Month(s)" becomes "M".
                        switch(mode){
                            case "Year(s)":
                                Mode="Y";
                                break;
                            case "Month(s)":
                                Mode="M";
                                break;
                            case "Day(s)":
                                Mode="D";
                                break;
                        }
                        // The argument order must match the indices read in doInBackground: 0 URL,
                        // 1 mac id, 2 product id, 3 amount, 4 duration, 5 unit code, 6 app key.
                        new GetMaturityAmount().execute(Url,macID, ProductID, S_amount, duration, Mode, appKey);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvheading = (TextView) findViewById(R.id.tvheading);
        // TextUtils.equals accepts a null depositType, which falls through to the generic
        // term-deposit heading.
        if (TextUtils.equals(depositType, "FD")) {
            tvheading.setText(R.string.enter_fixed_deposit_details);
        } else if (TextUtils.equals(depositType, "RD")) {
            tvheading.setText(R.string.enter_recurring_deposit_details);
        } else if (TextUtils.equals(depositType, "CC")) {
            tvheading.setText(R.string.enter_cumulative_deposit_details);
        } else {
            tvheading.setText(R.string.enter_term_deposit_details);
        }

        mode = spinner_duration.getSelectedItem().toString();
        durations = etYears.getText().toString();
    }

    /**
     * Returns true when the input is not acceptable, so callers stop on true; the check order
     * decides which message appears first. The zero checks compare the literal text, so "0" is
     * refused while "00" moves on to later checks. An empty maturity amount fails with no message;
     * that field stays empty until a request succeeds, because onPostExecute clears it before
     * parsing.
     */
    public boolean validate() {
        if (etAmount.getText().toString().length() <= 0) {
            etAmount.setError(getString(R.string.please_provide_amount));
            return true;
        } else if (etAmount.getText().toString().equals("0")) {
            Toast.makeText(this, R.string.amount_should_not_be_less_than_1, Toast.LENGTH_SHORT).show();
            return true;
        } else if (etYears.getText().toString().length() <= 0) {
            etYears.setError(getString(R.string.please_provide_period));
            return true;
        }else if(etYears.getText().toString().equals("0")){
            Toast.makeText(this, R.string.tenure_deposit_should_not_be_less_than_1, Toast.LENGTH_SHORT).show();
            return true;
        }else if(tvMaturityAmount.getText().toString().length() <= 0){
            return true;
        }else if(spinner_duration.getSelectedItem().toString().equals("-select-")){
            Toast.makeText(this, R.string.select_duration, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_forward) {
            if (validate())
                return;
            String amount = etAmount.getText().toString();
            String duration = etYears.getText().toString();
            Intent intent = new Intent(SelectAccountActivity.this, MaturityInstructionTermDeposit.class);
            // Copying all incoming extras, such as deposit_type and ProductID, lets the next
            // screen read them too.
            Bundle bundle  = getIntent().getExtras();
            if(bundle != null){
                intent.putExtras(bundle);
            }

            maturityAmount=tvMaturityAmount.getText().toString();
            String Roi=tvRoi.getText().toString();
            // This is the spinner's display text ("shortName - accno"), not the bare account
            // number.
            String acno = account_spinner.getSelectedItem().toString();
            dbhelper.insertDrctAccOpeningSelectAcc(acno,maturityAmount,amount,duration,Mode,Roi);
            if(amount.equals("0")) {
                Toast.makeText(this, R.string.please_enter_the_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
            }else {
                intent.putExtra("acno",acno);
                intent.putExtra("customDisplayAccountNumber",customDisplayAccount);
                startActivity(intent);
            }
        }
    }




    /**
     * Builds a fresh list and adapter on every call; RD deposits get no "Day(s)" option.
     * Installing a new adapter moves the selection back to the first entry, "-select-".
     */
    public void spinner_duration() {
        durationList = new ArrayList<>();
        if (TextUtils.equals(depositType, "RD")) {
            durationList.add("-select-");
            durationList.add("Year(s)");
            durationList.add("Month(s)");
        } else {
            durationList.add("-select-");
            durationList.add("Year(s)");
            durationList.add("Month(s)");
            durationList.add("Day(s)");
        }
        durationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, durationList);
        spinner_duration.setAdapter(durationAdapter);
    }

    /**
     * A new instance is created for each qualifying unit selection, since an AsyncTask can be
     * executed only once.
     */
    public class GetMaturityAmount extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(SelectAccountActivity.this,R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.processing));
            // Because the dialog cannot be cancelled, the user cannot change inputs while the
            // request runs; the keyboard is hidden through tvRoi's window token.
            Dialog.setCancelable(false);
            Dialog.show();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tvRoi.getWindowToken(), 0);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... prams) {
            APIRequests apiReq = new APIRequests(SelectAccountActivity.this);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mac_id", prams[1]));
            params.add(new BasicNameValuePair("productId", prams[2]));
            params.add(new BasicNameValuePair("amount", prams[3]));
            params.add(new BasicNameValuePair("duration", prams[4]));
            params.add(new BasicNameValuePair("mode", prams[5]));
            params.add(new BasicNameValuePair("appKey", prams[6]));
            // Returns the raw response text from postRequest, which onPostExecute then parses as
            // JSON.
            return apiReq.postRequest(prams[0], params);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            Dialog.dismiss();
            Log.e("result", " " + res);
            // Clearing both fields first means a failed reply, or one whose status is not "true",
            // leaves them empty, and validate then rejects the screen.
            tvRoi.setText("");
            tvMaturityAmount.setText("");
            status = null;
            try {
                // status and jsonObject are fields; status is cleared above so a response that
                // fails to parse is not treated as a success in the check below.
                jsonObject = new JSONObject(res);
                status = jsonObject.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if("true".equals(status)) {
                try {
                    // maturityAmt holds a JSON document encoded as a string, so it is parsed a
                    // second time to read MaturityAmtValue and ROI; if either key is missing, the
                    // exception comes before either setText and both fields stay empty.
                    maturityAmount = jsonObject.getString("maturityAmt");
                    jsonObject = new JSONObject(maturityAmount);
                    maturityAmtValue = jsonObject.getString("MaturityAmtValue");
                    String roi=jsonObject.getString("ROI");
                    tvRoi.setText(roi);
                    tvMaturityAmount.setText(maturityAmtValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While helper.LogOut() returns 1, every touch is swallowed before it reaches any view;
        // otherwise touches go through normal dispatch.
        if(helper.LogOut()==1)
            return false;
        return super.dispatchTouchEvent(ev);
    }
}
