/*
 * Builds the bank app's home menu and routes each tap to another screen or to a background server
 * call. onCreate reads feature flags from the "impskey" and "PCADetails" preferences and from the
 * local database, shows or hides rows, and then colours the visible rows in turn. A single onClick
 * switch handles most buttons, starting an activity directly or running one of the AsyncTask
 * classes, which post to endpoints built from R.string.ip and pick the next screen from the JSON
 * "status" field. The fields impskey, neftkey, key and isFabOpen are set in onCreate or by the
 * menu methods and read again on later taps and when the tasks finish. onResume always closes the
 * floating menu, and touch dispatch is cut off whenever the logout helper reports 1.
 */
package com.talreria.mybank;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norriria.ATMBlocking.ATMBlockActivity;
import com.norriria.DB.DatabaseHelper;
import com.norriria.PCA.MonthlyStatementActivity;
import com.norriria.about.About_home;
import com.norriria.accountopening.Ac_OpenMyRequestsActivity;
import com.norriria.accountopening.Ac_openNRIAddressActivity;
import com.norriria.accountopening.DepositHomeActivity;
import com.norriria.accountopening.LoanHomeActivity;
import com.norriria.accountopening.PCAAccountOpeningActivity;
import com.norriria.accountopening.RequestChequeBookActivity;
import com.norriria.bankpassbook.RecentActivity;
import com.norriria.billpayment.BBPS_Tabview_activity;
import com.norriria.complaints.ComplaintHomeActivity;
import com.norriria.contactus.Contact_home;
import com.norriria.demandrecovery.DemandRecoveryActivityTest;
import com.norriria.directaccopening.OpenFixedDeposit;
import com.norriria.firebase.NotificationDisplayActivity;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.imps.IMPSActivity;
import com.norriria.imps.IMPSSndrRegtnActivity;
import com.norriria.locator.LocatorTabbedActivity;
import com.norriria.maximus.MaximusActivity;
import com.norriria.models.Notifications;
import com.norriria.neft.NEFTActivity;
import com.norriria.neft.NEFTSndrRegtnActivity;
import com.norriria.news.news_headingsActivity;
import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.norriria.passbook.Pasbk_trnscnFromToActivity;
import com.norriria.payment.AddActivity;
import com.norriria.payment.PaymentMid;
import com.norriria.payment.TopUp_Down;
import com.norriria.recharge.DatacardActivity;
import com.norriria.recharge.DthActivity;
import com.norriria.recharge.KSEBActivity;
import com.norriria.recharge.Land_lineActivity;
import com.norriria.recharge.PostpaidActivity;
import com.norriria.recharge.RechargeActivity;
import com.norriria.registration.CameraTestActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.sarvatra.IMPSNEWActivity;
import com.norriria.sarvatra.IMPSNEWSndrRegtnActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for nearly every button, so adding a button means both calling
 * setOnClickListener(this) in onCreate and adding a matching case to onClick.
 */
public class HomePageGridActivity extends BaseActivity implements View.OnClickListener{
    ConnectionDetector cd;
    /**
     * These strings are filled piecemeal: url2, Url3 and TOKEN in onCreate, and MobNo, Name,
     * key_data, acno, mid, enckey and productName by CreateKey.onPostExecute from the key
     * response.
     */
    String enckey, url2, TOKEN, regUser, Url3, acno, mid, MobNo, data2, Name, key2, key_data, productName;
    JSONObject data, Array_Acno, AcNo;
    /**
     * Loop index that CreateKey shares as a field while walking the key_data array.
     */
    int i;
    /**
     * impskey and neftkey are copied from the "impskey" preferences in onCreate; onClick and
     * IsSenderRegistered read them later to choose between direct screens and server lookups.
     */
    String urlbenef, impskey,neftkey;
    private Button mBtnPrepaid, mBtnPostpaid, mBtnDatacard, mBtnLandline, mBtnElectricity, mBtnPay, mBtnShow, mBtnCEft, mBtnAcOpenLoan,
            mBtnFavourite, mBtnImmidiate, mBtnEft, mBtnTopUp, mBtnDTH, mBtnPassbook, mBtnbutton_Deposit, mBtnAcOpenNRI, mBtnMyRequests, mBtnPCAstatement,button_mini_stmnt,
            mRequestChequeBookButton, btCumulativeDeposit, btFixedDeposit, btRecurringDeposit, btnaddbiller, btnpaybiller,btBillComplaint;
    private TextView settings, complaint, my_activity, news,textmybills, about, atmblocking;
    private TextView contact;
    private TextView txtCoopaisa, txtName;
    private LinearLayout lay_requests, lay_locator, lay_ac_open_req, lay_view_req, lay_cheque_req, ll_coopaisa, ll_cft_button, ll_contents,linearLayout_bbps, linear_layout,
            ll_termDeposit, ll_fundTransfer;
    HelperFunctions helper,helperFn,helpersfn;
    HelperIMPS helperIMPS;
    String mUUID, isportal;
    /**
     * Row from db.getKey2, or null when that lookup threw in onCreate; a null value makes
     * button_show fetch keys through CreateKey instead of opening AddActivity.
     */
    HashMap<String, String> key;
    /**
     * Holds the first account row from the database once onCreate finds one; it starts as an empty
     * map so it is never null before that.
     */
    HashMap<String, String> accdetails = new HashMap<>();
    private FloatingActionButton fab;
    private Button button_Dnmdprocs;
    private LinearLayout parent;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward, fab_close_speed;
    private Button mATMlocatorButton,mBranchlocatorButton;

    SharedPreferenceManager sharedPreferenceManager;
    private SharedPreferences sh;

    private String PCAAccStatus;
    boolean isCustomer;
    private String languageToLoad;
    private Locale locale;

    Context context;
    DatabaseHelper db;

    String Url = "", appKey;

    String UrlPCAStatement = "";
    private String deactivateUrl;
    SharedPreferences shExtras;


    private String TAG_Status = "status";
    private String TAG_Message = "data";
    /**
     * True while the floating menu is shown; animateFAB flips it, and hideFAB plus the about and
     * contact cases set it back to false.
     */
    private Boolean isFabOpen = false;

