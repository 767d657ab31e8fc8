/*
 * Drives the fixed and recurring deposit screens end to end under Robolectric. Each test logs in
 * through AppHost and moves from screen to screen by clicking a forward button and following the
 * activity that click started. Results are checked on screen and in the customer JSON that the
 * BankServer keeps per device. In that JSON the accounts array holds the balances, and its last
 * entry is the deposit just opened. The static helpers select, forward, balance and account are
 * shared in this way. Only select waits for a spinner's list to load and then settles, so the next
 * click sees the selection's effects.
 */
package com.norriria.directaccopening;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norriria.DB.DatabaseHelper;
import com.norriria.accountopening.Ac_openAlertActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bankstub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class OpenFixedDepositTest {

    /**
     * These are the login account, a second account of the same customer (balance finds it in the
     * same accounts array), and the mobile number whose latest code bank.lastCode returns.
     */
    public static final String SB = "101001000054321", CURRENT = "101002000054324", MOBILE = "9847054321";
    private final Context app = RuntimeEnvironment.getApplication();

    /** FD: scheme, amount and maturity, interest account, nominee, OTP; the deposit opens and the money leaves the interest account. */
    @Test
    public void fixedDepositOpensOnTheRightOtp() throws Exception {
        BankServer bank = AppHost.bank();
        Activity home = AppHost.login(SB, MOBILE, "21/11/1982");
        // Both balances are captured before any step, so the later asserts can show which account
        // paid for the deposit.
        double before = balance(bank, SB), beforeCurrent = balance(bank, CURRENT);
        home.findViewById(R.id.button_fixed_deposit).performClick();
        Activity scheme = AppHost.follow(AppHost.next(home));
        select(scheme, R.id.scheme_spinner, 0);
        scheme.findViewById(R.id.btn_forward).performClick();
        // The intent started by the first forward is read and left unused. The same scheme screen
        // is then driven again with entry 1, and the ProductID saved by DatabaseHelper must
        // reflect that later pick.
        AppHost.next(scheme);
        select(scheme, R.id.scheme_spinner, 1);
        scheme.findViewById(R.id.btn_forward).performClick();
        assertEquals("202", new DatabaseHelper(app).getDrctAccOpening().get("ProductID"));

        Activity amount = AppHost.follow(AppHost.next(scheme));
        AppHost.fill(amount, R.id.edt_amount, "5000", R.id.edt_years, "1");
        select(amount, R.id.spinner_duration, 1);
        TextView maturity = amount.findViewById(R.id.edt_maturity_amount);
        // The maturity field is filled after the inputs change, not at once, so the test waits for
        // text before comparing. A return of 5387.50 on 5000 is a gain of 387.50, or 7.75% of the
        // principal.
        AppHost.waitFor(() -> maturity.getText().length() > 0);
        assertEquals("5387.50", maturity.getText().toString());
        Activity instruction = forward(amount, R.id.btn_forward);
        Activity interest = forward(instruction, R.id.btn_forward);
        select(interest, R.id.Spinner_transferto, 1); // the current account, not the savings chosen for the amount
        Activity nominee = forward(interest, R.id.btn_forward);

        // With the form still empty, Next must leave an error on the name field rather than move
        // on.
        nominee.findViewById(R.id.btn_forward_next).performClick();
        assertEquals(app.getString(R.string.please_enter_nominee_name), ((EditText) nominee.findViewById(R.id.nominee)).getError().toString());
        // An age of 10 is what later makes nomineeIsMinor come back true.
        AppHost.fill(nominee, R.id.nominee, "Mary Mathew", R.id.current_age, "10");
        select(nominee, R.id.relationship_spinner, 1);
        select(nominee, R.id.spinner_state, 1);
        select(nominee, R.id.spinner_district, 1);
        select(nominee, R.id.spinner_pin, 2);
        // another state clears the post offices until its district is picked
        select(nominee, R.id.spinner_state, 2);
        Spinner district = nominee.findViewById(R.id.spinner_district);
        AppHost.waitFor(() -> "Coimbatore".equals(district.getAdapter().getItem(1)));
        // After the state switch, only one entry is left in the post office list.
        assertEquals(1, ((Spinner) nominee.findViewById(R.id.spinner_pin)).getAdapter().getCount());
        // Switching back to state 1 and picking its district and office again makes the stored
        // nominee address match the first choices.
        select(nominee, R.id.spinner_state, 1);
        AppHost.waitFor(() -> "Ernakulam".equals(district.getAdapter().getItem(1)));
        select(nominee, R.id.spinner_district, 1);
        select(nominee, R.id.spinner_pin, 2);
        Activity otp = forward(nominee, R.id.btn_forward_next);

        // A wrong code must raise the toast and leave the savings balance untouched.
        AppHost.fill(otp, R.id.txtpaymntOTP, "000000");
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        AppHost.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, balance(bank, SB), 0.001);
        AppHost.fill(otp, R.id.txtpaymntOTP, bank.lastCode(MOBILE));
        Activity done = forward(otp, R.id.btn_paymntotpSubmit);
        assertEquals(Ac_openAlertActivity.class, done.getClass());

        // The newly opened deposit is appended as the customer's last account.
        JsonObject deposit = last(bank);
        assertEquals(((TextView) done.findViewById(R.id.txt_message)).getText().toString(),
                app.getString(R.string.your_deposit_account_number) + " " + deposit.get("acno").getAsString());
        assertEquals(before, balance(bank, SB), 0.001);
        // Only the interest account chosen on the interest screen pays the 5000; the savings
        // account stays as it was.
        assertEquals(beforeCurrent - 5000, balance(bank, CURRENT), 0.001);
        assertEquals("5387.50", deposit.get("maturityAmount").getAsString());
        // The four nominee values are joined into one string, so a single assert reports all of
        // them at once.
        assertEquals("[true, 1, 11, 682017]", "[" + deposit.get("nomineeIsMinor").getAsString() + ", "
                + deposit.get("nomineeState").getAsString() + ", " + deposit.get("nomineeDistrict").getAsString()
                + ", " + deposit.get("nomineePost").getAsString() + "]");
    }

    /** RD: demand recovery left unchecked asks for a standing instruction instead; the maturity counts each instalment. */
    @Test
    public void recurringDepositWithStandingInstruction() throws Exception {
        BankServer bank = AppHost.bank();
        Activity home = AppHost.login(SB, MOBILE, "21/11/1982");
        home.findViewById(R.id.button_recurring_deposit).performClick();
        Activity scheme = AppHost.follow(AppHost.next(home));
        select(scheme, R.id.scheme_spinner, 0);
        Activity amount = forward(scheme, R.id.btn_forward);
        // 12 instalments of 1000 make 12000 paid in. The expected maturity of 12442.00 adds 442 of
        // interest on top.
        AppHost.fill(amount, R.id.edt_amount, "1000", R.id.edt_years, "12");
        select(amount, R.id.spinner_duration, 2);
        AppHost.waitFor(() -> ((TextView) amount.findViewById(R.id.edt_maturity_amount)).getText().length() > 0);
        assertEquals("12442.00", ((TextView) amount.findViewById(R.id.edt_maturity_amount)).getText().toString());
        Activity standing = forward(forward(amount, R.id.btn_forward), R.id.btn_forward);
        Activity nominee = forward(standing, R.id.btn_forward);
        // Toggling this control lets the nominee screen go forward with no fields filled, unlike
        // the empty-name refusal in the FD test.
        nominee.findViewById(R.id.sNomineeDetailsStatus).performClick();
        Activity otp = forward(nominee, R.id.btn_forward_next);
        AppHost.fill(otp, R.id.txtpaymntOTP, bank.lastCode(MOBILE));
        forward(otp, R.id.btn_paymntotpSubmit);
        JsonObject deposit = last(bank);
        assertEquals("RD", deposit.get("ProductShortName").getAsString());
        // "0 1" means demand processing is off and a standing instruction is on.
        assertEquals("0 1", deposit.get("isActiveDemandProcessing").getAsString() + " "
                + deposit.get("isStandingInstructionActive").getAsString());
    }

    /** Picks a spinner entry once its list has loaded, and lets the selection's work finish. */
    public static void select(Activity activity, int id, int position) {
        Spinner spinner = activity.findViewById(id);
        // The count check makes sure the wanted position exists before setSelection, because lists
        // fill in after the screen opens.
        AppHost.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        AppHost.settle();
    }

    public static Activity forward(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // The screen the click started is returned, so calls can be chained, for example
        // forward(forward(amount, ...), ...).
        return AppHost.follow(AppHost.started(activity));
    }

    public static double balance(BankServer bank, String acno) {
        // If the account is not found, account returns null and this line throws a
        // NullPointerException.
        return account(bank, acno).get("balAmt").getAsDouble();
    }

    static JsonObject account(BankServer bank, String acno) {
        // This is a linear search on acno over the logged-in device's accounts; it returns null
        // when nothing matches.
        for (JsonElement a : bank.device(AppHost.DEVICE).customer.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("acno").getAsString().equals(acno)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject last(BankServer bank) {
        com.google.gson.JsonArray accounts = bank.device(AppHost.DEVICE).customer.getAsJsonArray("accounts");
        // This relies on new accounts being appended. An empty array makes get(-1) throw.
        return accounts.get(accounts.size() - 1).getAsJsonObject();
    }
}
