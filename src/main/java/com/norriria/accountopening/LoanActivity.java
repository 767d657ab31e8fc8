/*
 * Collects a loan request through five profession-specific form pages and then either submits it
 * or passes it on. The profession spinner chooses the ViewPager page, and swipes are undone so the
 * page and the spinner stay in step. The Next button points shared view fields at the current
 * page's views, checks them with Validate, and builds one JSON body in Acopenobj. When IsCustomer
 * is true, OutwardSync posts that body in the background and opens the alert screen with the
 * returned reference. Otherwise the JSON string goes to the selfie screen. The answers to the
 * existing EMI question come from radio button clicks and are kept in nullable flags, which
 * validation requires on the retired and home maker pages.
 */
package com.norriria.accountopening;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.Enumes;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the profession spinner, so the same onItemSelected also serves when
 * the page change listener calls it by hand.
 */
public class LoanActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    DatabaseHelper db;
    SharedPreferenceManager sharedPreferenceManager;
    MyPagerAdapter PagAdapter;
    ViewPager pager;
    /**
     * Key under which the stored profile map holds the profession text; that text is matched
     * against the emptype array to preselect the spinner.
     */
    static final String colProfession   = "Profession";
    /**
     * Both are read from string resources in onCreate. appKey goes into every request body, and ip
     * is the base that OutwardSync appends the request path to.
     */
    String appKey,ip;
    String url;

    HelperIMPS helperIMPS;
    /**
     * These view fields have no fixed page. Each Next click points them at the current page's
     * views, whose ids end in 2 to 5 for pages 1 to 4, and Validate then reads them. They only
     * describe the page that was current at the last click.
     */
    Spinner  spinner_res_type,spinner_purpose,spinner_emp;
    Spinner spinemptype, spinner_course;
    EditText cmpny,no_years, amount, Timeperiod,Institution;
    String ProductScheme;
    /**
     * Taken from the launching intent and false when the extra is missing. It decides whether the
     * profession is locked to the stored profile and whether the request is posted here or handed
     * to the selfie screen.
     */
    Boolean IsCustomer;
    /**
     * Loaded only when IsCustomer is false and stays null otherwise.
     */
    HashMap<String,String> Hprofile = null;
    /**
     * Rebuilt on every valid Next click. OutwardSync.doInBackground reads this field when it runs,
     * so the posted body is whatever the field holds at that moment.
     */
    JSONObject Acopenobj;
    ConnectionDetector cd ;
    String languageToLoad ;

    /**
     * Resource array of profession texts, used only to turn the profile's profession into a
     * spinner position.
     */
    String[] arrProfession ;

    public AutoCompleteTextView autoCompletebranch;

    HelperFunctions helperFn ;
    private String regUser;
    /**
     * Three-valued EMI answers: null until a radio button is checked, true or false afterwards.
     * Validate case 2 requires HasEMI and case 4 requires HasEMIHomemeker to be non-null before
     * those pages can be sent.
     */
    Boolean HasEMI = null;
    Boolean HasEMIHomemeker = null;
    /**
     * Wires the pager, reads the launch extras, fixes the profession where the caller requires it,
     * and installs the single Next handler that does all the submission work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // The stored language is read and written straight back. languageToLoad is kept so that
        // Validate can write it again later.
        languageToLoad = sharedPreferenceManager.getLanguage();
        sharedPreferenceManager.setLanguage(languageToLoad);

        pager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter offers five pages in a fixed order: salaried, self employed, retired,
        // student and home maker. onItemSelected and the page checks in the click handler both
        // depend on that order.
        PagAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(PagAdapter);

        appKey = getString(R.string.appKey);
        db = new DatabaseHelper(this);
        ip = getString(R.string.ip);
        cd= new ConnectionDetector(this);
        Intent intent = getIntent();
        ProductScheme = intent.getStringExtra("ProductScheme");
        // getBooleanExtra gives false when the caller did not set the extra, so a plain launch is
        // treated as a non-customer.
        IsCustomer = intent.getBooleanExtra("IsCustomer", false);
        helperIMPS = new HelperIMPS(this);

        helperFn = new HelperFunctions(this);
        regUser = helperFn.getCustomerName();

        spinemptype=(Spinner) findViewById(R.id.spinneremptype);
        // Registered before the selections below, so that when the spinner reports them,
        // onItemSelected moves the pager to the matching page.
        spinemptype.setOnItemSelectedListener(this);
        // A swipe would show another profession's page than the one chosen, and the request would
        // mix the two; the pager goes back to the chosen profession's page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onItemSelected(spinemptype, null, spinemptype.getSelectedItemPosition(), 0);
            }
        });
        arrProfession = getResources().getStringArray(R.array.emptype);
        // For non-customers the profession comes from the stored profile. Its text is looked up in
        // the emptype array to get a spinner position, and the spinner is then locked. When the
        // text is not in the array, indexOf yields -1.
        if(IsCustomer == false){
            Hprofile = db.getProfile();
            int position =  Arrays.asList(arrProfession).indexOf(Hprofile.get(colProfession));
            spinemptype.setEnabled(false);
            spinemptype.setSelection(position);

        }
        // Runs after the profile block, so for this scheme position 3 overrides any profession
        // taken from the profile. The spinner is locked in either case.
        if(ProductScheme.equals("Educational Loan")){
            spinemptype.setSelection(3);
            spinemptype.setEnabled(false);

        }
        Button btnnext = (Button)findViewById(R.id.btnnext);
        // Every branch has the same shape. It looks up the current page's views, validates them,
        // builds Acopenobj from the shared keys plus that page's own keys, and then submits.
        // Adding a page needs a branch here, a Validate case and an adapter page.
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Salaried page: the only page that sends CompanyName; it also sends NoOfYears.
                if(pager.getCurrentItem() == 0) {
                    cmpny = (EditText) findViewById(R.id.cmpny);
                    no_years = (EditText) findViewById(R.id.no_years);
                    amount = (EditText) findViewById(R.id.amount);
                    spinner_res_type = (Spinner) findViewById(R.id.spinresidencetype);
                    Timeperiod = (EditText) findViewById(R.id.timeperiod);
                    spinner_purpose = (Spinner) findViewById(R.id.spinpurpose);
                    autoCompletebranch = (AutoCompleteTextView) findViewById(R.id.Pref_branch_ln);
                    // Validate has to run after the lookups above, because it reads the fields
                    // they have just set.
                    if (Validate(0)) {
                        try {
                            if(Validate(0)) {
                                // ResidenceType is sent one-based. Validate has already rejected
                                // position 0, so the value is at least 2; for example, position 2
                                // is sent as 3. LoanPurpose below is sent as the raw position,
                                // which is therefore at least 1.
                                int RsidenceType = spinner_res_type.getSelectedItemPosition()+1;
                                Acopenobj = new JSONObject();
                                Acopenobj.put("appKey", appKey);
                                // ProductType is the same fixed 2 on every page of this screen.
                                Acopenobj.put("ProductType", 2);
                                Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                                Acopenobj.put("ProductScheme", ProductScheme);
                                Acopenobj.put("macID", helperIMPS.getMacID());
                                Acopenobj.put("CompanyName", cmpny.getText().toString());
                                Acopenobj.put("Duration", Timeperiod.getText().toString());
                                Acopenobj.put("ResidenceType", RsidenceType);
                                Acopenobj.put("NoOfYears", no_years.getText().toString());
                                Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItemPosition());
                                Acopenobj.put("IntendedAmount", amount.getText().toString());
                                Acopenobj.put("PreferedBranch", autoCompletebranch.getText().toString());

                                // Customers post at once. Others carry the JSON as a string to the
                                // selfie screen, and this activity finishes, so Back does not
                                // return to the form.
                                if(IsCustomer){
                                    new OutwardSync().execute();
                                }
                                else{
                                    Intent toAc2 = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                    toAc2.putExtra("Acopenobj", Acopenobj.toString());
                                    toAc2.putExtra("ActTitle", "Loan Opening");
                                    startActivity(toAc2);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            Log.e("Exception",e.getMessage()+"");
                        }
                    }
                }
                else if(pager.getCurrentItem() == 1) {
                    // Self employed page: no company name, and it adds EmploymentType as the raw
                    // spinner position, which Validate requires to be above 0.
                    spinner_emp = (Spinner) findViewById(R.id.spinner_emp);
                    no_years = (EditText) findViewById(R.id.no_years2);
                    amount = (EditText) findViewById(R.id.amount2);
                    spinner_res_type = (Spinner) findViewById(R.id.spinresidencetype2);
                    Timeperiod = (EditText) findViewById(R.id.timeperiod2);
                    spinner_purpose = (Spinner) findViewById(R.id.spinpurpose2);
                    autoCompletebranch = (AutoCompleteTextView) findViewById(R.id.Pref_branch_ln2);

                    if (Validate(1)) {
                        try {
                            int RsidenceType = spinner_res_type.getSelectedItemPosition()+1;
                            Acopenobj = new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID", helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", RsidenceType);
                            Acopenobj.put("NoOfYears", no_years.getText().toString());
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItemPosition());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            Acopenobj.put("EmploymentType", spinner_emp.getSelectedItemPosition());
                            Acopenobj.put("PreferedBranch", autoCompletebranch.getText().toString());

                            if(IsCustomer){
                                new OutwardSync().execute();
                            }
                            else{
                                Intent toAc2 = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                toAc2.putExtra("Acopenobj", Acopenobj.toString());
                                toAc2.putExtra("ActTitle", "Loan Opening");
                                startActivity(toAc2);
                                finish();
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                    }
                }
                else if(pager.getCurrentItem() == 2) {
                    // Retired page: no years field. IsExistEMI comes from HasEMI, which
                    // Validate(2) has already required to be set, so a boolean is always sent.
                    amount = (EditText) findViewById(R.id.amount3);
                    spinner_res_type = (Spinner) findViewById(R.id.spinresidencetype3);
                    Timeperiod = (EditText) findViewById(R.id.timeperiod3);
                    spinner_purpose = (Spinner) findViewById(R.id.spinpurpose3);
                    autoCompletebranch = (AutoCompleteTextView) findViewById(R.id.Pref_branch_ln3);

                    if (Validate(2)) {
                        try {
                            int RsidenceType = spinner_res_type.getSelectedItemPosition()+1;
                            Acopenobj = new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID", helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", RsidenceType);
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItemPosition());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            Acopenobj.put("IsExistEMI", HasEMI);
                            Acopenobj.put("PreferedBranch", autoCompletebranch.getText().toString());

                            if(IsCustomer){
                                new OutwardSync().execute();
                            }
                            else{
                                Intent toAc2 = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                toAc2.putExtra("Acopenobj", Acopenobj.toString());
                                toAc2.putExtra("ActTitle", "Loan Opening");
                                startActivity(toAc2);
                                finish();
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                    }
                }
                else if(pager.getCurrentItem() == 3) {
                    // Student page: adds InstitutionName and CourseOfStudy. The course is sent as
                    // the chosen item's text rather than its position.
                    Institution = (EditText) findViewById(R.id.txt_institution);
                    amount = (EditText) findViewById(R.id.amount4);
                    spinner_res_type = (Spinner) findViewById(R.id.spinresidencetype4);
                    Timeperiod = (EditText) findViewById(R.id.timeperiod4);
                    spinner_course = (Spinner) findViewById(R.id.spinner_Course);
                    spinner_purpose = (Spinner) findViewById(R.id.spinpurpose4);
                    autoCompletebranch = (AutoCompleteTextView) findViewById(R.id.Pref_branch_ln4);
                    if (Validate(3)) {
                        try {
                            int RsidenceType = spinner_res_type.getSelectedItemPosition()+1;
                            Acopenobj = new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID", helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", RsidenceType);
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItemPosition());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            Acopenobj.put("InstitutionName", Institution.getText().toString());
                            Acopenobj.put("CourseOfStudy", spinner_course.getSelectedItem().toString());
                            Acopenobj.put("PreferedBranch", autoCompletebranch.getText().toString());

                            if(IsCustomer){
                                new OutwardSync().execute();
                            }
                            else{
                                Intent toAc2 = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                toAc2.putExtra("Acopenobj", Acopenobj.toString());
                                toAc2.putExtra("ActTitle", "Loan Opening");
                                startActivity(toAc2);
                                finish();
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                    }
                }
                else if(pager.getCurrentItem() == 4) {
                    // Home maker page: IsExistEMI comes from HasEMIHomemeker instead of HasEMI.
                    amount = (EditText) findViewById(R.id.amount5);
                    spinner_res_type = (Spinner) findViewById(R.id.spinresidencetype5);
                    Timeperiod = (EditText) findViewById(R.id.timeperiod5);
                    spinner_purpose = (Spinner) findViewById(R.id.spinpurpose5);
                    autoCompletebranch = (AutoCompleteTextView) findViewById(R.id.Pref_branch_ln5);

                    if (Validate(4)) {
                        try {
                            int RsidenceType = spinner_res_type.getSelectedItemPosition()+1;
                            Acopenobj = new JSONObject();
                            Acopenobj.put("appKey", appKey);
                            Acopenobj.put("ProductType", 2);
                            Acopenobj.put("Profession", spinemptype.getSelectedItem().toString());
                            Acopenobj.put("ProductScheme", ProductScheme);
                            Acopenobj.put("macID", helperIMPS.getMacID());
                            Acopenobj.put("Duration", Timeperiod.getText().toString());
                            Acopenobj.put("ResidenceType", RsidenceType);
                            Acopenobj.put("LoanPurpose", spinner_purpose.getSelectedItemPosition());
                            Acopenobj.put("IntendedAmount", amount.getText().toString());
                            Acopenobj.put("IsExistEMI", HasEMIHomemeker);
                            Acopenobj.put("PreferedBranch", autoCompletebranch.getText().toString());

                            if(IsCustomer)
                            {
                                // This branch checks connectivity before posting. Without a
                                // connection it shows a toast, and Acopenobj stays built until the
                                // next click replaces it.
                                if (cd.isConnectingToInternet()) {
                                    new OutwardSync().execute();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT).show();
                                }

                            }
                            else {
                                Intent toAc2 = new Intent(LoanActivity.this, Ac_openSelfieActivity.class);
                                toAc2.putExtra("Acopenobj", Acopenobj.toString());
                                toAc2.putExtra("ActTitle", "Loan Opening");
                                startActivity(toAc2);
                                finish();
                            }
                        } catch (Exception e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs for every touch before any view sees it. When helperFn.LogOut() returns 1, the event is
     * reported as unhandled and goes no further, so the form ignores touches; any other value lets
     * the touch through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(helperFn.LogOut()==1)
        {
            return false;
        }else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Ignores its arguments and reads the spinner's current text, so it behaves the same when the
     * page change listener calls it with a null view. Each known profession text jumps to its page
     * without animation; for example, "Retired" selects page 2. Any other text leaves the page as
     * it is.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String sp1= String.valueOf(spinemptype.getSelectedItem());
        if(sp1.contentEquals("Salaried"))
        {
            // Looks the pager up again by id; this is the same view held in the pager field.
            ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setCurrentItem(0, false);
        }
        else if(sp1.contentEquals("Self Employed"))
        {
            ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setCurrentItem(1, false);
        }
        else if(sp1.contentEquals("Retired"))
        {
            ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setCurrentItem(2, false);
        }
        else if(sp1.contentEquals("Student"))
        {
            ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setCurrentItem(3, false);
        }
        else if(sp1.contentEquals("Home maker"))
        {
            ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
            pager.setCurrentItem(4, false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Records the EMI answer that was chosen. The view has to be a RadioButton for the cast to
     * work. A click that leaves the button unchecked changes nothing, and ids not listed here are
     * ignored.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch(view.getId()) {
            case R.id.radio_yes:
                if (checked) {
                    HasEMI= true;
                    Log.e("", "Yes EMI Clicked");
                }
                break;

            case R.id.radio_no:
                if (checked) {
                    HasEMI = false;
                }
                break;

            case R.id.radio_yes_homemeker:
                if (checked) {
                    HasEMIHomemeker = true;
                    Log.e("", "Yes EMI by homemeaker Clicked");
                }
                break;

            case R.id.radio_no_homemaker:
                if (checked) {
                    HasEMIHomemeker=false;
                }
                break;
        }
    }
    /**
     * Serves the five form pages by position. The data string and setData are never read in this
     * file.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public String data = "";
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(String data) {
            this.data = data;
        }
        /**
         * Creates a new fragment for the requested position. Positions outside 0 to 4 fall back to
         * the salaried page, although getCount never asks for them.
         */
        @Override
        public Fragment getItem(int pos) {
            Log.d("case", " 0");
            switch (pos) {
                case 0:
                    return Loan_SalariedFragment.newInstance();
                case 1:
                    return Loan_SelfemployeeFragment.newInstance();
                case 2:
                    return Loan_RetiredFragment.newInstance();

                case 3:
                    return Loan_StudentFragment.newInstance();

                case 4:
                    return Loan_HomemakerFragment.newInstance();

                default:
                    return Loan_SalariedFragment.newInstance();
            }
        }
        // This determines the number of pages
        @Override
        public int getCount() {
            // Has to stay in step with getItem, with the Validate cases and with the page checks
            // in the click handler, which all use pages 0 to 4.
            return 5;
        }
    }
    /**
     * Checks the page's required inputs in a fixed order and stops at the first failure. That
     * failure focuses the field or opens the spinner, shows one toast and returns false. Spinner
     * position 0 counts as no choice. For example, on page 0 with a company name but no years, the
     * years field gets focus and no later field is checked.
     */
    public boolean Validate(int pos) {
        switch (pos) {
            case 0:
                if(cmpny.getText().toString().length()==0)
                {
                    // Writes the stored language again before the first toast; none of the other
                    // checks do this.
                    sharedPreferenceManager.setLanguage(languageToLoad);
                    cmpny.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_company_name, Toast.LENGTH_SHORT).show();
                    return false;
                }else if(no_years.getText().toString().length()==0) {
                    no_years.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_number_of_years, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else  if(spinner_purpose.getSelectedItemPosition()==0)
                {
                    spinner_purpose.performClick();
                    Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                    return false;

                }
                else  if(spinner_res_type.getSelectedItemPosition()==0)
                {
                    spinner_res_type.performClick();
                    Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                    return false;

                }
               else if(autoCompletebranch.getText().toString().length()==0)
                {
                    autoCompletebranch.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                    return false;

                }
                else if(amount.getText().toString().length()==0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(amount.getText().toString()) == 0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(Timeperiod.getText().toString().length()==0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(Timeperiod.getText().toString()) == 0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }

                break;
            case 1:
                // The self employed page checks the employment type spinner first.
                if(spinner_emp.getSelectedItemPosition()==0)
                {
                    spinner_emp.performClick();
                    Toast.makeText(LoanActivity.this,  R.string.please_select_type_of_employee, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(no_years.getText().toString().length()==0)
                {
                    no_years.requestFocus();
                    Toast.makeText(LoanActivity.this,  R.string.enter_number_of_years , Toast.LENGTH_SHORT).show();
                    return false;
                }
                else  if(spinner_purpose.getSelectedItemPosition()==0)
                {
                    spinner_purpose.performClick();
                    Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else  if(spinner_res_type.getSelectedItemPosition()==0)
                {
                    spinner_res_type.performClick();
                    Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(autoCompletebranch.getText().toString().length()==0)
                {
                    autoCompletebranch.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                    return false;

                }
                else if(amount.getText().toString().length()==0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(amount.getText().toString()) == 0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(Timeperiod.getText().toString().length()==0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(Timeperiod.getText().toString()) == 0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }

                break;
            case 2:
                // Retired page order: purpose, then the EMI answer, then residence type, branch,
                // amount and time period.
                if(spinner_purpose.getSelectedItemPosition()==0)
                {
                    spinner_purpose.performClick();
                    Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HasEMI == null)
                {
                    hideSoftKeyboard();
                    Toast.makeText(LoanActivity.this, R.string.please_choose_existing_EMI_options, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else  if(spinner_res_type.getSelectedItemPosition()==0)
                {
                    spinner_res_type.performClick();
                    Toast.makeText(LoanActivity.this,  R.string.please_select_residence_type , Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(autoCompletebranch.getText().toString().length()==0)
                {
                    autoCompletebranch.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                    return false;

                }
                else if(amount.getText().toString().length()==0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(amount.getText().toString()) == 0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(Timeperiod.getText().toString().length()==0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(Timeperiod.getText().toString()) == 0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }

                break;
            case 3:
                // A missing institution name only shows a toast; unlike the other text fields, it
                // gets no focus request.
                if(Institution.getText().toString().length()==0)
                {
                    Toast.makeText(LoanActivity.this, R.string.please_enter_institution, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(spinner_purpose.getSelectedItemPosition()==0)
                {
                    spinner_purpose.performClick();
                    Toast.makeText(LoanActivity.this,R.string.select_purpose , Toast.LENGTH_SHORT).show();
                    return false;
                }
                else  if(spinner_res_type.getSelectedItemPosition()==0)
                {
                    spinner_res_type.performClick();
                    Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(autoCompletebranch.getText().toString().length()==0)
                {
                    autoCompletebranch.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(amount.getText().toString().length()==0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(amount.getText().toString()) == 0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this,R.string.enter_amount_greater_than_zero , Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(spinner_course.getSelectedItemPosition() == 0)
                {
                    spinner_course.performClick();
                    Toast.makeText(LoanActivity.this, R.string.please_select_course_of_study, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(Timeperiod.getText().toString().length()==0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(Timeperiod.getText().toString()) == 0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case 4:
                // Home maker page: same order as case 2, but the EMI check reads HasEMIHomemeker.
                if(spinner_purpose.getSelectedItemPosition()==0)
                {
                    spinner_purpose.performClick();
                    Toast.makeText(LoanActivity.this, R.string.select_purpose, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HasEMIHomemeker == null)
                {
                    hideSoftKeyboard();
                    Toast.makeText(LoanActivity.this, R.string.please_choose_existing_EMI_options, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else  if(spinner_res_type.getSelectedItemPosition()==0)
                {
                    spinner_res_type.performClick();
                    Toast.makeText(LoanActivity.this, R.string.please_select_residence_type, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(autoCompletebranch.getText().toString().length()==0)
                {
                    autoCompletebranch.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_prefered_branch, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(amount.getText().toString().length()==0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_intended_amount, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(amount.getText().toString()) == 0)
                {
                    amount.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_amount_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(Timeperiod.getText().toString().length()==0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period, Toast.LENGTH_SHORT).show();
                    return false;
                }
                else if(HelperFunctions.parseAmount(Timeperiod.getText().toString()) == 0)
                {
                    Timeperiod.requestFocus();
                    Toast.makeText(LoanActivity.this, R.string.enter_time_period_greater_than_zero, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            // Any other page number fails outright.
            default:
                return false;
        }
        // Reached only through a case's break, after every check in that case has passed.
        return true;
    }
    /**
     * Posts Acopenobj for existing customers. A progress dialog is shown while the request runs
     * off the UI thread, and then onPostExecute navigates or shows a toast on the UI thread.
     */
    private class OutwardSync extends AsyncTask<String,String,HashMap<String,String>> {
        /**
         * Built with the task, bound to this activity and not cancelable, so it stays up until
         * onPostExecute dismisses it.
         */
        private ProgressDialog prgDialog = new ProgressDialog(LoanActivity.this,R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String message = getString(R.string.registering_ac_opening_request);
            prgDialog.setMessage(message);
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {

            // The body does not come from params; it is read from the Acopenobj field. The url
            // field is overwritten on every run.
            url = ip + "/accounts/acc-opening-request/";
            Log.e("url",url);

            APIRequests OutwardSyncdwnload = new APIRequests(LoanActivity.this);
            // The returned map is expected to hold "Status" and "Result". A null map makes
            // onPostExecute show the generic error toast.
            HashMap<String,String> OutwardStatus = OutwardSyncdwnload.OutwardSyncJSON(url,Acopenobj);
            return OutwardStatus;
        }

        @Override
        protected void onPostExecute(HashMap<String,String> result) {
            super.onPostExecute(result);
            // Dismissed before the outcome is handled, so the dialog closes on success, on failure
            // and on a null result.
            prgDialog.dismiss();
            if(result != null)
            {
                String Status = result.get("Status");
                String Result = result.get("Result");

                // valueOf needs Status to be exactly the name of an APIResponse constant.
                Enumes.APIResponse response = Enumes.APIResponse.valueOf(Status);
                switch (response)
                {
                    // On success Result is parsed as JSON, and accountOpenID becomes the reference
                    // passed on. If parsing fails, the error is reported and the alert screen
                    // still opens with an empty reference.
                    case HTTP_OK:
                        Log.e("","Status OK:");
                        Log.e("","Result:"+Result);
                        String Refid = "";
                        try {
                            JSONObject Resobj = new JSONObject(Result);
                            Log.e("","json:"+Resobj.getString("accountOpenID"));
                            Refid = Resobj.getString("accountOpenID");
                        } catch (JSONException e) {
                            ErrorReporting.reportError(e, getClass().getName(), regUser);
                            e.printStackTrace();
                        }
                        // Only the reference is forwarded. finish takes the form off the back
                        // stack.
                        Intent Otp = new Intent(LoanActivity.this,Ac_openAlertActivity.class);
                        Otp.putExtra("RefID",Refid);
                        startActivity(Otp);
                        finish();
                        break;
                    // Any other status keeps the user on the form with Acopenobj intact, so Next
                    // can be pressed again.
                    default:
                        Toast.makeText(getApplicationContext(), R.string.account_opening_request_failed, Toast.LENGTH_SHORT).show();
                        break;
                }

            }
            else
            {
                Toast.makeText(getApplicationContext(),  R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Hides the keyboard using the focused view's window token. With no focused view there is no
     * token to use, and the method does nothing.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
