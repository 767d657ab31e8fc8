/*
 * Tests the Maximus beneficiary and transfer screens. Each test passes its own device string to
 * home(). tabs() opens the beneficiary tabs with the key "5" and expects them to be empty. add()
 * fills the add form and passes its OTP screen to approve(), which returns the reloaded tabs.
 * pay() opens the transfer screen of the first row. Balances and transaction rows are read back
 * through savings() to confirm what each transfer changed.
 */
package com.norriria.maximus;

import static com.norriria.sarvatra.SarvatraTest.*;
import static com.talreria.mybank.bankpassbook.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talreria.mybank.bankpassbook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Maximus screens (the bank's IMPS_key "5") against the bank stand-in, each test on its own device. */
@RunWith(RobolectricTestRunner.class)
public class MaximusTest {
    /**
     * The intra-bank account number; it must show up in the row's acNo and in the transfer's log
     * entry.
     */
    static final String JOSEPH = "101001000054321";

    /**
     * tabs() logs in with the key "5"; this runs after every test, pass or fail, and sets the key
     * back to "1".
     */
    @After
    public void seedKey() throws Exception {
        impsKey("1");
    }

    /** Home's Immediate button: the two tabs, an empty list. */
    static Activity tabs(String device) throws Exception {
        Activity home = home(device, "5");
        click(home, R.id.button_imdt);
        Activity tabs = follow(next(home));
        // The tabs open with no beneficiaries, so the no-beneficiaries toast must appear before
        // the add button is used.
        toast(R.string.no_beneficiaries);
        click(tabs, R.id.btn_add_by_ifsc);
        return tabs;
    }

    static void check(Activity activity, int radio) {
        ((RadioButton) activity.findViewById(radio)).setChecked(true);
    }

    /** Adds a beneficiary (intra: in this bank) on the add screen, with its OTP; the tabs it opens. */
    static Activity add(Activity tabs, boolean intra, String acno, String limit) throws Exception {
        Activity add = follow(next(tabs));
        // The type radio is set first; without it, submit only shows select_beneficiary_type, as
        // the first test checks.
        check(add, intra ? R.id.radioIntraBenef : R.id.radioInterBenef);
        // fill takes id and value pairs. The account number goes in twice because a mismatched
        // confirmation is rejected.
        fill(add, R.id.txtrcvrname, intra ? "Joseph Mathew" : "Ravi Menon", R.id.txtrcvracno, acno,
                R.id.txtcnfmrcvracno, acno, R.id.txtlimit, limit, R.id.txtrcvrifsc, "abcd0123456", R.id.txtaddr1, "MG Road");
        click(add, R.id.btn_ifsubmit);
        // started(add) is the OTP screen that the submit opened.
        return approve(follow(started(add)));
    }

    /** Enters the OTP the bank sent; the tabs it opens, list loaded. */
    static Activity approve(Activity otp) throws Exception {
        // Reads the code the bank last sent to MOBILE, so this must come after the submit that
        // sent it.
        fill(otp, R.id.txtOTP, bank().lastCode(MOBILE));
        click(otp, R.id.btn_otpSubmit);
        toast(R.string.benef_added_succesfully);
        Activity tabs = follow(started(otp));
        // The list adapter is set only once the beneficiaries arrive; reading rows any earlier
        // would fail.
        waitFor(() -> ((ListView) tabs.findViewById(R.id.listvwBeneficry2)).getAdapter() != null);
        return tabs;
    }

    static Activity pay(Activity tabs) {
        ((ListView) tabs.findViewById(R.id.listvwBeneficry2)).performItemClick(null, 0, 0);
        return follow(next(tabs));
    }

    /** A text of the only row the list shows. */
    static String row(Activity tabs, int id) {
        ListView list = tabs.findViewById(R.id.listvwBeneficry2);
        // The count is asserted so that reading row 0 means the current filter left exactly one
        // beneficiary.
        assertEquals(1, list.getCount());
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void addsBeneficiariesWithOtpAndListsThemByType() throws Exception {
        Activity add = follow(next(tabs("mx-add")));
        click(add, R.id.btn_ifsubmit);
        toast(R.string.select_beneficiary_type);
        check(add, R.id.radioIntraBenef);
        click(add, R.id.btn_ifsubmit);
        toast(R.string.please_fill_all_fields);
        // The confirm field gets "1" instead of JOSEPH, to reach the mismatch check.
        fill(add, R.id.txtrcvrname, "Joseph Mathew", R.id.txtrcvracno, JOSEPH, R.id.txtcnfmrcvracno, "1", R.id.txtlimit, "5000");
        click(add, R.id.btn_ifsubmit);
        toast(R.string.receiver_and_confirm_accno_mismatch);
        fill(add, R.id.txtcnfmrcvracno, JOSEPH);
        click(add, R.id.btn_ifsubmit);
        toast("OTP sent to your registered mobile number");
        Activity otp = follow(started(add));
        // The "1" prefix makes the code wrong, which gives Invalid OTP while the screen stays open
        // for approve().
        fill(otp, R.id.txtOTP, "1" + bank().lastCode(MOBILE));
        click(otp, R.id.btn_otpSubmit);
        toast("Invalid OTP");
        Activity tabs = approve(otp);
        click(tabs, R.id.btn_add_by_ifsc);
        tabs = add(tabs, false, "5550011", "20000");
        // With both beneficiaries saved, only the inter-bank one shows until the intra radio is
        // checked; the IFSC typed in lower case comes back in capitals.
        assertEquals("Ravi Menon", row(tabs, R.id.Name));
        assertEquals("ABCD0123456", row(tabs, R.id.bank_name));
        check(tabs, R.id.radioIntraBenef);
        assertEquals(JOSEPH, row(tabs, R.id.acNo));
    }

    @Test
    public void transfersWithOtpWithinLimitAndBalance() throws Exception {
        Activity tabs = add(tabs("mx-pay"), true, JOSEPH, "50000");
        check(tabs, R.id.radioIntraBenef);
        Activity pay = pay(tabs);
        // The balance is read before any transfer, so the later check is relative to it.
        double before = savings("mx-pay").get("balAmt").getAsDouble();
        // Each pair is an amount and the toast it must give: empty; 50001, one above the 50000
        // limit; and 40000, within the limit but above the balance.
        for (String[] amount : new String[][] {{"", "All fields are required"},
                {"50001", "The amount is above the beneficiary's transfer limit"}, {"40000", "Insufficient Balance"}}) {
            fill(pay, R.id.txtbAmount, amount[0]);
            click(pay, R.id.btn_itrnsubmit);
            toast(amount[1]);
        }
        fill(pay, R.id.txtbAmount, "2500");
        click(pay, R.id.btn_itrnsubmit);
        toast(R.string.fund_transfer_confirm_with_OTP);
        Activity otp = follow(started(pay));
        // (?s) lets "." span line breaks, so any lines may come before the transaction ID at the
        // very end.
        assertTrue(((TextView) otp.findViewById(R.id.txtmsg)).getText().toString().matches("(?s).*Transaction ID: TX\\d+"));
        // Submitting while the OTP field is empty must only prompt for the code.
        click(otp, R.id.btn_paymntotpSubmit);
        toast(R.string.enter_received_otp);
        fill(otp, R.id.txtpaymntOTP, bank().lastCode(MOBILE));
        click(otp, R.id.btn_paymntotpSubmit);
        toast(R.string.fund_successfully_transferred);
        // 2500 is within both the limit and the balance, so the savings balance falls by exactly
        // 2500.
        assertEquals(before - 2500, savings("mx-pay").get("balAmt").getAsDouble(), 0.001);
        JsonArray rows = savings("mx-pay").getAsJsonArray("transactions");
        // The newest transaction is the last element of the array.
        assertTrue(rows.get(rows.size() - 1).toString().contains("IMPS to Joseph Mathew " + JOSEPH));
    }

    @Test
    public void deletesBeneficiary() throws Exception {
        Activity pay = pay(add(tabs("mx-del"), false, "5550014", "20000"));
        // Here, deleting from the transfer screen needs no OTP, and the screen it starts shows the
        // empty list again.
        click(pay, R.id.btn_recdelete);
        toast(R.string.successfully_deleted);
        follow(started(pay));
        toast(R.string.no_beneficiaries);
    }
}
