/*
 * Lets the user choose an account and a from/to date range, then either open the transaction
 * history for that range or download a mini-statement PDF for it. Both date pickers share one
 * listener, and the FromTo field records which text box the picked date should fill. Both buttons
 * read the same three inputs and must pass validateFields. The download path checks storage
 * permission according to the Android version and fetches the PDF body through APIRequests in an
 * AsyncTask. It then writes the file to the public Downloads folder and hands it to a PDF viewer
 * through a FileProvider URI.
 */
package com.norriria.passbook;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Class File Holds the overall structure and the functions responsible for downloading mini statements.
 * This interface also provides a time slot for the users to provide and select information based on which the desired
 * mini statements can be downloaded.
 */

public class Pasbk_trnscnFromToActivity extends Activity implements View.OnClickListener {

    /**
     * These are read from the inputs on each button press; the download task later reads Acno
     * again to name the saved file.
     */
    String From, To, Acno;
    private EditText editFrom, editTo;
    private ImageButton imgbtnFrom, imgbtnTo;
    private Calendar calender;
    private Spinner spinnerAccNo;
    private int day, month, year;
    SimpleDateFormat dateFormat;
    Button btnDone;
    /**
     * Tells the picker which field to fill: 1 for From, 2 for To, and 0 when no picker is pending.
     */
    int FromTo = 0;
    DatabaseHelper dbhelper;
    HelperFunctions helpersfn;
    private static final int REQUEST_CODE = 1;
    private static final int PICK_PDF_FILE = 2;
    long did;
    Context mContext;
    Button downloadStatment;
    private File files;
    HelperIMPS helperIMPS;
    String url, appKey, macId;
    DownloadManager downloadManager;
    private String regUser;

    /**
     *
     * @param savedInstanceState
     * This provides default information regarding the application context and other entities which needs to be transferred from activity to activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactionfromto);
        mContext = this;
        editFrom = findViewById(R.id.editFrom);
        editTo = findViewById(R.id.editTo);
        // Every date on this screen uses the yyyy-MM-dd form, which is what onDateSet writes and
        // what validateFields parses.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //hold date
        calender = Calendar.getInstance();
        helpersfn = new HelperFunctions(this);
        regUser = helpersfn.getCustomerName();
        dbhelper = new DatabaseHelper(this);

        imgbtnFrom = findViewById(R.id.imgbtnFrom);
        imgbtnFrom.setOnClickListener(this);
        imgbtnTo = findViewById(R.id.imgbtnTo);
        imgbtnTo.setOnClickListener(this);
        btnDone = findViewById(R.id.btnOk);
        btnDone.setOnClickListener(this);
        downloadStatment = findViewById(R.id.downloadStatementButton);
        downloadStatment.setOnClickListener(this);

        spinnerAccNo = findViewById(R.id.spinnerAccno);
        // Today's day, month and year become the starting selection of both date pickers.
        day = calender.get(Calendar.DAY_OF_MONTH);
        month = calender.get(Calendar.MONTH);
        year = calender.get(Calendar.YEAR);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        helperIMPS = new HelperIMPS(this);
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        // initateDownload appends the account and date query string to this base URL.
        url = ip + "/passbook/ministatement-pdf/";
        macId = helperIMPS.getMacID();
        // Installs a VM policy built with no detections enabled, which replaces any StrictMode VM
        // checks set for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The spinner must be filled here because both buttons read its selected item.
        loadAccno();
    }

    /**
     * This method inflates the menu
     * @param menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     *
     * @param ev
     * @return
     * This Method ignores the user's touches once the session has been logged out
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (helpersfn.LogOut() == 1)
            return false;

        return super.dispatchTouchEvent(ev);
    }

    /**
     *
     * @param v
     * This Method Commands the view of the application context depending on the onClick Listener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk: {

                From = editFrom.getText().toString();
                To = editTo.getText().toString();
                Acno = spinnerAccNo.getSelectedItem().toString();

                if (validateFields()) {

                    Intent intentTOtrandetails = new Intent(Pasbk_trnscnFromToActivity.this, Pasbk_trnscnHistoryActivity.class);
                    intentTOtrandetails.putExtra("From", From);
                    intentTOtrandetails.putExtra("To", To);
                    intentTOtrandetails.putExtra("acNo", Acno);
                    startActivity(intentTOtrandetails);
                }
                break;
            }
            case R.id.downloadStatementButton:
            {
                // Permission handling depends on the version. At exactly API 29 write access is
                // checked. At API 30 and above read and manage storage are requested and the
                // download starts without waiting for the answer. Older versions check write
                // access through ActivityCompat. All requests use code 1, which is the code
                // onRequestPermissionsResult handles.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        Log.v("","Permission is granted");
                        initateDownload();

                    } else {
                        // Only a request is made here; because the granted branch of
                        // onRequestPermissionsResult is empty, the download starts on a later tap
                        // of the button.
                        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.MANAGE_EXTERNAL_STORAGE}, 1);
                    initateDownload();
                }else {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        initateDownload();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            }

            case R.id.imgbtnFrom:
                // Set before the dialog opens so the shared listener knows which field to fill.
                FromTo = 1;
                // With managed dialogs, showDialog builds the dialog for each id once through
                // onCreateDialog and then reuses it, so each picker keeps its own last selection.
                showDialog(1);
                break;
            case R.id.imgbtnTo:
                FromTo = 2;
                showDialog(2);
                break;

        }
    }

    /**
     * Method is responsible for downloading the pdf and validation the process of downloading a file.
     */
    private void initateDownload() {
        From = editFrom.getText().toString();
        To = editTo.getText().toString();
        Acno = spinnerAccNo.getSelectedItem().toString();
        if (validateFields()) {
            // APIGetReq receives the URL with its query, the app key and the MAC ID, in that
            // order; the query has the form
            // "?acNo=<account>&fromDate=yyyy-MM-dd&toDate=yyyy-MM-dd".
            new DownloadFileAsynTask().execute((url + "?acNo=" + Acno + "&fromDate=" + From + "&toDate=" + To), appKey, macId);
        }
    }

