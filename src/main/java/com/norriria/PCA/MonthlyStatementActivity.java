/*
 * Shows a credit account's limit and balances, then fetches and lists the bill statement for a
 * month the user picks. onCreate builds a heading from the saved language and product-name
 * preferences, fills the balance box from the JSON passed in the launching Intent, and wires the
 * month field and Go button. Picking a month in the dialog stores month and year in fields, and Go
 * sends them with the device ID and app key to the bill-statement endpoint on a background task.
 * The task's result rebuilds the transaction list with the row builders here and in
 * HelperFunctions, or sends the user to the PIN screen on an auth failure.
 */
package com.norriria.PCA;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.MonthYearPickerDialog;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyStatementActivity extends BaseActivity implements View.OnClickListener{

    TextView ac_due_mac_credit_amt,ac_availed,ac_available,txt_head;
    EditText medtdate;

    Button mBtnGo;
    LinearLayout lay_transaction,lay_header,lay_transaction_topbox;

    /**
     * Customer name passed to every ErrorReporting call so reports can be tied to the user.
     */
    private String regUser;
    HelperFunctions helperFn;
    SimpleDateFormat dateFormat,dateFormat2;
    /**
     * month and year start empty and are filled only by the date listener, which is what lets the
     * Go handler tell whether a month has been picked.
     */
    String PCAStatementData,macID,Url="",appKey,month="",year="",Heading="";
    DatabaseHelper dbhelper;
    Context context;
    ArrayList<HashMap<String, String>> list_trnscn;
    String languageToLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_statement);
        context =  this;

        // A JSON string with DebitLimit, AvailedBalance and CurrentBalance, parsed by
        // setPCAStatementData at the end of onCreate.
        PCAStatementData = getIntent().getStringExtra("PCAStatementdata");
        list_trnscn = new ArrayList<HashMap<String, String>>();
        ac_due_mac_credit_amt = (TextView)findViewById(R.id.ac_due_mac_credit_amt);
        ac_availed = (TextView)findViewById(R.id.ac_availed);
        ac_available = (TextView)findViewById(R.id.ac_available);
        txt_head = (TextView) findViewById(R.id.txt_head);
        dbhelper = new DatabaseHelper(this);
        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");

        // The endpoint is the base address from resources plus a fixed path, so changing the
        // server only needs the string resource.
        String ip = getString(R.string.ip);
        Url = ip+"/accounts/get-bill-statement/";

        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        languageToLoad = sharedPreferenceManager.getLanguage();
        SharedPreferences prefpca = getApplicationContext().getSharedPreferences("PCADetails", 0);
        String PCAProdName = prefpca.getString("PCAProductName","");
        String PCAProductNameRegional = prefpca.getString("PCAProductNameRegional","");
        // The preference manager reports "empty" when no language was saved, so that case falls
        // back to English.
        if(languageToLoad.equals("empty")){
            languageToLoad = "en";
        }
        // Only "en" picks the English product name; every other language uses the regional one. A
        // missing preference yields "", leaving the heading as a space followed by the statement
        // label.
        if(languageToLoad.equals("en")){
            Heading = PCAProdName;
        }else{
            Heading = PCAProductNameRegional;
        }
        Heading = Heading + " " +getString(R.string.credit_AC_Statement);
        macID = helperFn.getUUID();
        appKey = getString(R.string.appKey);
        lay_header = (LinearLayout)findViewById(R.id.linear_lay);
        lay_header.setBackgroundResource(R.color.white);
        lay_transaction = (LinearLayout)findViewById(R.id.lay_transaction_outline);
        lay_transaction_topbox = (LinearLayout)findViewById(R.id.lay_transaction_topbox);

        LinearLayout linearLay_acNo = new LinearLayout(this);
        linearLay_acNo.setOrientation(LinearLayout.HORIZONTAL);

        ActionBar.LayoutParams rowlayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);

        linearLay_acNo.setLayoutParams(rowlayoutParams);
        ActionBar.LayoutParams lefttvparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
        TextView txtview_acNo = new TextView(this);
        // Gravity value 1 is CENTER_HORIZONTAL, centering the heading text.
        txtview_acNo.setGravity(1);
        txtview_acNo.setText(Heading);
        txtview_acNo.setTextColor(Color.parseColor("#000000"));
        txtview_acNo.setBackgroundResource(R.color.white);
        txtview_acNo.setLayoutParams(lefttvparams);
        txtview_acNo.setPadding(0,0,0,0);
        txtview_acNo.setTextSize(20);
        txtview_acNo.setTypeface(Typeface.create("Arial",Typeface.NORMAL));
        linearLay_acNo.addView(txtview_acNo);
        lay_header.addView(linearLay_acNo);

        medtdate=(EditText)findViewById(R.id.txtmonthandyear);
        // Not focusable but clickable, so a tap opens the month picker through onClick instead of
        // the keyboard.
        medtdate.setFocusable(false);
        medtdate.setClickable(true);
        medtdate.setOnClickListener(this);

        mBtnGo = (Button) findViewById(R.id.btn_go);
        mBtnGo.setOnClickListener(this);

        // Runs last because it writes into text views that must already be looked up above.
        setPCAStatementData(PCAStatementData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtmonthandyear:
                MonthYearPickerDialog pd = new MonthYearPickerDialog();
                pd.setListener(datePickerListener);
                pd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
                break;
            case R.id.btn_go:
                // Both fields are set together by onDateSet, so before any pick both are empty and
                // the toast is shown instead of a request.
                if((!month.isEmpty())&&(!year.isEmpty()))
                {
                    // Argument order must match the params indexes read in doInBackground: 0 URL,
                    // 1 macID, 2 appKey, 3 year, 4 month. A new task is created on each press
                    // because an AsyncTask runs only once.
                    new updateDB().execute(Url,macID,appKey,year,month);
                }
                else
                {
                    Toast.makeText(this,R.string.select_month_and_year, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedyear,
                              int monthOfYear, int dayOfMonth) {
            // The month number is stored as given by the picker and sent unchanged as the
            // request's month, and the same number selects the display name.
            month = String.valueOf(monthOfYear);
            String MonthName = getMonthName(monthOfYear);
            year = String.valueOf(selectedyear);
            // The displayed text, such as a month name, " - " and the year, is later reused as the
            // heading of the statement list.
            medtdate.setText(MonthName + " - " + selectedyear);
        }
    };

    /**
     * Maps 1 to 12 onto localized month names; any other number falls to default and returns "",
     * so the field would show only " - " and the year.
     */
    public String getMonthName(int month)
    {
        String monthName = "";
        switch (month)
        {
            case 1:
                monthName = getString(R.string.january);
                break;
            case 2:
                monthName = getString(R.string.february);
                break;
            case 3:
                monthName = getString(R.string.march);
                break;
            case 4:
                monthName = getString(R.string.april);
                break;
            case 5:
                monthName = getString(R.string.may);
                break;
            case 6:
                monthName = getString(R.string.june);
                break;
            case 7:
                monthName = getString(R.string.july);
                break;
            case 8:
                monthName = getString(R.string.august);
                break;
            case 9:
                monthName = getString(R.string.september);
                break;
            case 10:
                monthName = getString(R.string.october);
                break;
            case 11:
                monthName = getString(R.string.november);
                break;
            case 12:
                monthName = getString(R.string.december);
                break;
            default:

                break;
        }
        return monthName;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While HelperFunctions.LogOut() returns 1, every touch is swallowed by returning false,
        // so the screen no longer reacts to input.
        if(helperFn.LogOut() == 1){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds a centered, full-width row with one red, bold, 16-size label of msg and data joined
     * by a space; used for the due amount line.
     */
    LinearLayout createSingleRow1(String msg,String data)
    {
        LinearLayout singlerow = new LinearLayout(this);
        singlerow.setBackgroundResource(R.color.white);
        singlerow.setOrientation(LinearLayout.HORIZONTAL);
        singlerow.setGravity(Gravity.CENTER);
        singlerow.setPadding(0,0,0,20);
        ActionBar.LayoutParams rowlayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        singlerow.setLayoutParams(rowlayoutParams);
        try
        {
            TextView txtleft = new TextView(this);
            // Any failure while building the label is reported and logged, and the row is still
            // returned empty, so the caller's addView never gets null.
            txtleft.setTextColor(getResources().getColor(R.color.red));
            txtleft.setText(msg+" "+data);
            txtleft.setGravity(1);
            txtleft.setBackgroundResource(R.color.white);
            txtleft.setTextSize(16);
            txtleft.setTypeface(Typeface.create("Arial",Typeface.BOLD));
            txtleft.setLayoutParams(new TableLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.WRAP_CONTENT,1f));
            singlerow.addView(txtleft);
        }
        catch(Exception e)
        {
            ErrorReporting.reportError(e, this.getClass().getName(),regUser);
            Log.d("Ex", e.getMessage());
        }
        return singlerow;
    }

    /**
     * Like createSingleRow1 but grey and smaller, and the text goes through Html.fromHtml, so data
     * is upper-cased and bolded and any markup in msg is rendered.
     */
    LinearLayout createSingleRow2(String msg,String data)
    {
        LinearLayout singlerow = new LinearLayout(this);
        singlerow.setBackgroundResource(R.color.white);
        singlerow.setOrientation(LinearLayout.HORIZONTAL);
        singlerow.setGravity(Gravity.CENTER);
        singlerow.setPadding(0,0,0,20);
        ActionBar.LayoutParams rowlayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        singlerow.setLayoutParams(rowlayoutParams);
        try
        {
            TextView txtleft = new TextView(this);
            txtleft.setTextColor(getResources().getColor(R.color.grey4));
            txtleft.setText(Html.fromHtml(msg+" <b>"+data.toUpperCase()+"</b> "));
            txtleft.setGravity(1);
            txtleft.setBackgroundResource(R.color.white);
            txtleft.setTextSize(13);
            txtleft.setLayoutParams(new TableLayout.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.WRAP_CONTENT,1f));
            singlerow.addView(txtleft);
        }
        catch(Exception e)
        {
            ErrorReporting.reportError(e, this.getClass().getName(),regUser);
            Log.d("Ex", e.getMessage());
        }
        return singlerow;
    }

    /**
     * Formats the three amounts and shows them with a rupee sign. A missing key or a non-numeric
     * value throws, is reported, and leaves the remaining views untouched, including the top box's
     * visibility.
     */
    public void setPCAStatementData(String data)
    {
        try
        {
            JSONObject Jdata = new JSONObject(data);
            // "#.00" always gives two decimals but no leading zero: 1500 becomes "1500.00" and 0.5
            // becomes ".50".
            DecimalFormat df = new DecimalFormat("#.00");

            String MaximumCreditAmount = Jdata.getString("DebitLimit");
            String AvailedAmount = Jdata.getString("AvailedBalance");
            String AvailableAmount = Jdata.getString("CurrentBalance");
            Double    dmaximumCreditAmount=Double.valueOf(MaximumCreditAmount);
            Double davailedAmount=Double.valueOf(AvailedAmount);
            Double davailableAmount=Double.valueOf(AvailableAmount);

            String strmaximumCreditAmount = df.format(dmaximumCreditAmount);
            String straavailedAmount = df.format(davailedAmount);
            String stravailableAmount = df.format(davailableAmount);

            ac_due_mac_credit_amt.setText(" \u20B9 "+strmaximumCreditAmount);
            ac_availed.setText(" \u20B9 "+straavailedAmount);
            ac_available.setText(" \u20B9 "+stravailableAmount);

            // The "as on" date is the device's current date when the screen opens, not a date from
            // the passed data.
            SimpleDateFormat outputdue = new SimpleDateFormat("dd-MM-yyyy");
            Calendar c = Calendar.getInstance();
            java.util.Date dtoday = c.getTime();
            String formattedDueAsOn = outputdue.format(dtoday);

            txt_head.setText(getString(R.string.acc_status_as_on)+" "+formattedDueAsOn);
            // Made visible only after all three amounts are set, so a parse failure never shows a
            // partly filled box.
            lay_transaction_topbox.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            ErrorReporting.reportError(e, this.getClass().getName(),regUser);
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    private class updateDB extends AsyncTask<String, Void, String>
    {
        /**
         * Created with the task, so each Go press gets its own dialog; it is dismissed at the end
         * of onPostExecute on every path through it.
         */
        private ProgressDialog Dialog = new ProgressDialog(MonthlyStatementActivity.this, R.style.CustomDialog);

        protected void onPreExecute()
        {

            Dialog.setMessage(getString(R.string.getting_monthly_bill_details));
            Dialog.show();
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and only returns the raw response text; all parsing and view
         * changes wait for onPostExecute on the UI thread.
         */
        protected String doInBackground(String... params)
        {
            String responseData;
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();

            listParams.add(new BasicNameValuePair("macID", params[1]));
            listParams.add(new BasicNameValuePair("appKey", params[2]));
            listParams.add(new BasicNameValuePair("year", params[3]));
            listParams.add(new BasicNameValuePair("month", params[4]));
            responseData = apiReq.postRequest(params[0], listParams);

            return responseData;
        }

        protected void onPostExecute(String result)
        {
            JSONObject jsonobject;
            String data, status = "failed";
            // Cleared before any branch, so a new request replaces the previous month's rows
            // instead of appending, and a failure leaves the list empty.
            lay_transaction.removeAllViews();

            // Only text starting with an object or array bracket is parsed; anything else, such as
            // an HTML error page, shows the unknown-error toast.
            if (result.startsWith("{") || result.startsWith("["))
            {
                try
                {
                    jsonobject = new JSONObject(result);

                    status = jsonobject.getString("status");
                    // Only a status of "true", in any letter case, is treated as success. A status
                    // of 401 or 403 goes to the PIN screen, and any other status shows the
                    // no-details toast.
                    if(status.equalsIgnoreCase("true"))
                    {
                        data = jsonobject.getString("data");
                        JSONObject Jdata = new JSONObject(data);
                        JSONArray arrTrans = Jdata.getJSONArray("Transactions");
                        DecimalFormat df = new DecimalFormat("#.00");
                        String DueAmount = Jdata.getString("DueAmount");
                        // Only a positive due amount is formatted; zero or a negative value shows
                        // "0.00". For example 250.5 shows "250.50" and -10 shows "0.00".
                        Double ddueamount = Double.valueOf(DueAmount);
                        String strdueamount="0.00";
                        if (ddueamount > 0.0) {
                            strdueamount = df.format(ddueamount);
                        }
                        // The statement heading reuses the month field's text rather than the
                        // stored month and year fields.
                        lay_transaction.addView(createSingleRow2(getString(R.string.acc_statementfor_month),medtdate.getText().toString()));
                        lay_transaction.addView(createSingleRow1(getString(R.string.due_amount)+" \u20B9 ",strdueamount));
                        // Each transaction adds three views in order: a divider, the particular
                        // with its amount, then its date. An empty Transactions array shows just
                        // the heading and due rows.
                        for (int i = 0; i < arrTrans.length(); i++) {


                            JSONObject Jobjsingletransaction = arrTrans.getJSONObject(i);
                            String Particular = Jobjsingletransaction.getString("Particular");

                            String Date = Jobjsingletransaction.getString("TrnDate");
                            String amount = Jobjsingletransaction.getString("Amount");
                            String CrorDR = Jobjsingletransaction.getString("CrOrDr");
                            Double damount = Double.valueOf(amount);
                            String stramount = df.format(damount);

                            // Server dates in "MM/dd/yyyy HH:mm:ss" are re-formatted as
                            // "dd-MM-yyyy", dropping the time. A date in another format throws,
                            // ending the loop with the rows added so far still shown.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");
                            java.util.Date dDue = sdf.parse(Date);
                            String formattedTime = output.format(dDue);
                            lay_transaction.addView(helperFn.createdeviderRow(""));

                            // CrOrDr must be an integer string; it is passed to both helper rows,
                            // and a non-numeric value throws into the catch below.
                            lay_transaction.addView(helperFn.createRowforTrnscn(Particular,stramount,Integer.parseInt(CrorDR)));
                            lay_transaction.addView(helperFn.createRowforTrnscn1(formattedTime,Integer.parseInt(CrorDR)));

                        }
                    }
                    else if(status.matches("403")||(status.matches("401")))
                    {
                        Toast.makeText(MonthlyStatementActivity.this,R.string.token_authentication_failed, Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(MonthlyStatementActivity.this,Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        // Finishing removes this screen so the user cannot return to it without
                        // going through the PIN screen again.
                        finish();
                    }
                    else
                    {
                        Toast.makeText(MonthlyStatementActivity.this,R.string.no_details_found, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {   ErrorReporting.reportError(e,getClass().getName(),regUser);
                    // This toast is shown on every exception.
                    Toast.makeText(MonthlyStatementActivity.this, "status"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    // The exception is only reported and shown; execution continues to the dialog
                    // dismissal below.
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(MonthlyStatementActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            }
            // Reached after every branch, including the finish() path, so the progress dialog
            // never stays on screen after the result is handled.
            Dialog.dismiss();
        }
    }
}
