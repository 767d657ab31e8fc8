/*
 * Drives bill payments from Home's buttons through the tabbed BBPS screen and the screens it
 * opens, under Robolectric, against the BankServer that AppHost keeps. setUp fixes the device id
 * and phone number before logging in, and customer() reads the bank's records under that same
 * device id. The helpers build on each other: form walks from the add-biller tab to a category and
 * then a biller, fetch submits that form and waits out the delay before the pay screen, pay enters
 * the OTP the bank sent and returns the receipt, and complain pays and then raises a complaint.
 * The tests check shown texts, toasts and the bank's stored JSON.
 */
package com.norriria.billpayment;

import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.started;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bill payments (BBPS) from Home's add-biller button, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BbpsTest {
    /**
     * Used to find rows, to compare shown names, and as part of the stored payment particulars.
     */
    static final String POWER = "State Power Distribution";
    BankServer bank;
    Activity home;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device id must be set before login, since customer() looks up bank.device with the
        // same "bbps-device".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "bbps-device");
        // lastCode and lastSms are read for AppHost.MOBILE, the number this line gives the phone.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(AppHost.MOBILE);
        bank = AppHost.bank();
        home = AppHost.login();
        // Toasts from the login are cleared, so toast() sees only the test's own.
        ShadowToast.reset();
    }

    /** Home's add-biller, pay-biller or bill-complaint button: the tabs, showing that tab's fragment; returns its view. */
    View tab(Activity[] tabs, Class<? extends Fragment> type, int index) {
        // index chooses the button and the expected tab together: index 2 is the complaint button
        // and expects pager item 2, through the "tab" extra.
        int button = new int[] {R.id.buttonaddbiller, R.id.buttonpaybiller, R.id.btBillComplaint}[index];
        // The button must be visible, or the click would test a hidden view.
        assertTrue(home.findViewById(button).isShown()); // the login's IsBBPSActive "1"
        home.findViewById(button).performClick();
        // The tabs activity goes back through tabs[0], so callers can follow the screens it opens.
        tabs[0] = follow(next(home));
        assertEquals(index, ((ViewPager) tabs[0].findViewById(R.id.pager)).getCurrentItem());
        AppHost.idle();
        // The first fragment of the given type is returned; null comes back if the pager has not
        // made one.
        for (Fragment f : ((FragmentActivity) tabs[0]).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The list's row whose text view shows text (waiting until it is listed), bound as the list would. */
    static View row(RecyclerView list, int textId, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            // The adapter is read again on every poll, since it may be set or replaced after the
            // list loads.
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // A fresh holder is made and bound for each position, so rows are matched from the
                // adapter's data and not from what is on screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (text.equals(((TextView) holder.itemView.findViewById(textId)).getText().toString())) {
                    // If several rows show the text, the last one wins.
                    found[0] = holder.itemView;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // After the reset, the next call waits for a new toast instead of seeing this one again.
        ShadowToast.reset();
        return text;
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The biller's form, from the add-biller tab through the category and the biller. */
    Activity form(String category, String biller) {
        Activity[] tabs = new Activity[1];
        View tab = tab(tabs, BBPSFragment1.class, 0);
        row(tab.findViewById(R.id.billercategoryrecyclerview), R.id.tvbillername, category)
                .findViewById(R.id.cardviewaddbiller).performClick();
        Activity billers = follow(next(tabs[0]));
        row(billers.findViewById(R.id.billertypesrecyclerview), R.id.tvbillername, biller)
                .findViewById(R.id.cardviewaddbiller).performClick();
        Activity form = follow(next(billers));
        waitFor(() -> ((LinearLayout) form.findViewById(R.id.Linearcategorydetails)).getChildCount() > 0);
        return form;
    }

    /** Types the values into the form's inputs and submits. */
    static void submit(Activity form, String... values) {
        LinearLayout fields = form.findViewById(R.id.Linearcategorydetails);
        // Values go to children 1, 3, 5 and so on; the even children are skipped.
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(2 * i + 1)).setText(values[i]);
        }
        form.findViewById(R.id.buttonsubmit).performClick();
    }

    /** Adds the power biller account and fetches its bill (after the 20-s wait): returns the pay screen. */
    Activity fetch(String consumerNo) {
        Activity form = form("Electricity", POWER);
        // The consumer number and section code "SEC1" fill the two fields in order.
        submit(form, consumerNo, "SEC1");
        Activity submitted = follow(started(form));
        // The looper is moved on 21 seconds, one more than the 20-second wait, so the delayed step
        // runs before started is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        return follow(started(submitted));
    }

    /** Pays the shown bill with the OTP the bank sent: returns the receipt. */
    Activity pay(Activity payBill) {
        payBill.findViewById(R.id.btnPay).performClick();
        Activity otp = follow(next(payBill));
        otp(otp, bank.lastCode(AppHost.MOBILE));
        return follow(started(otp));
    }

    static void otp(Activity otp, String code) {
        // The code must have at least four characters; one goes into each box.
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
        // Only the first account's balAmt is read; the payments are checked against it.
        return customer().getAsJsonArray("accounts").get(0).getAsJsonObject().get("balAmt").getAsDouble();
    }

    @Test
    public void browseCategoriesAndBillers() {
        Activity[] tabs = new Activity[1];
        View tab = tab(tabs, BBPSFragment1.class, 0);
        RecyclerView categories = tab.findViewById(R.id.billercategoryrecyclerview);
        row(categories, R.id.tvbillername, "Water");
        ((SearchView) tab.findViewById(R.id.searchView)).setQuery("ELEC", false);
        waitFor(() -> categories.getAdapter().getItemCount() == 1);
        row(categories, R.id.tvbillername, "Electricity").findViewById(R.id.cardviewaddbiller).performClick();
        Activity billers = follow(next(tabs[0]));
        RecyclerView list = billers.findViewById(R.id.billertypesrecyclerview);
        row(list, R.id.tvbillername, POWER);
        ((SearchView) billers.findViewById(R.id.searchView)).setQuery("city", false);
        // "city" must leave exactly one biller, the one then opened.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, R.id.tvbillername, "City Electric Supply").findViewById(R.id.cardviewaddbiller).performClick();
        assertEquals("City Electric Supply", shown(follow(next(billers)), R.id.tvBillerName));
    }

    @Test
    public void addBillerAndFetchBill() {
        Activity payBill = fetch("1234567");
        assertEquals(POWER, shown(payBill, R.id.tvBillerName));
        assertEquals("Anita Rao", shown(payBill, R.id.tvCustomerName));
        // The bill for "1234567" is 1200.00.
        assertEquals("1200.00", shown(payBill, R.id.tvAmount));
        assertTrue(shown(payBill, R.id.tvBillNumber).startsWith("ELEC1234567"));
        // The bank stores the account with its field name and value.
        assertTrue(customer().get("bbpsAccounts").toString().contains("{\"name\":\"Consumer Number\",\"value\":\"1234567\"}"));
        assertTrue(bank.lastSms(AppHost.MOBILE).contains("1200.00"));
    }

    @Test
    public void payBillWithOtp() {
        Activity payBill = fetch("2200110");
        double before = balance();
        payBill.findViewById(R.id.btnPay).performClick();
        Activity otp = follow(next(payBill));
        // The wrong code is "0000", or "1111" when the sent code is "0000", so it never equals the
        // sent code.
        otp(otp, bank.lastCode(AppHost.MOBILE).equals("0000") ? "1111" : "0000");
        assertEquals("Invalid OTP", toast());
        // A rejected OTP must leave the balance unchanged.
        assertEquals(before, balance(), 0.001);
        // the new code is typed over the wrong one, box by box
        otp.findViewById(R.id.txtresendOTP).performClick();
        assertEquals("OTP sent to your registered mobile number", toast());
        otp(otp, bank.lastCode(AppHost.MOBILE));
        Activity receipt = follow(started(otp));
        assertEquals("375.00", shown(receipt, R.id.tvAmount));
        // The balance falls by exactly the 375.00 on the receipt.
        assertEquals(before - 375, balance(), 0.001);
        assertTrue(customer().getAsJsonArray("accounts").get(0).toString()
                .contains("\"trnamount\":\"375.00\",\"particulars\":\"BBPS " + POWER + " bill ELEC2200110"));
        // The payment record holds the transaction id shown on the receipt.
        assertTrue(customer().get("bbpsPayments").toString().contains("\"TxnId\":\"" + shown(receipt, R.id.tvtransId) + "\""));
    }

    @Test
    public void registeredBillersHistoryAndCheckAgain() {
        pay(fetch("3300220"));
        Activity[] tabs = new Activity[1];
        row(tab(tabs, BBPSFragment2.class, 1).findViewById(R.id.registeredbillerrecyclerview),
                R.id.tvregisteredbillername, POWER).findViewById(R.id.cardview).performClick();
        Activity accounts = follow(next(tabs[0]));
        Spinner spinner = accounts.findViewById(R.id.spinner_billers);
        waitFor(() -> spinner.getAdapter() != null);
        // The selection is made and the listener is called directly, so that account's history
        // loads.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals("Consumer Number:3300220")) {
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
            }
        }
        // The history row is matched by the 525.00 just paid for "3300220".
        row(accounts.findViewById(R.id.billeraccountrecyclerview), R.id.tvpaymentAmount, "525.00")
                .findViewById(R.id.cardview).performClick();
        Activity receipt = follow(next(accounts));
        assertEquals(POWER, shown(receipt, R.id.tvBillerName));
        assertEquals("Anita Rao", shown(receipt, R.id.tvAccHolderName));
        assertTrue(shown(receipt, R.id.tvbillnumber).startsWith("ELEC3300220"));
        // the bill is paid: checking it again finds nothing due
        ShadowToast.reset();
        accounts.findViewById(R.id.btncheckbill).performClick();
        follow(next(accounts));
        // Each poll moves the looper on one second, letting delayed work run until a toast
        // appears.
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
        // Submitting without a reason is refused with the issue-type message.
        assertEquals(form.getString(R.string.please_select_issue_type), toast());
        // Reason position 2 is stored with typeCode "TXN02", as raiseComplaint checks.
        reason.setSelection(2);
        ((EditText) form.findViewById(R.id.etDescription)).setText("Debited twice");
        form.findViewById(R.id.btSubmit).performClick();
        assertEquals(form.getString(R.string.complaint_registered_successfully), toast());
        // After the complaint is registered, the screen goes back to Home.
        assertEquals(HomePageGridActivity.class.getName(), started(form).getComponent().getClassName());
        // The reference is read from a static field on the complaint screen.
        return ComplaintRegistrationActivity.referenceId;
    }

    @Test
    public void raiseComplaint() {
        String reference = complain("4400330");
        // The complaint links the reference, the receipt's transaction id and the 675.00 paid.
        assertTrue(customer().get("bbpsComplaints").toString().contains("\"complaintRefId\":\"" + reference
                + "\",\"transID\":\"" + ReceiptActivity.transId + "\",\"transAmt\":\"675.00\""));
        assertTrue(customer().get("bbpsComplaints").toString().contains("\"typeCode\":\"TXN02\""));
        // The payment record also gains the complaint's reference.
        assertTrue(customer().get("bbpsPayments").toString().contains("\"ComplaintRefId\":\"" + reference + "\""));
    }

    @Test
    public void trackComplaints() {
        String reference = complain("5500440");
        Activity[] tabs = new Activity[1];
        View tab = tab(tabs, BBPSFragment3.class, 2);
        RecyclerView list = tab.findViewById(R.id.complaintlistrecyclerview);
        row(list, R.id.tvcomplaintId, reference);
        // The filter dialog is the latest one shown after this click.
        tab.findViewById(R.id.button_filter).performClick();
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.txtcomplaintid)).setText(reference);
        filter.findViewById(R.id.btSubmit).performClick();
        // Filtering by the reference must leave exactly one complaint.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, R.id.tvcomplaintId, reference).performClick();
        Activity status = follow(next(tabs[0]));
        // The status screen fills its fields later, so the test waits for the status text.
        waitFor(() -> shown(status, R.id.tvcomplaintstatus).length() > 0);
        assertEquals("ASSIGNED", shown(status, R.id.tvcomplaintstatus));
        assertEquals(reference, shown(status, R.id.tvcomplaintId));
        assertEquals(POWER, shown(status, R.id.tvcomplaintassigned));
        assertTrue(shown(status, R.id.tvbillnumber).startsWith("ELEC5500440"));
    }

    @Test
    public void billerFieldRules() {
        Activity form = form("Electricity", POWER);
        // An empty field is refused before any other check.
        submit(form, "", "SEC1");
        assertEquals(form.getString(R.string.please_enter_data), toast());
        // the consumer number is numeric even though the last field is not
        submit(form, "12AB567", "SEC1");
        // "12AB567" fails the numeric check on the consumer number, while "SEC1" in the last field
        // passes the screen's checks.
        assertEquals(form.getString(R.string.please_enter_numeric_number), toast());
        // the bank checks each field's pattern
        submit(form, "6600550", "sec-1");
        // "sec-1" passes the screen's checks, and the bank refuses it with the field's own
        // message.
        assertEquals("Invalid Section Code", toast());
    }
}
