/*
 * Pays loan and recurring-deposit dues from the pay button on a passbook account row, checking the
 * bank object's account balances. payScreen logs in, finds the row whose number holds the account
 * and opens its pay screen; payDialog reads the pay-choice dialog, and confirm enters the OTP the
 * bank last sent. The tests compare balances read before and after a payment. They also check that
 * the amount rules, a wrong OTP and an unfinished gateway payment all leave the loan balance
 * unchanged.
 */
package com.norriria.loanrepayment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.directaccopening.OpenFixedDepositTest;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import bankstub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class LoanRepaymentActivityTest {

    /**
     * These are the savings, loan and recurring-deposit accounts of the customer who logs in with
     * the shared mobile number.
     */
    static final String SB = "101001000054321", LOAN = "101005000054322", RD = "101003000054323";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The current due of a loan, paid from the savings account with OTP; the summary shows it. */
    @Test
    public void repaysLoanFromOwnAccountWithOtp() throws Exception {
        BankServer bank = AppHost.bank();
        Activity loan = payScreen(LOAN);
        double saved = OpenFixedDepositTest.balance(bank, SB), owed = OpenFixedDepositTest.balance(bank, LOAN);
        TextView due = loan.findViewById(R.id.tvCurrentDue);
        // The due is read only once it has loaded, because its text is both the amount expected on
        // the summary and the amount taken off both balances.
        AppHost.waitFor(() -> due.getText().length() > 0);
        OpenFixedDepositTest.select(loan, R.id.spRepaymentOption, 1);
        loan.findViewById(R.id.btPay).performClick();
        payDialog().findViewById(R.id.btPayAmount).performClick();
        Activity summary = confirm(AppHost.follow(AppHost.started(loan)), bank);
        assertEquals(SummaryActivity.class, summary.getClass());
        assertEquals(due.getText().toString(), ((TextView) summary.findViewById(R.id.tvAmount)).getText().toString());
        // The due text is parsed as the amount paid; a due of 1500.00, for example, would take
        // 1500 off the savings balance and 1500 off the loan balance.
        double paid = Double.parseDouble(due.getText().toString());
        assertEquals(saved - paid, OpenFixedDepositTest.balance(bank, SB), 0.001);
        assertEquals(owed - paid, OpenFixedDepositTest.balance(bank, LOAN), 0.001);
    }

    /** Through the payment gateway, which leaves the payment unfinished; nothing is paid. */
    @Test
    public void gatewayPaymentLeftUnfinished() throws Exception {
        BankServer bank = AppHost.bank();
        Activity loan = payScreen(LOAN);
        double owed = OpenFixedDepositTest.balance(bank, LOAN);
        AppHost.waitFor(() -> ((TextView) loan.findViewById(R.id.tvCurrentDue)).getText().length() > 0);
        OpenFixedDepositTest.select(loan, R.id.spRepaymentOption, 1);
        loan.findViewById(R.id.btPay).performClick();
        AlertDialog dialog = payDialog();
        // Choosing other banks sends the payment to the gateway, which ends with the not-completed
        // toast.
        dialog.findViewById(R.id.rbOtherBanks).performClick();
        dialog.findViewById(R.id.btPayAmount).performClick();
        AppHost.waitFor(() -> "Transaction was not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(owed, OpenFixedDepositTest.balance(bank, LOAN), 0.001);
    }

    /** The pending RD instalments, paid from the savings account with OTP. */
    @Test
    public void paysRecurringDepositInstalments() throws Exception {
        BankServer bank = AppHost.bank();
        Activity instalments = payScreen(RD);
        // The RD row opens the instalment screen rather than the loan screen.
        assertEquals(ChittyRepaymentActivity.class, instalments.getClass());
        double saved = OpenFixedDepositTest.balance(bank, SB), held = OpenFixedDepositTest.balance(bank, RD);
        instalments.findViewById(R.id.btPay).performClick();
        confirm(AppHost.follow(AppHost.started(instalments)), bank);
        // The pending instalments come to 1000 here, moved from savings into the RD.
        assertEquals(saved - 1000, OpenFixedDepositTest.balance(bank, SB), 0.001);
        assertEquals(held + 1000, OpenFixedDepositTest.balance(bank, RD), 0.001);
    }

    /** The amount rules: none typed, more than closes the loan, less than the least payable; a wrong OTP pays nothing. */
    @Test
    public void amountAndOtpRules() throws Exception {
        BankServer bank = AppHost.bank();
        Activity loan = payScreen(LOAN);
        AppHost.waitFor(() -> ((TextView) loan.findViewById(R.id.tvTotalDue)).getText().length() > 0);
        // Position 2 takes the amount typed into etCustomAmount.
        OpenFixedDepositTest.select(loan, R.id.spRepaymentOption, 2);
        loan.findViewById(R.id.btPay).performClick();
        // An empty amount is refused before any dialog opens.
        assertEquals(app.getString(R.string.please_enter_a_valid_amount), ShadowToast.getTextOfLatestToast());
        AppHost.fill(loan, R.id.etCustomAmount, "999999");
        loan.findViewById(R.id.btPay).performClick();
        assertEquals(app.getString(R.string.amount_should_not_be_greater_than_closure_amount), ShadowToast.getTextOfLatestToast());
        AppHost.fill(loan, R.id.etCustomAmount, "100");
        loan.findViewById(R.id.btPay).performClick();
        // An amount of 100 passes the closure check, but the dialog's pay button refuses it as
        // below the least payable amount of 500.00.
        payDialog().findViewById(R.id.btPayAmount).performClick();
        assertEquals(app.getString(R.string.minimum_payable_amount_is_rs) + "500.00", ShadowToast.getTextOfLatestToast());

        double owed = OpenFixedDepositTest.balance(bank, LOAN);
        // An amount of 600 lies between the least payable amount and the closure amount, so it
        // reaches the OTP screen.
        AppHost.fill(loan, R.id.etCustomAmount, "600");
        loan.findViewById(R.id.btPay).performClick();
        payDialog().findViewById(R.id.btPayAmount).performClick();
        Activity otp = AppHost.follow(AppHost.started(loan));
        AppHost.fill(otp, R.id.txtpaymntOTP, "000000");
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        AppHost.waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(owed, OpenFixedDepositTest.balance(bank, LOAN), 0.001);
    }

    /** Logs in the customer with the loan and RD accounts and opens the pay screen of one from the passbook. */
    static Activity payScreen(String acno) throws Exception {
        Activity home = AppHost.login(SB, OpenFixedDepositTest.MOBILE, "21/11/1982");
        home.findViewById(R.id.button_psbk).performClick();
        Activity passbook = AppHost.follow(AppHost.next(home));
        ListView list = passbook.findViewById(R.id.listvwallaccount);
        // getView builds each row from the adapter, so rows can be checked without the list being
        // laid out. The account is matched with contains, and because the loop does not stop,
        // every matching row's pay button is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txtvw_AcNo)).getText().toString().contains(acno)) {
                row.findViewById(R.id.btLoanPay).performClick();
            }
        }
        return AppHost.follow(AppHost.next(passbook));
    }

    static AlertDialog payDialog() {
        // Pending work is run first so that the dialog posted by the click has been shown before
        // the latest one is read.
        AppHost.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types the OTP the bank sent and returns the screen that follows. */
    static Activity confirm(Activity otp, BankServer bank) {
        // The OTP must already have been sent when this is called, since lastCode reads the latest
        // code for the mobile number.
        AppHost.fill(otp, R.id.txtpaymntOTP, bank.lastCode(OpenFixedDepositTest.MOBILE));
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        return AppHost.follow(AppHost.started(otp));
    }
}