    /**
     * Stays empty until onCreate finds a stored name, and is appended to the deactivation message,
     * so that message ends with no name when the lookup fails.
     */
    private String accountHolderName = "";
    /**
     * The deactivation dialog is kept as a field, not a local, so DeactivateDevices can dismiss it
     * after a successful reply.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored language is written straight back through setLanguage before setContentView,
        // so whatever setLanguage applies is in place when the layout inflates.
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        languageToLoad = sharedPreferenceManager.getLanguage();
        sharedPreferenceManager.setLanguage(languageToLoad);

        setContentView(R.layout.activity_home_page_grid);
        context = this;

        sh = getSharedPreferences("Bio", MODE_PRIVATE);

        // A missing key reads as "0" and changes nothing; a stored "1" is rewritten once to "3",
        // so this branch does not run again on later launches.
        String s1 = sh.getString("showFingerPrint", "0").trim();
        if (TextUtils.equals(s1, "1")) {
            SharedPreferences.Editor e = sh.edit();
            e.putString("showFingerPrint", "3");
            e.apply();
        }

        db = new DatabaseHelper(this);
        cd = new ConnectionDetector(getApplicationContext());
        helper = new HelperFunctions(this);
        // The device id read here is passed later as the third argument of CreateKey.
        mUUID = helper.getUUID();
        helperFn = new HelperFunctions(this);
        txtCoopaisa = (TextView) findViewById(R.id.txtCoopaisa);
        txtName = (TextView) findViewById(R.id.txtname);
        lay_requests = (LinearLayout) findViewById(R.id.lay_requests);
        lay_locator = (LinearLayout) findViewById(R.id.lay_locator);
        lay_ac_open_req = (LinearLayout) findViewById(R.id.lay_ac_open_req);
        lay_view_req = (LinearLayout) findViewById(R.id.lay_view_req);
        lay_cheque_req = (LinearLayout) findViewById(R.id.lay_cheque_req);
        ll_coopaisa = (LinearLayout) findViewById(R.id.ll_coopaisa);
        ll_cft_button = (LinearLayout) findViewById(R.id.ll_cft_button);
        ll_fundTransfer = (LinearLayout) findViewById(R.id.ll_fundTransfer);
        ll_contents = (LinearLayout) findViewById(R.id.ll_contents);
        linearLayout_bbps = (LinearLayout)findViewById(R.id.linearlayoutbbps);
        linear_layout = (LinearLayout)findViewById(R.id.linear_layout);
        button_Dnmdprocs = (Button) findViewById(R.id.button_Dnmdprocs);
        parent = (LinearLayout) findViewById(R.id.parent);

        fab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        complaint = (TextView) findViewById(R.id.complaints);
        my_activity = (TextView) findViewById(R.id.my_activity);
        news = (TextView) findViewById(R.id.news);
        settings = (TextView) findViewById(R.id.settings);
        atmblocking = (TextView) findViewById(R.id.atmblocking);

        about = (TextView) findViewById(R.id.about);
        contact = (TextView) findViewById(R.id.contact);

        btRecurringDeposit = (Button) findViewById(R.id.button_recurring_deposit);
        btFixedDeposit = (Button) findViewById(R.id.button_fixed_deposit);
        btCumulativeDeposit = (Button) findViewById(R.id.button_cumulative_deposit);
        ll_termDeposit = (LinearLayout) findViewById(R.id.termDepositLayout);

        // When this list is null the whole block below is skipped: no animations are loaded, the
        // floating menu and term-deposit buttons get no listener, and neither the notification
        // popup nor the deactivation dialog can appear.
        final ArrayList<HashMap<String, String>> list_acNoactype = db.getAll_acntDetails();

        if (list_acNoactype != null) {

            fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
            fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
            fab_close_speed = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close_speed);

            rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
            rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

            fab.setOnClickListener(this);
            complaint.setOnClickListener(this);
            my_activity.setOnClickListener(this);
            news.setOnClickListener(this);
            settings.setOnClickListener(this);
            atmblocking.setOnClickListener(this);

            about.setOnClickListener(this);
            contact.setOnClickListener(this);

            btRecurringDeposit.setOnClickListener(this);
            btFixedDeposit.setOnClickListener(this);
            btCumulativeDeposit.setOnClickListener(this);

            // Only the first account row is used; its "acno" is the lookup key for the holder name
            // shown at the top and later reused in the deactivation message.
            if (!list_acNoactype.isEmpty()) {

                accdetails = list_acNoactype.get(0);
                if (accdetails != null) {
                    HashMap<String, String> Hdet = db.getKey(accdetails.get("acno"));
                    if (Hdet != null) {
                        accountHolderName = Hdet.get("name");
                        Log.e("Home page", "Account holder name - " + accountHolderName);
                        txtName.setText(Hdet.get("name"));
                    } else {
                        Log.e("Home page", "Name else part");
                    }
                }
            }

            // The ATM blocking entry is made visible only when both the customer flag is true and
            // the flag is exactly "1"; in every other case it keeps whatever visibility the layout
            // gives it.
            SharedPreferences sp = getSharedPreferences("IsCustomer", Context.MODE_PRIVATE);
            isCustomer = sp.getBoolean("isCustomer", false);
            String IsAtmBlockingActive = getSharedPreferences("impskey", Context.MODE_PRIVATE).getString("IsAtmBlockingActive", "0");
            Log.e("RESPONCE", " " + IsAtmBlockingActive + "  " + isCustomer);

            if (isCustomer && TextUtils.equals(IsAtmBlockingActive, "1")) {
                atmblocking.setVisibility(View.VISIBLE);
            }

            int notificationCount = db.getNotificationCount();

            // The notification popup needs both a non-empty "showalert" extra on the launching
            // intent and at least one stored notification; opening the screen without that extra
            // never shows it.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("showalert")) && notificationCount > 0) {

                int PaymentNotificationCount = db.getPaymentNotificationCount();
                final List<Notifications> PCANotification = db.getPCANotification();

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_layout);
                dialog.setCancelable(false);
                TextView contenttext = (TextView) dialog.findViewById(R.id.content_textview);
                // With zero payment notifications the general text line is hidden, leaving only
                // the PCA message area.
                if (PaymentNotificationCount == 0) {
                    contenttext.setVisibility(View.GONE);
                }

                LinearLayout layPCAmsg = (LinearLayout) dialog.findViewById(R.id.layout3);

                Button view = (Button) dialog.findViewById(R.id.see_notification_button);
                Button skip = (Button) dialog.findViewById(R.id.skip_notification_button);

                // Opening the notification list and skipping both dismiss the popup; it is not
                // cancelable, so these two buttons are its only way out.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(HomePageGridActivity.this,
                                NotificationDisplayActivity.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });

                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView contenttext0 = (TextView) dialog.findViewById(R.id.content_textPCA);

                // The dialog is only shown when the PCA notification list is non-null, and it
                // displays the message of the first entry; otherwise it is built but never shown.
                if (PCANotification != null) {
                    layPCAmsg.setVisibility(View.VISIBLE);
                    contenttext0.setText(PCANotification.get(0).getMessage());
                    dialog.show();
                }
            }

            shExtras = getSharedPreferences("extras", Context.MODE_PRIVATE);

            // The "firsttime" flag in "extras" triggers the deactivation prompt, and
            // deActivationDialog clears that file as soon as it builds the dialog, so the prompt
            // appears at most once per stored flag.
            if (shExtras.getBoolean("firsttime", false)) {
                deActivationDialog();
            }
        }

        // Nearly every flag below means on only for the exact string "1"; most default to "0",
        // while the complaint and cheque-book flags default to null, which TextUtils.equals treats
        // as not equal to "1".
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "impskey", 0);
        String IsNRIAccOpen = pref.getString("IsNRIAccOpen", "0");
        String IsAcopenActive = pref.getString("IsAcopenActive", "0");
        String IsLocatorActive = pref.getString("IsLocatorActive", "0");
        // A missing impskey or neftkey reads as "0".
        String imps = pref.getString("impskey", "0");
        String neft = pref.getString("neftkey", "0");
        String IsComplaintActive = pref.getString("IsComplaintActive", null);
        String IsChequeBookActive = pref.getString("IsChequeBookActive", null);
        String IsCopaisaActive = pref.getString("IsCopaisaActive", "0");
        String IsDemandProcessingActive = pref.getString("IsDemandProcessingActive", "0");

        String IsFixedDepositActive = pref.getString("IsFixedDepositActive", "0");
        String IsRecurringDepositActive = pref.getString("IsRecurringDepositActive", "0");
        String IsCumulativeDepositActive = pref.getString("IsCumulativeDepositActive", "0");
        String IsBBPS = pref.getString("IsBBPSActive","0");

        SharedPreferences prefpca = getApplicationContext().getSharedPreferences("PCADetails", 0);
        // There is no default here, so isPCAActive is null when "isPCAActive" was never saved,
        // and the check below treats that as off.
        String isPCAActive = prefpca.getString("isPCAActive", null);
        String PCAProdName = prefpca.getString("PCAProductName", "");
        String PCAProductNameRegional = prefpca.getString("PCAProductNameRegional", "");
        PCAAccStatus = prefpca.getString("PCAAccStatus", "");


        // Copied into fields because onClick and IsSenderRegistered read these values long after
        // onCreate returns.
        impskey = imps;
        neftkey = neft;


        // Only an exact "0" hides the two rows; any other value, for example "2", leaves them at
        // the layout's visibility.
        if (IsCopaisaActive.equals("0")) {
            ll_coopaisa.setVisibility(View.GONE);
            ll_cft_button.setVisibility(View.GONE);
        }
        if (IsDemandProcessingActive.equals("0")) {
            button_Dnmdprocs.setVisibility(View.GONE);

        }
        // The account-opening rows are shown here and again in the combined check below, so this
        // first check only matters for the order in which visibility is set.
        if (IsAcopenActive.equals("1")) {
            lay_requests.setVisibility(View.VISIBLE);
            lay_ac_open_req.setVisibility(View.VISIBLE);
        }
        if (IsLocatorActive.equals("1")) {
            lay_locator.setVisibility(View.VISIBLE);
        } else {
            lay_locator.setVisibility(View.GONE);
        }
        // The requests section opens when any of the three flags is "1"; for example, a complaint
        // flag "1" with the other two "0" shows lay_requests, lay_view_req and the complaint
        // entry, while the account-opening and cheque rows keep their layout visibility.
        if (TextUtils.equals(IsAcopenActive, "1") || TextUtils.equals(IsComplaintActive, "1") || TextUtils.equals(IsChequeBookActive, "1")) {
            lay_requests.setVisibility(View.VISIBLE);
            lay_view_req.setVisibility(View.VISIBLE);
            if (TextUtils.equals(IsAcopenActive, "1")) {
                lay_ac_open_req.setVisibility(View.VISIBLE);
            }
            if (TextUtils.equals(IsChequeBookActive, "1")) {
                lay_cheque_req.setVisibility(View.VISIBLE);
            }
            if (TextUtils.equals(IsComplaintActive, "1")) {
                complaint.setVisibility(View.VISIBLE);
            }
        }


        // The term-deposit container shows when any of the three flags is "1", and then each
        // button is set on its own; for example, FD "1", RD "0" and CC "0" leave only the fixed
        // deposit button.
        if (TextUtils.equals(IsFixedDepositActive, "1") || TextUtils.equals(IsRecurringDepositActive, "1")
                || TextUtils.equals(IsCumulativeDepositActive, "1")) {
            ll_termDeposit.setVisibility(View.VISIBLE);
            if (TextUtils.equals(IsFixedDepositActive, "1")) {
                btFixedDeposit.setVisibility(View.VISIBLE);
            } else {
                btFixedDeposit.setVisibility(View.GONE);
            }
            if (TextUtils.equals(IsRecurringDepositActive, "1")) {
                btRecurringDeposit.setVisibility(View.VISIBLE);
            } else {
                btRecurringDeposit.setVisibility(View.GONE);
            }
            if (TextUtils.equals(IsCumulativeDepositActive, "1")) {
                btCumulativeDeposit.setVisibility(View.VISIBLE);
            } else {
                btCumulativeDeposit.setVisibility(View.GONE);
            }
        } else {
            ll_termDeposit.setVisibility(View.GONE);
        }


        // Stays null when no token was ever saved under "token".
        TOKEN = getApplicationContext().getSharedPreferences("token", 0).getString("token", null);


        helperIMPS = new HelperIMPS(this);
        helpersfn = new HelperFunctions(this);

        regUser = helperFn.getCustomerName();

        // Every endpoint is R.string.ip with a fixed path appended; for example, urlbenef becomes
        // the ip value followed by "/imps/ListBeneficiary/".
        String ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);

        url2 = ip + "/passbook/imps_key/";
        Url3 = ip + "/passbook/GetEnkey/";
        urlbenef = ip + "/imps/ListBeneficiary/";
        UrlPCAStatement = ip + "/accounts/get-bill-statement/";
        deactivateUrl = ip + "/passbook/deactivatePreviousRegistration/";


        button_Dnmdprocs.setOnClickListener(this);

        mBtnPrepaid = (Button) findViewById(R.id.buttonprepaid);
        mBtnPrepaid.setOnClickListener(this);

        mBtnPostpaid = (Button) findViewById(R.id.buttonpostpaid);
        mBtnPostpaid.setOnClickListener(this);

        mBtnDatacard = (Button) findViewById(R.id.buttondatacard);
        mBtnDatacard.setOnClickListener(this);

        mBtnLandline = (Button) findViewById(R.id.buttonlandline);
        mBtnLandline.setOnClickListener(this);

        mBtnElectricity = (Button) findViewById(R.id.buttonelectricity);
        mBtnElectricity.setOnClickListener(this);

        mBtnPay = (Button) findViewById(R.id.button_pay);
        mBtnPay.setOnClickListener(this);

        mBtnShow = (Button) findViewById(R.id.button_show);
        mBtnShow.setOnClickListener(this);

        mBtnFavourite = (Button) findViewById(R.id.button_favourate);
        mBtnFavourite.setOnClickListener(this);

        mBtnImmidiate = (Button) findViewById(R.id.button_imdt);
        mBtnImmidiate.setOnClickListener(this);

        mBtnEft = (Button) findViewById(R.id.button_eft);

        mBtnEft.setOnClickListener(this);

        mBtnCEft = (Button) findViewById(R.id.button_ceft);

        mBtnCEft.setOnClickListener(this);

        mBtnTopUp = (Button) findViewById(R.id.button_topup);
        mBtnTopUp.setOnClickListener(this);

        mBtnDTH = (Button) findViewById(R.id.buttondth);
        mBtnDTH.setOnClickListener(this);

        mBtnPassbook = (Button) findViewById(R.id.button_psbk);
        mBtnPassbook.setOnClickListener(this);

        mBtnbutton_Deposit = (Button) findViewById(R.id.button_Deposit);
        mBtnbutton_Deposit.setOnClickListener(this);

        mBtnAcOpenLoan = (Button) findViewById(R.id.button_ac_Loan);
        mBtnAcOpenLoan.setOnClickListener(this);

        mBtnAcOpenNRI = (Button) findViewById(R.id.button_ac_NRI);
        mBtnAcOpenNRI.setOnClickListener(this);

        mBtnMyRequests = (Button) findViewById(R.id.button_myrequests);
        mBtnMyRequests.setOnClickListener(this);

        mBtnPCAstatement = (Button) findViewById(R.id.button_PCA_monthly_statement);
        mBtnPCAstatement.setOnClickListener(this);

        button_mini_stmnt = (Button)findViewById(R.id.button_mini_stmnt);
        button_mini_stmnt.setOnClickListener(this);


        mATMlocatorButton = (Button)findViewById(R.id.atmLocatorButton);
        mATMlocatorButton.setOnClickListener(this);

        mBranchlocatorButton = (Button)findViewById(R.id.branchLocatorButton);
        mBranchlocatorButton.setOnClickListener(this);

        btnaddbiller =(Button)findViewById(R.id.buttonaddbiller);
        btnpaybiller=(Button)findViewById(R.id.buttonpaybiller);
        btBillComplaint = (Button)findViewById(R.id.btBillComplaint);

        textmybills = (TextView)findViewById(R.id.textviewmybills);

        // The add-biller button opens the bill tabs through its own listener with no "tab" extra,
        // while pay-biller and bill-complaint go through onClick and pass tab 1 or 2.
        btnaddbiller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomePageGridActivity.this, BBPS_Tabview_activity.class);
                startActivity(intent);
            }
        });
        btnpaybiller.setOnClickListener(this);
        btBillComplaint.setOnClickListener(this);

        mRequestChequeBookButton = (Button) findViewById(R.id.button_requestChequeBook);
        mRequestChequeBookButton.setOnClickListener(this);

        Log.e("isactive",isPCAActive+"fdhfhdg");

        // The PCA statement button appears only for "1"; a stored language of "empty" is treated
        // as "en", English shows PCAProductName, and any other language shows
        // PCAProductNameRegional, which is "" when never saved.
        if (TextUtils.equals(isPCAActive, "1")) {
            mBtnPCAstatement.setVisibility(View.VISIBLE);
            if (languageToLoad.equals("empty")){
                languageToLoad = "en";
            }
            if (languageToLoad.equals("en")) {
                mBtnPCAstatement.setText(PCAProdName);
            } else {
                mBtnPCAstatement.setText(PCAProductNameRegional);
            }
        }

        // The bill-payment flag swaps two layouts: "1" shows the bill-payment block and hides
        // linear_layout, and any other value does the reverse.
        if(IsBBPS.equals("1")){
            linearLayout_bbps.setVisibility(View.VISIBLE);
            linear_layout.setVisibility(View.GONE);
        }else {
            linearLayout_bbps.setVisibility(View.GONE);
            linear_layout.setVisibility(View.VISIBLE);

        }

        // The value is trimmed first, so a stored " 1" still shows the NRI account button.
        if (IsNRIAccOpen.trim().equals("1")) {
            mBtnAcOpenNRI.setVisibility(View.VISIBLE);
        } else {
            mBtnAcOpenNRI.setVisibility(View.GONE);
        }


        // This is the sender-registration endpoint that every IsSenderRegistered call in onClick
        // posts to.
        Url = ip + "/imps/isRegisteredImps/";
        // String.matches compares the whole string as a pattern, so for "0" it behaves like
        // equals; the IMPS button is hidden only for exactly "0".
        if (impskey.matches("0")) {
            mBtnImmidiate.setVisibility(View.GONE);
        }
        // Key2 to display Coopaisa details in Button
        try {
            // Any exception here, such as a null map or a missing "isportal" value, leaves key
            // null, which sends a later tap on button_show through CreateKey; an "isportal" of "0"
            // hides the top-up button.
            key = db.getKey2();

            key2 = key.get("enc_key");
            isportal = key.get("isportal");
            if (isportal.equals("0")) {
                mBtnTopUp.setVisibility(View.GONE);
            }
            String ProdName = key.get("ProductName");
            if (ProdName != null) {
                txtCoopaisa.setText(ProdName);
            }
        } catch (Exception e) {
            key = null;
            ErrorReporting.reportError(e, getClass().getName(), regUser);
        }

        // Alternate coloring of the visible rows
        boolean colorStat = true;
        // This has to run after all the visibility changes above: only VISIBLE children take a
        // colour, so with children visible, gone and visible the first turns grey, the second is
        // skipped and the third turns white.
        int childCount = ll_contents.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childLayout = ll_contents.getChildAt(i);
            int visibility = childLayout.getVisibility();
            if (visibility == View.VISIBLE) {
                if (colorStat) {
                    childLayout.setBackgroundColor(getResources().getColor(R.color.grey_bg));
                } else {
                    childLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
                colorStat = !colorStat;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intentQ;
        // Each case either starts an activity directly or starts one of the AsyncTask classes,
        // whose onPostExecute then chooses the next screen.
        switch (v.getId()) {

            case R.id.button_pay:

                Intent coop = new Intent(this,
                        CameraTestActivity.class);
                startActivity(coop);
                break;

            case R.id.button_show:
                // Without a stored key the keys are fetched first with Url3, appKey and the device
                // id, and CreateKey opens AddActivity once it succeeds; offline, only a toast
                // appears.
                if (key == null) {
                    if (cd.isConnectingToInternet()) {
                        new CreateKey().execute(Url3, appKey, mUUID);
                    } else {
                        // Internet connection is not present
                        // Ask user to connect to Internet
                        Toast.makeText(this, R.string.you_are_offline, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    intentQ = new Intent(this, AddActivity.class);
                    startActivity(intentQ);
                }

                break;
            case R.id.button_eft:
                // Eft Sender registration, Beneficiary addition and NeftTransaction
                String macID = helperIMPS.getMacID();
                String mode;
                if (macID != null) {

                    // neftkey "1" and "2" both open NEFTActivity directly in NEFT mode; any other
                    // value, including the default "0", asks the server whether the sender is
                    // registered, with mode "NEFT".
                    if (neftkey.matches("1")) {
                        Intent intentToneft = new Intent(this,
                                NEFTActivity.class);
                        intentToneft.putExtra("isIMPS", false);
                        intentToneft.putExtra("mode", "NEFT");
                        startActivity(intentToneft);
                    } else if (neftkey.matches("2")) {
                        Intent intentToneft = new Intent(this,
                                NEFTActivity.class);
                        intentToneft.putExtra("isIMPS", false);
                        intentToneft.putExtra("mode", "NEFT");
                        startActivity(intentToneft);

                    } else {
                        mode = "NEFT";
                        new IsSenderRegistered().execute(Url, macID, appKey, mode);
                    }

                } else {
                    Toast.makeText(this, R.string.please_enable_your_wifi_and_try_again,
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.button_ceft:

                Intent intentmid = new Intent(this, PaymentMid.class);
                startActivity(intentmid);
                break;
            case R.id.button_topup:
                intentQ = new Intent(this, TopUp_Down.class);
                startActivity(intentQ);
                break;

            case R.id.button_psbk:
                Intent psbk = new Intent(this,
                        Pasbk_AllacountsActivity.class);
                startActivity(psbk);
                break;
            case R.id.button_Deposit:
                Intent sb = new Intent(this,
                        DepositHomeActivity.class);
                sb.putExtra("IsCustomer", true);
                startActivity(sb);
                break;
            case R.id.button_ac_Loan:
                Intent ln = new Intent(this,
                        LoanHomeActivity.class);
                ln.putExtra("IsCustomer", true);
                startActivity(ln);
                break;
            case R.id.button_ac_NRI:
                // The NRI opening payload carries ProductType 4, scheme "NRI", the app key and the
                // device id, and is passed to the next screen as a JSON string; a JSONException is
                // reported and nothing opens.
                JSONObject Acopenobj = new JSONObject();
                try {
                    Acopenobj.put("appKey", appKey);
                    Acopenobj.put("ProductType", 4);
                    Acopenobj.put("ProductScheme", "NRI");
                    Acopenobj.put("macID", helperIMPS.getMacID());

                    Intent nri = new Intent(this,
                            Ac_openNRIAddressActivity.class);
                    nri.putExtra("Acopenobj", Acopenobj.toString());
                    startActivity(nri);
                } catch (JSONException e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                }


                break;
            case R.id.button_myrequests:
                if (cd.isConnectingToInternet()) {
                    Intent myreq = new Intent(this,
                            Ac_OpenMyRequestsActivity.class);
                    startActivity(myreq);
                } else {
                    Toast.makeText(this, R.string.please_check_your_connection_and_try_again,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.buttonprepaid:
                Intent i = new Intent(this, RechargeActivity.class);
                startActivity(i);
                break;

            case R.id.buttonpostpaid:
                Intent post = new Intent(this, PostpaidActivity.class);
                startActivity(post);
                break;
            case R.id.buttondatacard:
                Intent data = new Intent(this, DatacardActivity.class);
                startActivity(data);
                break;
            case R.id.buttonlandline:
                Intent land = new Intent(this, Land_lineActivity.class);
                startActivity(land);
                break;
            case R.id.buttonelectricity:
                Intent eee = new Intent(this, KSEBActivity.class);
                startActivity(eee);
                break;
            case R.id.buttondth:
                Intent dth = new Intent(this, DthActivity.class);
                startActivity(dth);
                break;
            case R.id.button_favourate:
                // The beneficiary list is fetched only when online; getBeneficiaryDetails opens
                // the beneficiary screen with the server's data when the status is true.
                if (cd.isConnectingToInternet()) {
                    new getBeneficiaryDetails().execute(urlbenef,
                            helperIMPS.getMacID(), appKey);
                } else {

                    Toast.makeText(this, R.string.please_check_your_connection_and_try_again,
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.button_imdt:
                // Imps Sender registration, Beneficiary addition

                macID = helperIMPS.getMacID();
                // For impskey "0" the request is sent with mode "NEFT"; onCreate hides this button
                // for that value.
                if (impskey.matches("0")) {
                    mode = "NEFT";

                    if (macID != null) {

                        new IsSenderRegistered().execute(Url, macID, appKey, mode);
                    } else {
                        Toast.makeText(this, R.string.please_enable_your_wifi_and_try_again,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // impskey "3" and "4" open NEFTActivity in IMPS mode, "5" opens
                    // MaximusActivity, and any other value, such as "1" or "2", asks the server
                    // with mode "IMPS"; IsSenderRegistered then picks IMPSActivity for "1" and
                    // IMPSNEWActivity otherwise.
                    if (impskey.matches("3"))
                    {
                        Intent intentToneft = new Intent(this,
                                NEFTActivity.class);
                        intentToneft.putExtra("isIMPS", true);
                        intentToneft.putExtra("mode", "IMPS");
                        startActivity(intentToneft);
                    } else if (impskey.matches("4"))
                    {

                        Intent intentToneft = new Intent(this,
                                NEFTActivity.class);
                        intentToneft.putExtra("isIMPS", true);
                        intentToneft.putExtra("mode", "IMPS");
                        startActivity(intentToneft);


                    } else if (impskey.matches("5"))//Maximus
                    {

                        Intent intentToneft = new Intent(this,
                                MaximusActivity.class);
                        intentToneft.putExtra("isIMPS", true);
                        intentToneft.putExtra("mode", "IMPS");
                        startActivity(intentToneft);


                    } else {
                        mode = "IMPS";
                        if (macID != null) {

                            new IsSenderRegistered().execute(Url, macID, appKey, mode);
                        } else {
                            Toast.makeText(this, R.string.please_enable_your_wifi_and_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                break;

            case R.id.button_fixed_deposit:

                // The three deposit buttons share OpenFixedDeposit and differ only in the
                // deposit_type extra: "FD" here, "CC" for cumulative and "RD" for recurring.
                Intent intent1 = new Intent(this, OpenFixedDeposit.class);
                intent1.putExtra("deposit_type", "FD");
                startActivity(intent1);

                break;

            case R.id.button_cumulative_deposit:

                Intent intent2 = new Intent(this, OpenFixedDeposit.class);
                intent2.putExtra("deposit_type", "CC");
                startActivity(intent2);
                break;
            case R.id.button_recurring_deposit:

                Intent intent = new Intent(this, OpenFixedDeposit.class);
                intent.putExtra("deposit_type", "RD");
                startActivity(intent);

                break;

            case R.id.button_requestChequeBook:
                Intent requestChequeIntent = new Intent(this, RequestChequeBookActivity.class);
                startActivity(requestChequeIntent);
                break;

            case R.id.buttonpaybiller:
            case R.id.btBillComplaint:
                // The bill payment tabs, on the registered billers or on the complaints.
                Intent billTabsIntent = new Intent(this, BBPS_Tabview_activity.class);
                // For example, a tap on buttonpaybiller passes tab 1 and a tap on btBillComplaint
                // passes tab 2.
                billTabsIntent.putExtra("tab", v.getId() == R.id.buttonpaybiller ? 1 : 2);
                startActivity(billTabsIntent);
                break;

            case R.id.button_PCA_monthly_statement:
                // The status is read again at tap time rather than taken from onCreate, so a value
                // another screen saved since then is honoured: "1" and "2" only show a toast, "3"
                // fetches the statement, and anything else, including "", opens the
                // account-opening screen.
                PCAAccStatus = getApplicationContext().getSharedPreferences("PCADetails", 0)
                        .getString("PCAAccStatus", "");
                switch (PCAAccStatus) {
                    case "1":
                        Toast.makeText(this, R.string.request_already_submitted_under_processing,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "2":
                        Toast.makeText(this, R.string.request_is_in_hold_status,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "3":
                        Calendar c = Calendar.getInstance();
                        String year = String.valueOf(c.get(Calendar.YEAR));
                        // Calendar.MONTH counts from zero, so March gives 2 and is sent as "3".
                        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
                        new PCAStatement().execute(UrlPCAStatement,
                                helperIMPS.getMacID(), appKey, year, month);
                        break;
                    default:
                        Intent pcareq = new Intent(this,
                                PCAAccountOpeningActivity.class);
                        startActivity(pcareq);
                        break;
                }
                break;

            case R.id.button_mini_stmnt:
                Intent pcareq = new Intent(this,
                        Pasbk_trnscnFromToActivity.class);
                startActivity(pcareq);
                break;

            case R.id.button_Dnmdprocs:
                Log.e("hdgfhdsg", "jhdf");
                Intent Dnmd = new Intent(this, DemandRecoveryActivityTest.class);
                startActivity(Dnmd);
                break;
            // The complaint, activity, news, settings and ATM blocking entries sit in the floating
            // menu and call animateFAB, which toggles the menu; about and contact instead run the
            // closing animations and reset isFabOpen without hiding the menu, and onResume's
            // hideFAB finishes that.
            case R.id.floatingActionButton:
                animateFAB();
                break;

            case R.id.complaints:
                animateFAB();
                Intent complaint = new Intent(this, ComplaintHomeActivity.class);
                startActivity(complaint);

                break;

            case R.id.my_activity:
                animateFAB();
                Intent accntInfo = new Intent(this, RecentActivity.class);
                startActivity(accntInfo);

                break;

            case R.id.news:
                animateFAB();
                Intent news = new Intent(this, news_headingsActivity.class);
                startActivity(news);
                break;

            case R.id.settings:
                animateFAB();
                Intent stng = new Intent(this, Setngs_HomeActivity.class);
                startActivity(stng);
                break;

            case R.id.atmblocking:
                animateFAB();
                Intent atmBlocking = new Intent(this, ATMBlockActivity.class);
                startActivity(atmBlocking);
                break;

            case R.id.about:
                fab.startAnimation(rotate_backward);
                parent.startAnimation(fab_close);

                isFabOpen = false;

                Intent about = new Intent(this, About_home.class);
                startActivity(about);

                break;

            case R.id.contact:
                fab.startAnimation(rotate_backward);
                parent.startAnimation(fab_close);

                isFabOpen = false;

                Intent contact = new Intent(this, Contact_home.class);
                startActivity(contact);

                break;

            case R.id.atmLocatorButton:
                Intent atmlocatorIntent = new Intent(this,
                        LocatorTabbedActivity.class);
                atmlocatorIntent.putExtra("flag", "atm");
                startActivity(atmlocatorIntent);
                break;

            case R.id.branchLocatorButton:
                Intent branchlocatorIntent = new Intent(this,
                        LocatorTabbedActivity.class);
                branchlocatorIntent.putExtra("flag", "branch");
                startActivity(branchlocatorIntent);
                break;
        }

    }

    /**
     * Toggles the floating menu: when closed it rotates the button forward, shows parent and makes
     * the entries clickable, and when open it does the reverse; isFabOpen is flipped at the end,
     * so it always describes the state just set.
     */
    public void animateFAB() {
        if (isFabOpen) {

            fab.startAnimation(rotate_backward);
            parent.setVisibility(View.GONE);
            parent.startAnimation(fab_close);
            parent.setClickable(false);
            complaint.setClickable(false);
            news.setClickable(false);
            my_activity.setClickable(false);
            contact.setClickable(false);
            about.setClickable(false);
            settings.setClickable(false);

            isFabOpen = false;

        } else {

            fab.startAnimation(rotate_forward);
            parent.setVisibility(View.VISIBLE);
            parent.startAnimation(fab_open);
            parent.setClickable(true);
            complaint.setClickable(true);
            news.setClickable(true);
            my_activity.setClickable(true);
            contact.setClickable(true);
            about.setClickable(true);
            settings.setClickable(true);

            isFabOpen = true;

        }
    }

