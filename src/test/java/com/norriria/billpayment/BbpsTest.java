package com.norriria.billpayment;

import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.started;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bankstub.BankServer;

import com.google.gson.JsonObject;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bill payments (BBPS) from Home's add-biller button, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BbpsTest {
    BankServer bank;
    Activity home;

    @Before
    public void setUp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "bbps-device");
        // the phone permission the app asks for at its next start (the biller forms send the number as IMEI)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("9847012345");
        bank = AppHost.bank();
        home = AppHost.login();
        ShadowToast.reset();
    }

    Activity tabs() {
        home.findViewById(R.id.buttonaddbiller).performClick();
        return follow(next(home));
    }

    static View page(Activity tabs, int index) {
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(index);
        AppHost.idle();
        Class<?> type = index == 0 ? BBPSFragment1.class : index == 1 ? BBPSFragment2.class : BBPSFragment3.class;
        for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** The row of the list whose text view shows text (waiting until it is listed), bound as the list would. */
    static View row(RecyclerView list, int textId, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(list, textId, text)) != null);
        return found[0];
    }

    static View find(RecyclerView list, int textId, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (text.equals(((TextView) holder.itemView.findViewById(textId)).getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits out the bill request screen's countdown and the fetch; returns what it opens. */
    static Activity afterCountdown(Activity submitted) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        return follow(started(submitted));
    }

    /** The biller's form, from the add-biller tab through the category and the biller. */
    Activity form(Activity tabs, String category, String biller) {
        View tab = page(tabs, 0);
        row(tab.findViewById(R.id.billercategoryrecyclerview), R.id.tvbillername, category)
                .findViewById(R.id.cardviewaddbiller).performClick();
        Activity billers = follow(next(tabs));
        row(billers.findViewById(R.id.billertypesrecyclerview), R.id.tvbillername, biller)
                .findViewById(R.id.cardviewaddbiller).performClick();
        Activity form = follow(next(billers));
        waitFor(() -> ((LinearLayout) form.findViewById(R.id.Linearcategorydetails)).getChildCount() > 0);
        return form;
    }

    /** Types the values into the form's inputs and submits. */
    static void submit(Activity form, String... values) {
        LinearLayout fields = form.findViewById(R.id.Linearcategorydetails);
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(2 * i + 1)).setText(values[i]);
        }
        form.findViewById(R.id.buttonsubmit).performClick();
    }

    /** Adds the power biller account and fetches its bill: returns the pay screen. */
    Activity fetch(String consumerNo) {
        Activity form = form(tabs(), "Electricity", "State Power Distribution");
        submit(form, consumerNo, "SEC1");
        return afterCountdown(follow(started(form)));
    }

    /** Pays the shown bill with the OTP the bank sent: returns the receipt. */
    Activity pay(Activity payBill) {
        payBill.findViewById(R.id.btnPay).performClick();
        Activity otp = follow(next(payBill));
        otp(otp, bank.lastCode(AppHost.MOBILE));
        return follow(started(otp));
    }

    static void otp(Activity otp, String code) {
        int[] boxes = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.btVerify).performClick();
    }

    JsonObject customer() {
        return bank.device("bbps-device").customer;
    }

    double balance() {
        return customer().getAsJsonArray("accounts").get(0).getAsJsonObject().get("balAmt").getAsDouble();
    }

    @Test
    public void browseCategoriesAndBillers() {
        Activity tabs = tabs();
        View tab = page(tabs, 0);
        RecyclerView categories = tab.findViewById(R.id.billercategoryrecyclerview);
        row(categories, R.id.tvbillername, "Water");
        ((SearchView) tab.findViewById(R.id.searchView)).setQuery("ELEC", false);
        waitFor(() -> categories.getAdapter().getItemCount() == 1);
        row(categories, R.id.tvbillername, "Electricity").findViewById(R.id.cardviewaddbiller).performClick();
        Activity billers = follow(next(tabs));
        RecyclerView list = billers.findViewById(R.id.billertypesrecyclerview);
        row(list, R.id.tvbillername, "State Power Distribution");
        assertEquals(2, list.getAdapter().getItemCount());
        ((SearchView) billers.findViewById(R.id.searchView)).setQuery("city", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, R.id.tvbillername, "City Electric Supply").findViewById(R.id.cardviewaddbiller).performClick();
        Activity form = follow(next(billers));
        assertEquals("City Electric Supply", shown(form, R.id.tvBillerName));
        waitFor(() -> ((LinearLayout) form.findViewById(R.id.Linearcategorydetails)).getChildCount() == 2);
        assertEquals("Account Number", ((TextView) ((LinearLayout) form.findViewById(R.id.Linearcategorydetails))
                .getChildAt(0)).getText().toString());
    }

    @Test
    public void addBillerAndFetchBill() {
        Activity payBill = fetch("1234567");
        assertEquals(PayBillActivity.class, payBill.getClass());
        assertEquals("Anita Rao", shown(payBill, R.id.tvCustomerName));
        assertEquals("1234567", shown(payBill, R.id.tvCustomerRefId));
        assertEquals("1200.00", shown(payBill, R.id.tvAmount));
        assertTrue(shown(payBill, R.id.tvBillNumber).startsWith("ELEC1234567"));
        assertTrue(customer().get("bbpsAccounts").toString().contains("{\"name\":\"Consumer Number\",\"value\":\"1234567\"}"));
        assertTrue(bank.lastSms(AppHost.MOBILE).contains("1200.00"));
    }

    @Test
    public void payBillWithOtp() {
        Activity payBill = fetch("2200110");
        double before = balance();
        payBill.findViewById(R.id.btnPay).performClick();
        Activity otp = follow(next(payBill));
        String first = bank.lastCode(AppHost.MOBILE);
        otp.findViewById(R.id.txtresendOTP).performClick();
        assertEquals("OTP sent to your registered mobile number", toast());
        otp(otp, bank.lastCode(AppHost.MOBILE));
        Activity receipt = follow(started(otp));
        assertEquals("375.00", shown(receipt, R.id.tvAmount));
        String txnId = shown(receipt, R.id.tvtransId);
        assertEquals(before - 375, balance(), 0.001);
        String recorded = customer().getAsJsonArray("accounts").get(0).getAsJsonObject().get("transactions").toString();
        assertTrue(recorded.contains("\"trnamount\":\"375.00\",\"particulars\":\"BBPS State Power Distribution bill ELEC2200110"));
        assertTrue(customer().get("bbpsPayments").toString().contains("\"TxnId\":\"" + txnId + "\""));
    }

    @Test
    public void registeredBillersHistoryAndCheckAgain() {
        pay(fetch("3300220"));
        Activity tabs = tabs();
        row(page(tabs, 1).findViewById(R.id.registeredbillerrecyclerview), R.id.tvregisteredbillername,
                "State Power Distribution").findViewById(R.id.cardview).performClick();
        Activity accounts = follow(next(tabs));
        Spinner spinner = accounts.findViewById(R.id.spinner_billers);
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals("Consumer Number:3300220")) {
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
            }
        }
        RecyclerView history = accounts.findViewById(R.id.billeraccountrecyclerview);
        waitFor(() -> history.getAdapter() != null);
        row(history, R.id.tvpaymentAmount, "525.00").findViewById(R.id.cardview).performClick();
        Activity receipt = follow(next(accounts));
        assertEquals("State Power Distribution", shown(receipt, R.id.tvBillerName));
        assertEquals("Anita Rao", shown(receipt, R.id.tvAccHolderName));
        assertTrue(shown(receipt, R.id.tvbillnumber).startsWith("ELEC3300220"));
        // the bill is paid: checking it again finds nothing due
        ShadowToast.reset();
        accounts.findViewById(R.id.btncheckbill).performClick();
        follow(next(accounts));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals("No bill is due for this account", toast());
    }

    /** Pays a bill and raises a complaint on it from its receipt: returns the complaint's reference. */
    String complain(String consumerNo) {
        Activity receipt = pay(fetch(consumerNo));
        receipt.findViewById(R.id.btRaiseComplaint).performClick();
        Activity form = follow(next(receipt));
        Spinner reason = form.findViewById(R.id.spReason);
        waitFor(() -> reason.getAdapter() != null);
        form.findViewById(R.id.btSubmit).performClick();
        assertEquals(text(R.string.please_select_issue_type), toast());
        reason.setSelection(2);
        ((EditText) form.findViewById(R.id.etDescription)).setText("Debited twice");
        form.findViewById(R.id.btSubmit).performClick();
        assertEquals(text(R.string.complaint_registered_successfully), toast());
        assertEquals(HomePageGridActivity.class.getName(), started(form).getComponent().getClassName());
        return ComplaintRegistrationActivity.referenceId;
    }

    @Test
    public void raiseComplaint() {
        String reference = complain("4400330");
        String complaints = customer().get("bbpsComplaints").toString();
        assertTrue(complaints.contains("\"complaintRefId\":\"" + reference + "\""));
        assertTrue(complaints.contains("\"typeCode\":\"TXN02\",\"type\":\"Paid twice\",\"description\":\"Debited twice\""));
        assertTrue(customer().get("bbpsPayments").toString().contains("\"ComplaintRefId\":\"" + reference + "\""));
    }

    @Test
    public void trackComplaints() {
        String reference = complain("5500440");
        Activity tabs = tabs();
        View tab = page(tabs, 2);
        RecyclerView list = tab.findViewById(R.id.complaintlistrecyclerview);
        row(list, R.id.tvcomplaintId, reference);
        tab.findViewById(R.id.button_filter).performClick();
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtcomplaintid)).setText(reference);
        dialog.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, R.id.tvcomplaintId, reference).performClick();
        Activity status = follow(next(tabs));
        waitFor(() -> shown(status, R.id.tvcomplaintstatus).length() > 0);
        assertEquals("ASSIGNED", shown(status, R.id.tvcomplaintstatus));
        assertEquals(reference, shown(status, R.id.tvcomplaintId));
        assertEquals("State Power Distribution", shown(status, R.id.tvcomplaintassigned));
        assertTrue(shown(status, R.id.tvbillnumber).startsWith("ELEC5500440"));
    }

    @Test
    public void billerFieldRules() {
        Activity form = form(tabs(), "Electricity", "State Power Distribution");
        submit(form, "", "SEC1");
        assertEquals(text(R.string.please_enter_data), toast());
        // the consumer number is numeric even though the last field is not
        submit(form, "12AB567", "SEC1");
        assertEquals(text(R.string.please_enter_numeric_number), toast());
        // the bank checks each field's pattern
        submit(form, "6600550", "sec-1");
        assertEquals("Invalid Section Code", toast());
    }

    @Test
    public void wrongOtpPaysNothing() {
        Activity payBill = fetch("7700660");
        double before = balance();
        payBill.findViewById(R.id.btnPay).performClick();
        Activity otp = follow(next(payBill));
        String code = bank.lastCode(AppHost.MOBILE);
        otp(otp, code.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid OTP", toast());
        assertEquals(before, balance(), 0.001);
        assertTrue(!customer().has("bbpsPayments") || !customer().get("bbpsPayments").toString().contains("ELEC7700660"));
    }
}