    private boolean validateFields() {
        try {
            // Today is formatted and parsed back so it becomes a midnight value, the same kind of
            // value the parsed From and To dates are.
            String currentDate = dateFormat.format(calender.getTime());
            // A field that is blank after trimming fails first, with the required-fields message.
            if (From.trim().matches("") || To.trim().matches("") || Acno.trim().matches("")) {
                Toast.makeText(this, R.string.required_all_fields, Toast.LENGTH_LONG).show();
                return false;
            } else if (dateFormat.parse(From).after(dateFormat.parse(currentDate)) || (dateFormat.parse(To).after(dateFormat.parse(currentDate)))) {
                Toast.makeText(this, R.string.oops_selected_date_is_greater, Toast.LENGTH_LONG).show();
                return false;
            } else if (dateFormat.parse(From).after(dateFormat.parse(To))) {
                Toast.makeText(this, R.string.oops_selected_date_is_incorrect, Toast.LENGTH_LONG).show();
                return false;
            }

        } catch (ParseException e) {
            // Text that SimpleDateFormat cannot parse is reported along with the customer name and
            // shown as a toast, and the inputs count as invalid.
            ErrorReporting.reportError(e, getClass().getName(), regUser);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d("error==>", e.getMessage());
            return false;
        }
        return true;

    }

    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // Both ids get the same listener; the starting date from onCreate applies only the first
        // time each dialog is built.
        return new DatePickerDialog(this, datePickerListener, year, month, day);

    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedyear, int monthOfYear, int dayOfMonth) {
            String selectedDate = "";
            String Month, day;
            Month = "";
            day = "";

            // DatePicker months run from 0 to 11, so one is added. A single-digit month or day
            // gets a leading "0", so monthOfYear 2 and dayOfMonth 7 produce "-03-" and "-07".
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10)
                Month = "0";

            if (dayOfMonth < 10)
                day = "0";

            selectedDate = selectedyear + "-" + Month + monthOfYear + "-" + day + dayOfMonth;

            switch (FromTo) {
                case 1:

                    editFrom.setText(selectedDate);

                    break;
                case 2:
                    editTo.setText(selectedDate);
                    break;

            }
            // Reset so that a later callback with no button press fills neither field.
            FromTo = 0;
        }
    };

    public void loadAccno() {
        // Spinner Drop down elements
        List<String> listAcno = new ArrayList<String>();
        String acno;
        // Each row's "acno" value becomes a spinner entry, in the order the database returns the
        // rows.
        List<HashMap<String, String>> allAcNo = dbhelper.getAll_acntDetails();
        for (HashMap<String, String> temp : allAcNo) {
            String accountNumber = temp.get("acno");
            listAcno.add(accountNumber);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listAcno);

        // attaching data adapter to spinner
        spinnerAccNo.setAdapter(adapter);

        // If an account number is saved under the "acno" preference, that entry is selected.
        acno = getApplicationContext().getSharedPreferences("acno", Context.MODE_PRIVATE).getString("acno", null);
        if (acno != null) {
            int spinnerPosition = adapter.getPosition(acno);
            spinnerAccNo.setSelection(spinnerPosition);
        }

    }

    /**
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     * This method shows a message when the storage permission is denied
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled. A denial shows a toast, and a grant takes no further
        // action.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "Permission denied to write external storage.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This class Downloads the file as a pdf, it also checks for error and empty responses, if the request returns an error the corresponding message will be displayed to the
     * end user
     */
    class DownloadFileAsynTask extends AsyncTask<String, Void, String> {

        /**
         * Each task run creates its own dialog; it cannot be cancelled, so the user waits until
         * the response arrives.
         */
        private ProgressDialog Dialog = new ProgressDialog(Pasbk_trnscnFromToActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(getApplicationContext());
            // This blocking GET runs off the UI thread; the returned string is either a status
            // word or the PDF body.
            String responseData = apiReq.APIGetReq(params[0], params[1], params[2]);
            Log.e("url", params[0]);
            return responseData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Dialog.cancel();
            // "error" and "empty" are compared after trimming and without regard to case; any
            // other response is treated as file content.
            if (s.trim().equalsIgnoreCase("error")) {
                Toast.makeText(Pasbk_trnscnFromToActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            } else if (s.trim().equalsIgnoreCase("empty")) {
                Toast.makeText(Pasbk_trnscnFromToActivity.this, R.string.file_download_error, Toast.LENGTH_SHORT).show();
            } else {
                // The name joins the account number and the current time in milliseconds, so
                // repeated downloads for one account create new files, e.g.
                // Ministatment_<acno>_<millis>.pdf in public Downloads.
                File sampleDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ministatment_" + Acno + "_" + System.currentTimeMillis() + ".pdf");
                try {
                    FileOutputStream fos = new FileOutputStream(sampleDir);
                    // ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so the
                    // string converts back into the body bytes one per character.
                    byte[] contentInBytes = s.getBytes("ISO-8859-1");
                    fos.write(contentInBytes);
                    fos.flush();
                    fos.close();
                    openFile(sampleDir);
                } catch (Exception ex) {
                    // A write failure is reported but the user is not shown a message.
                    ErrorReporting.reportError(ex, getClass().getName(), regUser);
                    ex.printStackTrace();
                }
            }
        }

        public void openFile(File url) {

            // The authority is the package name plus ".provider" and must match the provider the
            // app declares; the viewer gets a content URI, not a file path.
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", url);
            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving viewer open the content URI.
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Only paths containing ".pdf" are opened, and names built in onPostExecute always
            // contain it.
            if (url.toString().contains(".pdf")) {
                // PDF file
                pdfOpenintent.setDataAndType(uri, "application/pdf");
                startActivity(pdfOpenintent);
            }
        }
    }

}