    /**
     * Closes the menu whatever its state, using the faster closing animation; onResume calls it so
     * the menu is always closed when the user returns to this screen.
     */
    public void hideFAB() {

        fab.startAnimation(rotate_backward);
        parent.setVisibility(View.GONE);
        parent.startAnimation(fab_close_speed);
        parent.setClickable(false);
        complaint.setClickable(false);
        news.setClickable(false);
        my_activity.setClickable(false);
        contact.setClickable(false);
        about.setClickable(false);
        settings.setClickable(false);

        isFabOpen = false;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Runs for every touch; when LogOut returns 1 the event is swallowed before any view sees
        // it, so no button can be tapped.
        if (helperFn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only opens this non-cancelable quit prompt;
        // yes runs Quit and no just dismisses it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_quit_popup);
        dialog.setCancelable(false);

        Button btnyes = (Button) dialog.findViewById(R.id.btn_yes);
        Button btnno = (Button) dialog.findViewById(R.id.btn_no);

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Quit();


            }

        });

        btnno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }

        });

        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideFAB();
    }

    public void Quit() {

        // Clears the stored account preferences and marks the user as logged out before leaving.
        SharedPreferences spreferenceAcno = getSharedPreferences("acno", 0);

        spreferenceAcno.edit().clear().apply();

        SharedPreferences mSharedPreferences = getSharedPreferences("notification", 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("logined", false);
        editor.apply();

        Intent intentQuit = new Intent(this, Pasbk_AllacountsActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so this screen and everything under
        // it are gone and Back cannot return here; the "exit" extra is left for the passbook
        // screen to act on.
        intentQuit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentQuit.putExtra("exit", true);
        startActivity(intentQuit);

    }

    private void deActivationDialog() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_deactivation_popup);
        dialog.setCancelable(false);

        final Button btnyes = (Button) dialog.findViewById(R.id.dBtn_yes);
        final Button btnno = (Button) dialog.findViewById(R.id.dBtn_no);

        TextView tvContent_msg = (TextView) dialog.findViewById(R.id.tvContent_msg);
        // The name is appended to whatever text the layout already holds, so the message reads as
        // the layout's text followed directly by the holder name.
        String txtViewMsg = tvContent_msg.getText().toString();

        txtViewMsg += accountHolderName;

        tvContent_msg.setText(txtViewMsg);


        // "extras" is cleared as soon as the dialog is built, so "firsttime" is gone even if the
        // app closes without an answer; both buttons clear it again.
        SharedPreferences.Editor editor = shExtras.edit();
        editor.clear();
        editor.apply();


        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = shExtras.edit();
                editor.clear();
                editor.apply();

                // The dialog stays open while the request runs; DeactivateDevices dismisses it
                // only after a parseable reply.
                new DeactivateDevices().execute(deactivateUrl, helperIMPS.getMacID(), appKey);

            }

        });

        btnno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = shExtras.edit();
                editor.clear();
                editor.apply();

                dialog.dismiss();

            }

        });

        dialog.show();
    }

    private void setBackground() {
    }

    public class DeactivateDevices extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog field is named Dialog, so inside this class that name means the
         * field rather than android.app.Dialog, and the outer deactivation dialog is reached as
         * the lower-case field dialog.
         */
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {

            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params holds, in order, the URL, the device id and the app key, posted under "macID"
            // and "appKey".
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("macID", (String) params[1]));
            listParams.add(new BasicNameValuePair("appKey", (String) params[2]));
            String responseData = apiReq
                    .postRequest((String) params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Dialog.dismiss();
            Log.e("Deactivate user - ", " ~" + result);

            // Only text that starts like JSON is parsed; the status value is read but not tested,
            // so any reply with both "status" and "data" shows the data text and closes the
            // deactivation dialog.
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getString(TAG_Status);
                    String msg = jsonObject.getString(TAG_Message);
                    Toast.makeText(HomePageGridActivity.this, msg, Toast.LENGTH_LONG).show();
                    dialog.dismiss();

                } catch (JSONException e1) {

                    // A missing "status" or "data" lands here and leaves the deactivation dialog
                    // open, so the user can tap yes again or choose no.
                    Toast.makeText(HomePageGridActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
                    e1.printStackTrace();
                }
            } else {
                Toast.makeText(HomePageGridActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Async for PCA AccountStatement

    private class PCAStatement extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.getting_PCA_details));
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params holds the URL, device id, app key, year and month, and the month comes from
            // onClick already shifted to run from 1 to 12.
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("macID", (String) params[1]));
            listParams.add(new BasicNameValuePair("appKey", (String) params[2]));
            listParams.add(new BasicNameValuePair("year", (String) params[3]));
            listParams.add(new BasicNameValuePair("month", (String) params[4]));
            String responseData = apiReq
                    .postRequest((String) params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            String status = "failed";
            if (result.startsWith("{") || result.startsWith("[")) {

                try {

                    JSONObject jsonobject = new JSONObject(result);
                    status =jsonobject.getString("status");

                    // A status of "true" in any case passes the raw "data" string on to
                    // MonthlyStatementActivity.
                    if (status.equalsIgnoreCase("true")) {
                        String PCAStatementdata = jsonobject.getString("data");
                        Intent pcastmt = new Intent(HomePageGridActivity.this,
                                MonthlyStatementActivity.class);
                        pcastmt.putExtra("PCAStatementdata", PCAStatementdata);
                        startActivity(pcastmt);
                    } else if(status.matches("403") || status.matches("401") ){
                        // A status of "401" or "403" sends the user to the mPIN screen and
                        // finishes this one, so the home screen is rebuilt on return.
                        Toast.makeText(HomePageGridActivity.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
                        Intent intentTomnpin = new Intent(HomePageGridActivity.this, Reg_mPinActivity.class);
                        startActivity(intentTomnpin);
                        finish();
                    } else {
                        Toast.makeText(HomePageGridActivity.this, R.string.no_details_found,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    // The error text is prefixed with "status" before display, and the progress
                    // dialog is still dismissed below, since that call sits after every branch.
                    Toast.makeText(HomePageGridActivity.this, "status" + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(HomePageGridActivity.this, R.string.unknown_error,
                        Toast.LENGTH_SHORT).show();

            }
            Dialog.dismiss();
        }

    }

    //Async for Beneficiary Details

    public class getBeneficiaryDetails extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            // Create a progressdialog
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Unlike DeactivateDevices and PCAStatement, this task and IsSenderRegistered send the
            // device id under "mac_id", not "macID".
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("mac_id", (String) params[1]));
            listParams.add(new BasicNameValuePair("appKey", (String) params[2]));
            String responseData = apiReq
                    .postRequest((String) params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {

            Dialog.dismiss();
            if (result.startsWith("{") || result.startsWith("[")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString(TAG_Status);
                    String msg = jsonObject.getString(TAG_Message);

                    // On success the "data" string is passed on as "beneficiaryDetails"; on any
                    // other status that same field is shown as the error message.
                    if (status.equalsIgnoreCase("true")) {
                        Intent iMidToAc = new Intent(HomePageGridActivity.this,
                                PaymentBenefActivity.class);
                        iMidToAc.putExtra("beneficiaryDetails", msg);
                        startActivity(iMidToAc);
                    } else {
                        Toast.makeText(HomePageGridActivity.this, msg,
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {

                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    Toast.makeText(HomePageGridActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(HomePageGridActivity.this, R.string.some_thing_went_wrong_please_try_after_some_time,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class CreateKey extends AsyncTask<String, String, String> {
        private ProgressDialog prgDialog = new ProgressDialog(HomePageGridActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prgDialog.setMessage(getString(R.string.loading));
            prgDialog.setCancelable(false);
            prgDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            JsonParser objjsonparser = new JsonParser(context);
            // params is passed on whole as Url3, the app key and the device id, in the order
            // onClick gives them.
            String response = objjsonparser.createKey(params);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject objJson = new JSONObject(result);
                    // "data" is parsed as a JSON object before the status is checked, so a reply
                    // whose data is not an object goes to the catch, which finishes this screen.
                    data2 = objJson.getString("data");
                    data = new JSONObject(data2);

                    String status = objJson.getString("status");
                    prgDialog.dismiss();

                    // Unlike the other tasks, status must be exactly lowercase "true" after
                    // trimming; any other status only dismisses the progress dialog.
                    if (status.trim().matches("true")) {
                        MobNo = objJson.getString("mobno");
                        Name = objJson.getString("name");
                        key_data = objJson.getString("key_data");
                        JSONArray keydata = new JSONArray(key_data);
                        isportal = objJson.getString("isportal");

                        // Each key_data entry's "fields" object becomes one insertkey call with
                        // the device id, so two entries give two rows; isportal ends with the last
                        // entry's value, and key is not reloaded here, so it stays null until the
                        // next onCreate.
                        for (i = 0; i < keydata.length(); i++) {
                            AcNo = keydata.getJSONObject(i);
                            Array_Acno = AcNo.getJSONObject("fields");
                            acno = Array_Acno.getString("acno");
                            isportal = Array_Acno.getString("isportal");
                            mid = Array_Acno.getString("mid");
                            enckey = Array_Acno.getString("seckey");
                            productName = Array_Acno.getString("ProductName");
                            db.insertkey(mUUID, enckey, mid, MobNo, Name,
                                    isportal, acno, productName);

                        }
                        Intent intentQ = new Intent(HomePageGridActivity.this,
                                AddActivity.class);
                        startActivity(intentQ);
                    }

                } catch (Exception e) {
                    // Any parse failure is reported and finishes the home screen instead of
                    // showing a toast.
                    ErrorReporting.reportError(e, getClass().getName(), regUser);
                    e.printStackTrace();
                    Log.d("Exception from splash", e.getMessage());
                    finish();
                }
            } else {
                prgDialog.dismiss();
                Toast.makeText(HomePageGridActivity.this, R.string.please_contact_administrator,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // IsRegisteredimps
    public class IsSenderRegistered extends AsyncTask<String, Void, String> {
        private ProgressDialog Dialog = new ProgressDialog(HomePageGridActivity.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            // Create a progressdialog
            Dialog.setMessage(getString(R.string.sender_verification));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params holds the URL, device id, app key and the requested mode, "NEFT" or "IMPS".
            APIRequests apiReq = new APIRequests(context);
            List<NameValuePair> listParams = new ArrayList<>();
            listParams.add(new BasicNameValuePair("mac_id", (String) params[1]));
            listParams.add(new BasicNameValuePair("appKey", (String) params[2]));
            listParams.add(new BasicNameValuePair("mode", (String) params[3]));
            String responseData = apiReq
                    .postRequest((String) params[0],
                            listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String result) {
            String mode = "";
            Log.e("respo", result);
            try {
                String status = "failed";

                // A body that does not look like JSON shows the respMessage text, and because
                // status stays "failed" the unknown-error toast also appears below.
                if (result.startsWith("{") || result.startsWith("[")) {

                    try {
                        JSONObject jsonobject = new JSONObject(result);
                        status = jsonobject.getString("status");
                        mode = jsonobject.getString("mode");
                    } catch (JSONException e1) {
                        // status keeps any value read before "mode" failed; the checks below,
                        // including the 401/403 redirect, handle it.
                        e1.printStackTrace();
                    }

                } else {
                    String Errormsg = helpersfn.respMessage(result);
                    Toast.makeText(HomePageGridActivity.this, Errormsg, Toast.LENGTH_SHORT).show();

                }
                Dialog.dismiss();
                // Routing follows the mode the server returns, not the one requested; a registered
                // sender goes to NEFTActivity for "NEFT", else to IMPSActivity when impskey is "1"
                // and IMPSNEWActivity otherwise.
                if (status.equalsIgnoreCase("True")) {

                    if (mode.equalsIgnoreCase("NEFT")) {
                        Intent intentToneft = new Intent(HomePageGridActivity.this, NEFTActivity.class);
                        intentToneft.putExtra("mode", "NEFT");
                        startActivity(intentToneft);

                    } else {
                        if (impskey.matches("1")) {

                            Intent intentToImps = new Intent(HomePageGridActivity.this, IMPSActivity.class);
                            intentToImps.putExtra("mode", "IMPS");
                            startActivity(intentToImps);
                        } else//Sarvatra
                        {

                            Intent intentToImps = new Intent(HomePageGridActivity.this, IMPSNEWActivity.class);
                            startActivity(intentToImps);


                        }
                    }
                } else if (status.equalsIgnoreCase("false")) {

                    // An unregistered sender goes to the matching registration screen; for
                    // example, neftkey "0" with a reply of status "false" and mode "NEFT" opens
                    // NEFTSndrRegtnActivity.
                    if (mode.equalsIgnoreCase("NEFT")) {
                        Intent intentTosndrRegtn = new Intent(HomePageGridActivity.this, NEFTSndrRegtnActivity.class);
                        intentTosndrRegtn.putExtra("mode", "NEFT");
                        startActivity(intentTosndrRegtn);
                    } else {
                        if (impskey.matches("1")) {
                            Intent intentTosndrRegtn = new Intent(HomePageGridActivity.this, IMPSSndrRegtnActivity.class);
                            intentTosndrRegtn.putExtra("mode", "IMPS");
                            startActivity(intentTosndrRegtn);
                        } else//Sarvatra
                        {


                            Intent intentToImps = new Intent(HomePageGridActivity.this, IMPSNEWSndrRegtnActivity.class);
                            startActivity(intentToImps);

                        }
                    }
                } else if(status.matches("403") || status.matches("401") ){
                    // As in PCAStatement, a 401 or 403 status sends the user to the mPIN screen
                    // and finishes this one.
                    Toast.makeText(HomePageGridActivity.this,R.string.token_authentication_failed,Toast.LENGTH_SHORT).show();
                    Intent intentTomnpin = new Intent(HomePageGridActivity.this, Reg_mPinActivity.class);
                    startActivity(intentTomnpin);
                    finish();
                } else {
                    Toast.makeText(HomePageGridActivity.this, R.string.unknown_error,
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e1) {
                // Failures here are only logged; the progress dialog may stay on screen if the
                // exception came before it was dismissed.
                e1.printStackTrace();
                Log.e("Error details", e1.getMessage());
            }
        }
    }
}
