/*
 * Runs the IMPS screens from home's Immediate button: sender registration with OTP, adding a
 * beneficiary by IFSC, a transfer with MPIN and OTP, deleting a beneficiary, and the bank's
 * refusals. The tests set up the bank's customer JSON directly, marking the customer as a sender
 * and keeping beneficiaries through beneficiary. They read balances, transactions and
 * beneficiaries back from that JSON to check what the app did. Every flow clicks a button and then
 * follows the intent the click started to reach the next screen. The After method takes the sender
 * mark and these beneficiaries off again, because the customer JSON would otherwise carry them
 * into the next test.
 */
package com.norriria.imps;

import static com.talreria.mybank.bankpassbook.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** IMPS (login flag impskey "1"): from Home's "Immediate" through the imps screens, against the bank stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IMPSTest {
    /**
     * These are the savings and current accounts that the transfer moves money between.
     */
    static final String SB = "101001000012345", CA = "101002000067890";

    /** Home, with the customer a registered IMPS sender or not. */
    static Activity home(boolean sender) throws Exception {
        Activity home = login();
        // The senderId entry decides which screen Immediate opens: the registration form when it
        // is absent, the tabs when it is present.
        if (sender) {
            customer().addProperty("senderId", "101");
        } else {
            customer().remove("senderId");
        }
        return home;
    }

    /** The customer is left as the bank starts: no sender, none of these IMPS beneficiaries. */
    @After
    public void restore() throws Exception {
        customer().remove("senderId");
        // Each listed account is cleared by calling beneficiary with a null id, which only removes
        // and adds nothing.
        for (String acno : new String[] {CA, "101001000054321", "700000000001", "55000111222"}) {
            beneficiary(null, null, acno);
        }
    }

    /** Home "Immediate": an unregistered sender registers with OTP (resend too), then the same button opens the tabs. */
    @Test
    public void senderRegistersWithOtpThenImmediateOpensTabs() throws Exception {
        Activity home = home(false);
        Activity reg = immediate(home);
        assertEquals(IMPSSndrRegtnActivity.class, reg.getClass());
        fill(reg, R.id.txtFname, "Anita", R.id.txtLname, "Rao", R.id.txtDOB, "05/03/1990",
                R.id.txtEmail, "anita@example.com", R.id.txtpincode, "682001");
        // Without the mobile number, submit is refused with the required-fields toast.
        assertEquals(reg.getString(R.string.please_enter_all_the_required_fields), toast(reg, R.id.btn_srsubmit));
        fill(reg, R.id.txtMobileNo, MOBILE);
        reg.findViewById(R.id.btn_srsubmit).performClick();
        // The cast lets the test reach the screen's timeStart, dateformat and btnOTPResend fields.
        IMPSOTPVerifcnSndrRegActivity otp = (IMPSOTPVerifcnSndrRegActivity) follow(started(reg));
        assertEquals(reg.getString(R.string.otp_should_not_empty), toast(otp, R.id.btn_otpSubmit));
        // The first code is kept to show that it no longer works after a resend.
        String first = bank().lastCode(MOBILE);
        // Backdates timeStart by 120000 ms (two minutes), formatted the screen's own way, so the
        // resend click counts as made two minutes after the screen started.
        otp.timeStart = otp.dateformat.format(new java.util.Date(System.currentTimeMillis() - 120000));
        otp.findViewById(R.id.btn_otprsnd).performClick();
        // The resend button being hidden marks the resend as done.
        waitFor(() -> otp.btnOTPResend.getVisibility() == View.GONE);
        fill(otp, R.id.txtOTP, first);
        // The code from before the resend is now refused.
        assertEquals("OTP verification failed", toast(otp, R.id.btn_otpSubmit));
        fill(otp, R.id.txtOTP, bank().lastCode(MOBILE));
        otp.findViewById(R.id.btn_otpSubmit).performClick();
        // The intent for the tabs carries the mode IMPS.
        Intent tabs = started(otp);
        assertEquals("IMPS", tabs.getStringExtra("mode"));
        assertEquals(reg.getString(R.string.sender_registration_succesfully_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(customer().has("senderId"));
        // With senderId now set at the bank, the same button opens the tabs instead of the
        // registration form.
        assertEquals(IMPSActivity.class, immediate(home).getClass());
    }

    /** The list tab shows the kept beneficiaries; the add tab adds one by IFSC with OTP (by MMID is under construction). */
    @Test
    public void addsBeneficiaryByIfscWithOtpAndListsIt() throws Exception {
        Activity home = home(true);
        // The beneficiary is kept before the tabs open so that the list loads it.
        beneficiary("9001", "Joseph Mathew", "101001000054321");
        Activity tabs = immediate(home);
        assertTrue(names(tabs).contains("Joseph Mathew"));
        tabs.findViewById(R.id.btn_add_by_mmid).performClick();
        // Adding by MMID only answers with the under-construction toast.
        Activity mmid = follow(next(tabs));
        assertEquals(mmid.getString(R.string.under_construction), toast(mmid, R.id.btn_Msubmit));
        tabs.findViewById(R.id.btn_add_by_ifsc).performClick();
        Activity add = follow(next(tabs));
        fill(add, R.id.txtrcvrmobno, "9847000001", R.id.txtrcvrname, "Ravi Kumar", R.id.txtrcvracno, "55000111222");
        // There is no IFSC yet, so the required-fields toast appears.
        assertEquals(add.getString(R.string.required_all_fields), toast(add, R.id.btn_ifsubmit));
        // The IFSC is typed in lower case; the bank keeps it upper-cased, as the last assertion
        // checks.
        fill(add, R.id.txtrcvrifsc, "othb0001234");
        add.findViewById(R.id.btn_ifsubmit).performClick();
        Activity otp = follow(started(add));
        fill(otp, R.id.txtOTP, "x");
        assertEquals("Invalid OTP", toast(otp, R.id.btn_otpSubmit));
        fill(otp, R.id.txtOTP, bank().lastCode(MOBILE));
        otp.findViewById(R.id.btn_otpSubmit).performClick();
        // The right OTP returns to the tabs, where the new name is listed.
        Activity again = follow(started(otp));
        assertEquals(otp.getString(R.string.benef_added_succesfully), ShadowToast.getTextOfLatestToast());
        assertTrue(names(again).contains("Ravi Kumar"));
        assertTrue(find("55000111222").get("approved").getAsBoolean());
        assertEquals("OTHB0001234", find("55000111222").get("ifsc").getAsString());
    }

    /** MPIN (forgot MPIN sends it), balance check, OTP: the money moves only on the right OTP, both sides recorded, the passbook shows it. */
    @Test
    public void transfersWithMpinAndOtp() throws Exception {
        Activity home = home(true);
        beneficiary("9002", "Own Current", CA);
        // Both balances are read before the transfer so the exact differences can be compared
        // after it.
        double sb = balance(SB), ca = balance(CA);
        Activity mpin = tap(immediate(home), "Own Current");
        assertEquals(mpin.getString(R.string.mpin_should_not_empty), toast(mpin, R.id.btn_Submit));
        // Forgot MPIN sends the MPIN, so lastCode then reads it back as the latest code for the
        // mobile number.
        assertEquals(mpin.getString(R.string.mpin_sent_succesfull), toast(mpin, R.id.btn_forgotMPIN));
        fill(mpin, R.id.txtMPIN, bank().lastCode(MOBILE));
        Activity pay = submit(mpin);
        fill(pay, R.id.txtbAmount, "999999");
        // An amount above the balance is refused before any OTP is sent.
        assertEquals("Insufficient Balance", toast(pay, R.id.btn_itrnsubmit));
        fill(pay, R.id.txtbAmount, "1500");
        pay.findViewById(R.id.btn_itrnsubmit).performClick();
        Activity otp = follow(started(pay));
        // The OTP screen shows a numeric transaction id.
        assertTrue(((TextView) otp.findViewById(R.id.txtmsg)).getText().toString().matches("Transaction ID: \\d+"));
        fill(otp, R.id.txtpaymntOTP, "x");
        assertEquals("OTP verification failed", toast(otp, R.id.btn_paymntotpSubmit));
        // The wrong OTP leaves the savings balance as it was.
        assertEquals(sb, balance(SB), 0.001);
        fill(otp, R.id.txtpaymntOTP, bank().lastCode(MOBILE));
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        Activity tabs = follow(started(otp));
        assertEquals(otp.getString(R.string.fund_successfully_transfered), ShadowToast.getTextOfLatestToast());
        assertTrue(names(tabs).contains("Own Current"));
        assertEquals(sb - 1500, balance(SB), 0.001);
        assertEquals(ca + 1500, balance(CA), 0.001);
        // The receiving account records the credit with the sender's name and the paying account.
        assertTrue(account(CA).get("transactions").toString().contains("IMPS from Anita Rao " + SB));
        home.findViewById(R.id.button_psbk).performClick();
        DatabaseHelper passbook = new DatabaseHelper(follow(next(home)));
        // The passbook's local database is polled until the debit line appears, since the line is
        // not yet there when the passbook screen opens.
        waitFor(() -> passbook.getTransactionsFromTo(SB, "2000-01-01", "2999-12-31").toString().contains("IMPS to Own Current " + CA));
    }

    /** Deleting a beneficiary asks for an OTP (resend gives a new one); the right one removes it and the tabs reopen. */
    @Test
    public void deletesBeneficiaryWithOtp() throws Exception {
        Activity home = home(true);
        beneficiary("9003", "Old Friend", "700000000001");
        // A second beneficiary shows that the delete removes only the chosen one.
        beneficiary("9004", "Joseph Mathew", "101001000054321");
        Activity mpin = tap(immediate(home), "Old Friend");
        // Here the MPIN is NEW_PIN from AppHost rather than a code sent by forgot MPIN.
        fill(mpin, R.id.txtMPIN, NEW_PIN);
        Activity pay = submit(mpin);
        // Delete on the transfer screen leads to the delete OTP screen.
        pay.findViewById(R.id.btn_recdelete).performClick();
        IMPSOTPVerfcnDeleteBenefActivity otp = (IMPSOTPVerfcnDeleteBenefActivity) follow(started(pay));
        assertEquals(otp.getString(R.string.please_enter_the_otp), toast(otp, R.id.btn_paymntotpSubmit));
        // The start time is backdated as in the registration test so that the resend is made.
        otp.timeStart = otp.dateformat.format(new java.util.Date(System.currentTimeMillis() - 120000));
        otp.findViewById(R.id.btn_paymntotprsnd).performClick();
        waitFor(() -> otp.btnOTPResend.getVisibility() == View.GONE);
        fill(otp, R.id.txtpaymntOTP, bank().lastCode(MOBILE));
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        Activity tabs = follow(started(otp));
        assertEquals(otp.getString(R.string.successfully_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(names(tabs).contains("Joseph Mathew"));
        assertFalse(names(tabs).contains("Old Friend"));
        // find returns null once the entry has gone from the bank.
        assertEquals(null, find("700000000001"));
    }

    /** A wrong IFSC and a wrong MPIN are refused by the bank; forgot MPIN from a phone the bank does not know shows the bank's reason. */
    @Test
    public void refusalsShowTheBanksReason() throws Exception {
        Activity home = home(true);
        beneficiary("9005", "Joseph Mathew", "101001000054321");
        Activity tabs = immediate(home);
        tabs.findViewById(R.id.btn_add_by_ifsc).performClick();
        Activity add = follow(next(tabs));
        fill(add, R.id.txtrcvrmobno, "9847000001", R.id.txtrcvrname, "Ravi Kumar", R.id.txtrcvracno, "55000111222",
                R.id.txtrcvrifsc, "MYBK01");
        // The bank refuses this IFSC with its own message, which the toast shows.
        assertEquals("Invalid IFSC", toast(add, R.id.btn_ifsubmit));
        Activity mpin = tap(tabs, "Joseph Mathew");
        // A wrong MPIN is reported only when a payment is submitted.
        fill(mpin, R.id.txtMPIN, "0000");
        Activity pay = submit(mpin);
        fill(pay, R.id.txtbAmount, "100");
        assertEquals("Invalid mPIN", toast(pay, R.id.btn_itrnsubmit));
        mpin = tap(immediate(home), "Joseph Mathew");
        // Changes the phone's ANDROID_ID so that the forgot-MPIN request comes from a device the
        // bank has not registered.
        Settings.Secure.putString(mpin.getContentResolver(), Settings.Secure.ANDROID_ID, "unknown-phone");
        assertEquals("Device not registered", toast(mpin, R.id.btn_forgotMPIN));
    }

    // ---- helpers ----

    static Activity immediate(Activity home) {
        home.findViewById(R.id.button_imdt).performClick();
        // The screen returned is whichever one Immediate opens: the registration form or the tabs.
        return follow(started(home));
    }

    /** Clicks: the toast it leads to. */
    static String toast(Activity activity, int button) {
        // Clears the last toast so the wait below sees only the toast from this click; an earlier
        // toast would otherwise end the wait at once.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The names the list tab shows, once loaded (never empty here). */
    static List<String> names(Activity tabs) {
        ListView list = tabs.findViewById(R.id.listvwBeneficry);
        // Waits for the adapter to be set, since the beneficiaries load after the tabs open.
        waitFor(() -> list.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a map, and its name entry is the text shown for the row.
            names.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
        }
        return names;
    }

    /** Taps the beneficiary in the list: the MPIN screen. */
    static Activity tap(Activity tabs, String name) {
        ListView list = tabs.findViewById(R.id.listvwBeneficry);
        // The position is the index of the name, so the name must already be listed.
        list.performItemClick(null, names(tabs).indexOf(name), 0);
        return follow(next(tabs));
    }

    /** Submits the MPIN: the transfer screen, paying from SB. */
    static Activity submit(Activity mpin) {
        mpin.findViewById(R.id.btn_Submit).performClick();
        Activity pay = follow(next(mpin));
        Spinner from = pay.findViewById(R.id.spinRemitrAccnt);
        // Selects the entry that ends in SB; the loop does not stop, so if several entries
        // matched, the last one would stay selected.
        for (int i = 0; i < from.getCount(); i++) {
            if (from.getItemAtPosition(i).toString().endsWith(SB)) {
                from.setSelection(i);
            }
        }
        return pay;
    }

    static JsonObject customer() throws Exception {
        return bank().device(DEVICE).customer;
    }

    /** Keeps an approved IMPS beneficiary at the bank (id null: none), in place of any with its account. */
    static void beneficiary(String id, String name, String acno) throws Exception {
        // Creates the beneficiaries array on first use so that the remove and add below have one
        // to work on.
        if (!customer().has("beneficiaries")) {
            customer().add("beneficiaries", new JsonArray());
        }
        // Removes any entry for the account first, so there is at most one per account; when find
        // returns null, nothing matches and nothing is removed.
        customer().getAsJsonArray("beneficiaries").remove(find(acno));
        if (id != null) {
            customer().getAsJsonArray("beneficiaries").add(JsonParser.parseString(String.format(
                    "{id:'%s',name:'%s',acno:'%s',ifsc:'MYBK0000101',type:'1',mode:'IMPS',approved:true}", id, name, acno)));
        }
    }

    /** The kept IMPS beneficiary with this account number, or null. */
    static JsonObject find(String acno) throws Exception {
        for (JsonElement e : customer().getAsJsonArray("beneficiaries")) {
            // Matches on the compact JSON text of each entry, requiring both the account and mode
            // IMPS, so an entry with the same account but another mode is passed over.
            if (e.toString().contains("\"acno\":\"" + acno + "\"") && e.toString().contains("\"mode\":\"IMPS\"")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Searches the customer's accounts one by one and returns null when none matches, so balance
     * needs the account to exist.
     */
    static JsonObject account(String acno) throws Exception {
        for (JsonElement a : customer().getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("acno").getAsString().equals(acno)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    static double balance(String acno) throws Exception {
        return account(acno).get("balAmt").getAsDouble();
    }
}
