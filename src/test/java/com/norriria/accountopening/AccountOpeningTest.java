/*
 * Drives the account-opening, loan, cheque-book and PCA screens end to end under Robolectric: it
 * clicks buttons, follows the intents the clicks start, and checks both the toasts the screens
 * show and the JSON records the bank object from AppHost keeps on the logged-in customer. The
 * private helpers are the shared steps. open follows a screen that a click opens at once, and
 * submit follows one that opens only after a request returns. toast waits for a validation
 * message, and registered reads the bank's last opening request. Each test logs in first. nriLogin
 * and pcaRequest change bank values and set them to fixed values again in finally blocks.
 */
package com.norriria.accountopening;

import static com.talreria.mybank.bankpassbook.AppHost.fill;
import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.io.OutputStream;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs each test on the JVM with a simulated Android framework, so clicks, toasts and
 * started intents can be read without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountOpeningTest {

    /** Clicks a button and follows the screen it opens. */
    private static Activity open(Activity from, int button) {
        // The intent is read with next right after the click; screens that first send a request
        // need submit, which waits through started instead.
        from.findViewById(button).performClick();
        return follow(next(from));
    }

    /** Clicks a button and waits until the request it sends opens the next screen. */
    private static Activity submit(Activity from, int button) {
        from.findViewById(button).performClick();
        return follow(AppHost.started(from));
    }

    private static void toast(Activity from, int button, String expected) {
        from.findViewById(button).performClick();
        // Only the latest toast is compared, so a matching toast shown earlier does not count once
        // a different one has replaced it.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with single spaces: views showing "Current Account", "Submitted"
            // and "RefID : 7" give "Current Account Submitted RefID : 7". Each id must be a
            // TextView under root, or the cast throws.
            s.append(s.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static void select(Activity a, int... ids) {
        // Position 1 is picked in every spinner, so each needs at least two items; idle runs once,
        // after all are set.
        for (int id : ids) {
            ((Spinner) a.findViewById(id)).setSelection(1);
        }
        AppHost.idle();
    }

    /** The camera stand-in: saves a picture where the screen asked for it and hands it back. */
    private static void snap(Activity screen, int button) throws Exception {
        // The click must start the camera at once, since next reads its intent right away.
        screen.findViewById(button).performClick();
        Intent camera = next(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen must ask for the picture at this exact content URI of the app's provider.
        assertEquals("content://com.talreria.mybank.bankpassbook.provider/photos/image_LnOpen.jpg", photo.toString()); // not shared storage
        // A 64×48 JPEG at quality 90 is written through the content resolver to the URI the screen
        // chose.
        try (OutputStream out = screen.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the screen has to read the picture from the URI it
        // gave, not from the result.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The last item of a list the bank keeps on the logged-in customer. */
    private static JsonObject last(String list) throws Exception {
        // The list is read from the customer on the bank for AppHost.DEVICE; size() - 1 fails on
        // an empty list, so this needs at least one earlier request.
        JsonArray all = AppHost.bank().device(AppHost.DEVICE).customer.getAsJsonArray(list);
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** The request-registered screen shows the reference of the bank's last opening request: its fields. */
    private static String registered(Activity done, String... names) throws Exception {
        JsonObject request = last("accountRequests");
        // The message must name exactly the AccountOpenId the bank stored, which ties the screen
        // to that record.
        assertEquals("Your request reference number is " + request.get("AccountOpenId").getAsString(),
                texts(done.getWindow().getDecorView(), R.id.txt_message));
        StringBuilder s = new StringBuilder();
        for (String n : names) {
            // Each field is followed by '|'. An absent field gives "-", but a present empty one
            // gives nothing between the bars: "Thrissur Branch||Submitted|" has an empty Address.
            s.append(request.has(n) ? request.get(n).getAsString() : "-").append('|');
        }
        return s.toString();
    }

    /** The last row of a My requests tab: request, status and reference. */
    private static String lastRow(Activity requests, int page, int list) {
        ((ViewPager) requests.findViewById(R.id.requestPager)).setCurrentItem(page);
        // idle lets the chosen page's fragment be created before its list is looked up.
        AppHost.idle();
        ListView rows = requests.findViewById(list);
        // The list may get its adapter later than the page, so the test waits for it.
        waitFor(() -> rows.getAdapter() != null);
        // The last row is built fresh through getView with no view to reuse, so its data is read
        // whether or not the row is on screen.
        return texts(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows), R.id.request, R.id.status, R.id.refid);
    }

    /** Logs in with the bank's NRI opening turned on. */
    private static Activity nriLogin(boolean customer) throws Exception {
        // The flag is the string "1" only while the login or sign-up runs; the finally puts 0 back
        // even when that fails.
        JsonObject flags = AppHost.bank().flags();
        flags.addProperty("IsNRIAccOpen", "1");
        try {
            return customer ? AppHost.login() : newCustomer();
        } finally {
            flags.addProperty("IsNRIAccOpen", 0);
        }
    }

    /** A non-customer signs up and logs in: the new customer's Home. */
    private static Activity newCustomer() throws Exception {
        // Sign-up starts from the launch screen, not from a logged-in Home.
        Activity signUp = open(AppHost.launch(), R.id.btn_newcustomer);
        fill(signUp, R.id.edit_firstname, "Leela", R.id.edit_lastname, "Menon", R.id.edit_mobileNo, "9847000016");
        signUp.findViewById(R.id.btn_submit).performClick();
        AppHost.ok();
        // The PIN the bank sent to the new number is read back and serves as the old PIN on the
        // change screen.
        String smsPin = AppHost.bank().lastCode("9847000016");
        Activity change = follow(AppHost.enterPin(follow(next(signUp)), smsPin));
        fill(change, R.id.edit_oldpin, smsPin, R.id.edit_newpin, "1357", R.id.edit_confirmpin, "1357");
        change.findViewById(R.id.btn_submit).performClick();
        // The changed PIN "1357" is the one that then opens Home.
        return follow(AppHost.enterPin(follow(AppHost.started(change)), "1357"));
    }

    /** Jobs 1 and 8: a customer asks for a current account at a suggested branch; My requests lists it. */
    @Test
    public void customerCurrentAccountRequestListed() throws Exception {
        Activity form = open(open(AppHost.login(), R.id.button_Deposit), R.id.button_ac_SBCDCC);
        // An empty preferred branch is refused before any other field is checked.
        toast(form, R.id.btnnext, "Enter preferred branch");
        AutoCompleteTextView branch = form.findViewById(R.id.Pref_branch);
        ((Filterable) branch.getAdapter()).getFilter().filter("th");
        waitFor(() -> branch.getAdapter().getCount() == 1);
        branch.getOnItemClickListener().onItemClick(null, null, 0, 0);
        select(form, R.id.spinactype);
        Activity done = submit(form, R.id.btnnext);
        // ProductType "1" and scheme "Current Account" come from the chosen type, and the Address
        // field is present but empty.
        assertEquals("1|Current Account|Thrissur Branch||Submitted|", registered(done, "ProductType", "ProductScheme",
                "PreferedBranch", "Address", "Status"));
        String ref = last("accountRequests").get("AccountOpenId").getAsString();
        Activity requests = open(open(done, R.id.btn_done), R.id.button_myrequests);
        // Tab 0 lists account requests as scheme, status and "RefID : " with the same
        // AccountOpenId.
        assertEquals("Current Account Submitted RefID : " + ref, lastRow(requests, 0, R.id.listViewFeedbackStatus));
    }

    /** Jobs 7 and 8: a cheque book once per account while one is pending; My requests lists it and a complaint. */
    @Test
    public void chequeBookRequestPendingAndListed() throws Exception {
        Activity home = AppHost.login();
        Activity form = open(home, R.id.button_requestChequeBook);
        select(form, R.id.spinnerAccountNumber);
        // After a successful request the screen goes back to Home and shows the confirmation
        // toast.
        assertEquals("HomePageGridActivity", submit(form, R.id.btn_chequeBook_submit).getClass().getSimpleName());
        assertEquals("Cheque book request submitted", ShadowToast.getTextOfLatestToast());
        String ref = last("chequeBookRequests").get("refId").getAsString();
        // The same account is chosen again, and while the first request is pending the second is
        // refused.
        form = open(home, R.id.button_requestChequeBook);
        select(form, R.id.spinnerAccountNumber);
        toast(form, R.id.btn_chequeBook_submit, "Sorry, one of your requests is already pending");

        JsonObject customer = AppHost.bank().device(AppHost.DEVICE).customer;
        // The complaints array may not exist yet, so it is made before the record is added.
        if (!customer.has("complaints")) {
            customer.add("complaints", new JsonArray());
        }
        customer.getAsJsonArray("complaints").add(JsonParser.parseString( // as the complaint service keeps one
                "{complaint: 'Card not received', status: 'Open', complaintNo: 5101, date: '2026-12-01'}"));
        Activity requests = open(home, R.id.button_myrequests);
        // Tab 1 shows the complaint's text, status and complaintNo.
        assertEquals("Card not received Open RefID : 5101", lastRow(requests, 1, R.id.listViewComplaint));
        // Tab 2 shows the account number chosen above, Pending, and the refId the bank stored.
        assertEquals("101002000067890 Pending RefID : " + ref, lastRow(requests, 2, R.id.listViewChequeBook));
    }

    /** A term-deposit request, after the amount and period rules; an unknown branch is refused. */
    @Test
    public void termDepositRequest() throws Exception {
        Activity form = open(open(AppHost.login(), R.id.button_Deposit), R.id.button_ac_TD);
        // The checks run in this order: the amount must be above zero, then a period must be
        // given, then it must be above zero, and only then does the bank look up the branch.
        fill(form, R.id.Pref_branch, "Nowhere", R.id.txt_intended_amt, "0");
        toast(form, R.id.btnnext, "Enter an amount greater than zero");
        fill(form, R.id.txt_intended_amt, "50000");
        toast(form, R.id.btnnext, "Enter time period");
        fill(form, R.id.txt_time_period, ".");
        toast(form, R.id.btnnext, "Enter a time period greater than zero");
        fill(form, R.id.txt_time_period, "12");
        // "Nowhere" passes the screen's checks, but the bank refuses it.
        toast(form, R.id.btnnext, "Account opening request failed");
        fill(form, R.id.Pref_branch, "kottayam branch");
        // The lower-case "kottayam branch" is accepted and stored as "Kottayam Branch".
        assertEquals("3|Term Deposit|50000|12|Kottayam Branch|", registered(submit(form, R.id.btnnext),
                "ProductType", "ProductScheme", "IntendedAmount", "Duration", "PreferedBranch"));
    }

    /** Fills a form's pages: a branch in each branch field, 24 in the other fields, the first choice of each list. */
    private static void fillAll(View view) {
        // AutoCompleteTextView is tested before EditText because it extends EditText; in the other
        // order, branch fields would get "24".
        if (view instanceof AutoCompleteTextView) {
            ((TextView) view).setText("Ernakulam Main Branch");
        } else if (view instanceof android.widget.EditText) {
            ((TextView) view).setText("24");
        } else if (view instanceof Spinner && view.getId() != R.id.spinneremptype) {
            ((Spinner) view).setSelection(1);
        } else if (view instanceof android.view.ViewGroup) {
            // Only attached views are reached, so pages the pager has not created stay empty.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                fillAll(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A loan on each profession's page; the retired and home-maker pages ask about EMIs first. */
    @Test
    public void loanForEachProfession() throws Exception {
        Activity home = AppHost.login();
        // Row layout: the loan button, the position in the profession spinner, the expected
        // scheme, profession and one more field, the name of that field, and the radio to click (0
        // for none). For example, the housing row picks position 2, clicks radio_no and expects
        // IsExistEMI "false".
        Object[][] loans = {{R.id.btn_loan_vehicle, 0, "Vehicle Loan|Salaried|24|", "CompanyName", 0},
            {R.id.btn_Loan_personal, 1, "Personal Loan|Self Employed|1|", "EmploymentType", 0},
            {R.id.btn_Loan_Housing, 2, "Housing Loan|Retired|false|", "IsExistEMI", R.id.radio_no},
            {R.id.btn_Loan_educational, 3, "Educational Loan|Student|Graduation|", "CourseOfStudy", 0},
            {R.id.btn_Loan_other, 4, "Other Loan|Home maker|true|", "IsExistEMI", R.id.radio_yes_homemeker}};
        for (Object[] loan : loans) {
            Activity form = open(open(home, R.id.button_ac_Loan), (Integer) loan[0]);
            ((Spinner) form.findViewById(R.id.spinneremptype)).setSelection((Integer) loan[1]); // picks the page
            AppHost.idle();
            fillAll(form.getWindow().getDecorView());
            AppHost.idle();
            if ((Integer) loan[4] != 0) {
                // On the pages with an EMI question, Next without an answer is refused before the
                // radio is clicked.
                toast(form, R.id.btnnext, "Please choose whether you have an existing EMI");
                form.findViewById((Integer) loan[4]).performClick();
            }
            // For the vehicle row the whole string is "2|Vehicle Loan|Salaried|24|24|24|Ernakulam
            // Main Branch|": CompanyName, amount and duration are all fillAll's "24".
            assertEquals("2|" + loan[2] + "24|24|Ernakulam Main Branch|", registered(submit(form, R.id.btnnext), "ProductType",
                    "ProductScheme", "Profession", (String) loan[3], "IntendedAmount", "Duration", "PreferedBranch"));
        }
        // a swipe keeps the student's page of an educational loan; an amount of "." is no amount
        Activity form = open(open(home, R.id.button_ac_Loan), R.id.btn_Loan_educational);
        ViewPager pages = form.findViewById(R.id.viewPager);
        // The educational loan opens on page 3, and a swipe must not move it.
        swipe(pages);
        assertEquals(3, pages.getCurrentItem());
        fillAll(form.getWindow().getDecorView());
        // "." passes as typed text but is refused as no amount.
        fill(form, R.id.amount4, ".");
        toast(form, R.id.btnnext, "Enter an amount greater than zero");
    }

    /** A finger drawn across the view from right to left. */
    private static void swipe(View view) {
        long time = SystemClock.uptimeMillis();
        // With a width of 400, the touch starts at x 390 and moves 38 px every 10 ms to x 10.
        float right = view.getWidth() - 10, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, right - i * (right - 10) / 10, y, 0));
        }
        // The up event comes 10 ms after the last move, at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 10, y, 0));
        AppHost.idle();
    }

    /** An NRI request keeps the address abroad and carries passport and visa. */
    @Test
    public void nriAccountWithPassportAndVisa() throws Exception {
        Activity address = open(nriLogin(true), R.id.button_ac_NRI);
        // The address is required before the passport step opens.
        toast(address, R.id.btnnext, "Enter your address");
        fill(address, R.id.txt_nri_address, "12 Harbour Street, Dubai");
        Activity passport = open(address, R.id.btnnext);
        // The passport step refuses Next until a picture is taken.
        toast(passport, R.id.btnnext3, "Scan your passport");
        snap(passport, R.id.button1);
        Activity visa = open(passport, R.id.btnnext3);
        snap(visa, R.id.button1);
        Activity form = open(visa, R.id.btnnext3);
        fill(form, R.id.Pref_branch, "Thrissur Branch");
        assertEquals("4|NRI|12 Harbour Street, Dubai|Thrissur Branch|", registered(submit(form, R.id.btnnext),
                "ProductType", "ProductScheme", "Address", "PreferedBranch"));
        // Passport and Visa must hold positive values, so both pictures reached the bank.
        assertTrue(last("accountRequests").get("Passport").getAsInt() > 0 && last("accountRequests").get("Visa").getAsInt() > 0);
    }

    /** A customer offered a PCA account asks for it; Home then tells it is being processed. */
    @Test
    public void pcaRequest() throws Exception {
        AppHost.login();
        JsonObject pca = AppHost.bank().device(AppHost.DEVICE).customer.getAsJsonObject("pca");
        // The status is changed before a fresh launch and PIN entry, so the new Home is built with
        // it.
        pca.addProperty("status", "0");
        try {
            Activity home = follow(AppHost.enterPin(AppHost.launch(), AppHost.NEW_PIN));
            Activity agreement = open(home, R.id.button_PCA_monthly_statement);
            agreement.findViewById(R.id.btn_Accept).performClick();
            // Accepting finishes the agreement screen, and the bank's status becomes "1".
            waitFor(agreement::isFinishing);
            assertEquals("Account opening request submitted", ShadowToast.getTextOfLatestToast());
            assertEquals("1", pca.get("status").getAsString());
            home.findViewById(R.id.button_PCA_monthly_statement).performClick();
            // The same Home's button then answers with a toast instead of opening the agreement.
            assertEquals("Request already submitted and under processing", ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally sets the status to "3", even if an assertion failed.
            pca.addProperty("status", "3");
        }
    }

    /**
     * Jobs 9 and 2: a new customer completes the profile (saved at the bank) and asks for a savings
     * account with a selfie and an ID proof; the loan choice goes on to the loans, the NRI choice starts
     * its own request at the address step. My requests shows only the account opening tab.
     */
    @Test
    public void newCustomerProfileThenDocuments() throws Exception {
        Activity home = nriLogin(false);
        // For a customer made by newCustomer, Deposit sends a request and opens the profile form.
        Activity profile = submit(home, R.id.button_Deposit);
        // The names typed at sign-up come back already filled in.
        assertEquals("Leela Menon", texts(profile.getWindow().getDecorView(), R.id.txtFirstName, R.id.txtLastName));
        // The date of birth is checked first.
        toast(profile, R.id.btn_submit, "Select date of birth");
        fill(profile, R.id.txtdob, "12/8/1995", R.id.txtmonthllyincome, "30000", R.id.txtcity, "Central Town",
                R.id.txtpostalcode, "680001");
        select(profile, R.id.spinprofession, R.id.optsex);
        Activity deposit = submit(profile, R.id.btn_submit);
        JsonObject saved = AppHost.bank().device(AppHost.DEVICE).customer.getAsJsonObject("profile");
        // The profile is stored at the bank with the date as typed and the choices at spinner
        // position 1.
        assertEquals("12/8/1995 Salaried F 680001", saved.get("DOB").getAsString() + " " + saved.get("profession").getAsString()
                + " " + saved.get("gender").getAsString() + " " + saved.get("postalCode").getAsString());

        Activity form = open(deposit, R.id.button_ac_SBCDCC);
        fill(form, R.id.Pref_branch, "Ernakulam Main Branch");
        Activity selfie = open(form, R.id.btnnext);
        // The selfie step refuses Next until a picture is taken.
        toast(selfie, R.id.btnnext3, "Take a selfie");
        snap(selfie, R.id.button1);
        Activity proof = open(selfie, R.id.btnnext3);
        ((Spinner) proof.findViewById(R.id.spinidtype)).setSelection(2);
        snap(proof, R.id.button2);
        // btnnext4 opens the last step, and its btnnext5 sends the request.
        assertEquals("1|Savings Account|3|-|", registered(submit(open(proof, R.id.btnnext4), R.id.btnnext5),
                "ProductType", "ProductScheme", "IDProofType", "PANCardImage"));
        assertTrue(last("accountRequests").get("Photo").getAsInt() > 0 && last("accountRequests").get("IDProof").getAsInt() > 0);

        // With the profile done, the loan choice goes straight to the loans screen.
        assertEquals(LoanHomeActivity.class, submit(open(home, R.id.button_loan), R.id.btn_submit).getClass());
        Activity address = submit(open(home, R.id.button_NRI), R.id.btn_submit);
        fill(address, R.id.txt_nri_address, "4 Lake View, Muscat");
        // The NRI request is passed on as JSON in the "Acopenobj" extra, already holding the typed
        // address.
        JSONObject nri = new JSONObject(open(address, R.id.btnnext).getIntent().getStringExtra("Acopenobj"));
        assertEquals("4 NRI 4 Lake View, Muscat", nri.get("ProductType") + " " + nri.get("ProductScheme") + " " + nri.get("Address"));
        // Only one tab, the account opening one, is offered to this customer.
        assertEquals(1, ((ViewPager) open(home, R.id.button_my_requests).findViewById(R.id.requestPager)).getAdapter().getCount());
    }
}
