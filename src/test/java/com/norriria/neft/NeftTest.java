/*
 * Drives NEFT, RTGS and IMPS transfers through the neft screens. Each test logs in with its own
 * IMPS_key and NEFT_key flags and then follows a chain of screens: click, follow the started
 * activity, fill, submit, and confirm with the code bank.lastCode returns. Outcomes are checked
 * through toasts and the customer JSON the BankServer keeps for DEVICE. add returns the
 * beneficiary tabs again, pick opens the screen behind a listed row, and from fills and submits
 * that transfer screen. With NEFT_key "0", the eft button leads first to a registration screen and
 * the row opens an MPIN screen; with "1" it goes straight to the tabs.
 */
package com.norriria.neft;

import static com.talreria.mybank.bankpassbook.AppHost.fill;
import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.started;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;

import bankstub.BankServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** NEFT/RTGS/IMPS transfers through the neft screens, from Home against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NeftTest {
    /**
     * DEVICE is the ANDROID_ID every helper uses to look up the bank's records. SB pays the
     * transfers, and CA is the customer's own account used as an in-bank beneficiary.
     */
    static final String DEVICE = "neft-device", SB = "101001000012345", CA = "101002000067890";
    BankServer bank;

    @Before
    public void setUp() throws Exception {
        // The id is written before any login so it is already in place when the app reads it.
        // bank.device(DEVICE) then finds this test's customer.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        bank = AppHost.bank();
    }

    /** Logs in while the bank's login reply carries these transfer flags. */
    Activity home(String impskey, String neftkey) throws Exception {
        return AppHost.loginWith("IMPS_key", impskey, "NEFT_key", neftkey);
    }

    static void click(Activity a, int id) {
        // Clearing the last toast first means toast() waits for one raised by this click and not
        // an older one.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the code the bank last sent by SMS and submits it. */
    void otp(Activity screen, int field, int submit) {
        fill(screen, field, bank.lastCode(AppHost.MOBILE));
        click(screen, submit);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    JsonObject account(String acno) {
        for (JsonElement a : bank.device(DEVICE).customer.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("acno").getAsString().equals(acno)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    double balance(String acno) {
        // If the account does not match, account returns null and this throws.
        return Double.parseDouble(account(acno).get("balAmt").getAsString());
    }

    boolean hasBeneficiary(String acno) {
        // This matches the exact "acno":"…" pair in Gson's compact JSON text, so any beneficiary
        // with that number counts.
        return bank.device(DEVICE).customer.get("beneficiaries").toString().contains("\"acno\":\"" + acno + "\"");
    }

    /** Adds a beneficiary from the tabs' add tab, confirms it with the OTP; returns the tabs again. */
    Activity add(Activity tabs, boolean intra, Object... fields) {
        click(tabs, R.id.btn_add_by_ifsc);
        Activity add = follow(next(tabs));
        // The intra/inter choice is clicked only when its layout is shown; in some flows it is
        // hidden.
        if (add.findViewById(R.id.layout_beneftype).isShown()) {
            click(add, intra ? R.id.radioIntraBenef : R.id.radioInterBenef);
        }
        // fields alternates a view id and its text, in the order fill takes them.
        fill(add, fields);
        click(add, R.id.btn_ifsubmit);
        Activity otp = follow(started(add));
        otp(otp, R.id.txtOTP, R.id.btn_otpSubmit);
        assertEquals(text(R.string.benef_added_succesfully), toast());
        // After the OTP succeeds, the screen started next is the beneficiary tabs.
        return follow(started(otp));
    }

    /** Waits for the list, filters it (typed flow) and taps the row of acno: returns the screen it opens. */
    static Activity pick(Activity tabs, Integer typeRadio, String acno) {
        ListView list = tabs.findViewById(R.id.listvwBeneficry2);
        // The list is filled once the bank replies, so the adapter stays null until then.
        waitFor(() -> list.getAdapter() != null);
        if (typeRadio != null) {
            tabs.findViewById(typeRadio).performClick();
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a HashMap keyed by "acno". A null view is passed to performItemClick
            // because only the position matters to the listener.
            if (acno.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("acno"))) {
                list.performItemClick(null, i, i);
                return follow(next(tabs));
            }
        }
        // Reaching the end means no row carried acno; the test fails with it named.
        throw new AssertionError(acno + " not listed");
    }

    static void from(Activity transfer, String acno, String amount) {
        Spinner accounts = transfer.findViewById(R.id.spinRemitrAccnt);
        // This is a substring match with no break, so when several entries contain acno the last
        // one stays selected.
        for (int i = 0; i < accounts.getCount(); i++) {
            if (accounts.getItemAtPosition(i).toString().contains(acno)) {
                accounts.setSelection(i);
            }
        }
        // An empty amount is also submitted as is, which the IMPS test uses to trigger the
        // required-fields message.
        fill(transfer, R.id.txtbAmount, amount);
        click(transfer, R.id.btn_itrnsubmit);
    }

    @Test
    public void typedNeftAddTransferDelete() throws Exception {
        Activity home = home("1", "1");
        click(home, R.id.button_eft);
        Activity tabs = add(follow(next(home)), false, R.id.txtrcvrifsc, "hdfc0001234", R.id.txtrcvrname, "Ravi Kumar",
                R.id.txtrcvracno, "50100012345678", R.id.txtcnfmrcvracno, "50100012345678", R.id.txtlimit, "20000",
                R.id.txtaddr1, "MG Road");
        Activity transfer = pick(tabs, R.id.radioInterBenef, "50100012345678");
        double before = balance(SB);
        click(transfer, R.id.radioNEFT);
        // today is a bank holiday: the user continues once, and the warning closes
        JsonArray holidays = bank.holidays();
        holidays.add(new SimpleDateFormat("dd-MM").format(new Date()));
        from(transfer, SB, "2500");
        waitFor(() -> holiday() != null);
        holidays.remove(holidays.size() - 1);
        Dialog warning = holiday();
        // A single Continue both closes the warning and lets the OTP screen start.
        warning.findViewById(R.id.btContinue).performClick();
        assertFalse(warning.isShowing());
        Activity otp = follow(started(transfer));
        fill(otp, R.id.txtpaymntOTP, "000000");
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals("Invalid OTP", toast());
        // A wrong code must not move any money.
        assertEquals(before, balance(SB), 0.001);
        fill(otp, R.id.txtpaymntOTP, bank.lastCode(AppHost.MOBILE));
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals(text(R.string.fund_successfully_transferred), toast());
        assertEquals(before - 2500, balance(SB), 0.001);
        assertTrue(account(SB).get("transactions").toString().contains("NEFT to Ravi Kumar 50100012345678"));

        // In this flow, delete needs no OTP: the toast, a return to NEFTActivity and removal at
        // the bank all follow the click directly.
        click(transfer, R.id.btn_recdelete);
        assertEquals(text(R.string.successfully_deleted), toast());
        assertEquals(NEFTActivity.class.getName(), next(transfer).getComponent().getClassName());
        assertFalse(hasBeneficiary("50100012345678"));
    }

    /** Leaving the list while it loads takes its progress dialog along; the reply that comes later shows nothing. */
    @Test
    public void listLeftWhileLoading() throws Exception {
        Activity home = home("1", "1");
        List<Runnable> requests = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(requests::add); // the bank has not answered yet
        click(home, R.id.button_eft);
        // The tabs activity is built from the intent Home started, through a controller, so its
        // lifecycle can be ended by hand.
        ActivityController<NEFTActivity> tabs = Robolectric.buildActivity(NEFTActivity.class, next(home)).setup();
        // The latest dialog is the progress dialog shown while the held list request waits.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the screen must dismiss its dialog along with it.
        tabs.pause().stop().destroy();
        assertFalse(loading.isShowing());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The executor is restored, then the held requests run after the screen is gone. idle then
        // delivers their results.
        requests.forEach(Runnable::run);
        AppHost.idle();
        // A reply to a destroyed screen must raise no toast.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    static Dialog holiday() {
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        // This returns null unless the latest alert is open and carries a Continue button, so
        // waitFor can poll it until the holiday warning appears.
        return d != null && d.isShowing() && d.findViewById(R.id.btContinue) != null ? d : null;
    }

    @Test
    public void untypedNeftRegisterAddMpinTransferDelete() throws Exception {
        Activity home = home("1", "0");
        click(home, R.id.button_eft);
        // With NEFT_key "0", the eft button starts the registration form instead of the tabs.
        Activity register = follow(started(home));
        fill(register, R.id.txtFname, "Anita", R.id.txtLname, "Rao", R.id.txtDOB, "05/03/1990",
                R.id.txtEmail, "anita@example.com", R.id.txtpincode, "682001", R.id.txtMobileNo, AppHost.MOBILE);
        click(register, R.id.btn_srsubmit);
        Activity regOtp = follow(started(register));
        otp(regOtp, R.id.txtOTP, R.id.btn_otpSubmit);
        // This beneficiary form takes a mobile number and no confirmation field.
        Activity tabs = add(follow(started(regOtp)), false, R.id.txtrcvrmobno, "9846000001",
                R.id.txtrcvrifsc, "OTHR0070123", R.id.txtrcvrname, "Mary George", R.id.txtrcvracno, "30987654321");

        Activity mpin = pick(tabs, null, "30987654321");
        click(mpin, R.id.btn_forgotMPIN);
        assertEquals(text(R.string.mpin_sent_succesfull), toast());
        // The forgot-MPIN request texts the new PIN as the latest code, which is AppHost.NEW_PIN.
        assertEquals(AppHost.NEW_PIN, bank.lastCode(AppHost.MOBILE));
        fill(mpin, R.id.txtMPIN, AppHost.NEW_PIN);
        click(mpin, R.id.btn_Submit);
        Activity transfer = follow(next(mpin));
        double before = balance(SB);
        from(transfer, SB, "1200");
        Activity otp = follow(started(transfer));
        // The OTP screen shows the transaction id before the code is entered.
        assertTrue(AppHost.screen(otp).contains("Your TransactionID : "));
        otp(otp, R.id.txtpaymntOTP, R.id.btn_paymntotpSubmit);
        assertEquals(text(R.string.fund_successfully_transferred), toast());
        assertEquals(before - 1200, balance(SB), 0.001);

        click(transfer, R.id.btn_recdelete);
        Activity delOtp = follow(started(transfer));
        // Here deletion waits for the OTP, so the beneficiary must still exist at this point.
        assertTrue(hasBeneficiary("30987654321"));
        otp(delOtp, R.id.txtpaymntOTP, R.id.btn_paymntotpSubmit);
        assertEquals(NEFTActivity.class.getName(), started(delOtp).getComponent().getClassName());
        assertEquals(text(R.string.successfully_deleted), toast());
        assertFalse(hasBeneficiary("30987654321"));
    }

    @Test
    public void impsThroughNeftScreensAndItsRules() throws Exception {
        // IMPS is reached from its own Home button. The beneficiary is the customer's CA, with a
        // 5000 limit.
        Activity home = home("3", "0");
        click(home, R.id.button_imdt);
        Activity tabs = add(follow(next(home)), true, R.id.txtrcvrname, "Anita Rao CA", R.id.txtrcvracno, CA,
                R.id.txtcnfmrcvracno, CA, R.id.txtlimit, "5000");
        Activity transfer = pick(tabs, R.id.radioIntraBenef, CA);
        double sb = balance(SB), ca = balance(CA);

        // The three refusals are an empty amount, sending to the same account, and 6000 over the
        // 5000 limit. None of them leaves the transfer screen.
        from(transfer, SB, "");
        assertEquals(text(R.string.required_all_fields), toast());
        from(transfer, CA, "100");
        assertEquals(text(R.string.sender_and_receiver_account_number_cannot_be_same), toast());
        from(transfer, SB, "6000");
        assertEquals("Amount exceeds the beneficiary's transfer limit", toast());

        from(transfer, SB, "700");
        Activity otp = follow(started(transfer));
        // Submitting with the code field still empty must prompt for the code rather than send
        // anything.
        click(otp, R.id.btn_paymntotpSubmit);
        assertEquals(text(R.string.enter_received_otp), toast());
        otp(otp, R.id.txtpaymntOTP, R.id.btn_paymntotpSubmit);
        assertEquals(text(R.string.fund_successfully_transferred), toast());
        assertEquals(sb - 700, balance(SB), 0.001);
        // The credit to CA proves an in-bank transfer moves money between the customer's own
        // accounts.
        assertEquals(ca + 700, balance(CA), 0.001);
        assertTrue(account(CA).get("transactions").toString().contains("IMPS from Anita Rao " + SB));
    }
}
