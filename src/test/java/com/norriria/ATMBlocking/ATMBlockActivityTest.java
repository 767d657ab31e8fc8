/*
 * Robolectric tests that drive the ATM blocking screens against the stub bank. Each test logs in
 * through AppHost, opens the blocking screen, and submits remarks and an OTP. It then checks both
 * the screen (toasts, rows, field errors) and the card and request records the stub bank keeps.
 * The static bank field is set by open(), so code(), card(), requests() and last() work only after
 * open() has run in the same test. open() also edits the stub's state directly, forcing the card
 * back to Active before each use.
 */
package com.norriria.ATMBlocking;

import static com.talreria.mybank.bankpassbook.AppHost.fill;
import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.started;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bankstub.BankServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ATMBlockActivityTest {
    /**
     * Reassigned by every open() call, so the helpers below read the stub bank of the current
     * test.
     */
    static BankServer bank;

    /** Job: a wrong OTP leaves the card active; the resent one blocks it. */
    @Test
    public void blocksCardWithOtp() throws Exception {
        Activity otp = follow(started(submit(open(AppHost.login()), "Lost at the bus stand")));
        assertEquals("OTP sent successfully", getTextOfLatestToast());
        // Prefixing "1" makes the entry one digit longer than the real code, so it is wrong
        // whatever code was sent.
        verify(otp, "1" + code());
        waitFor(() -> "Invalid OTP".equals(getTextOfLatestToast()));
        String first = code();
        otp.findViewById(R.id.btn_paymntotprsnd).performClick();
        // Waits until the resend has produced a new code. The earlier one is kept in first only
        // for this comparison.
        waitFor(() -> !first.equals(code()));
        // Neither the failed attempt nor the resend may change the card.
        assertEquals("Active", card().get("status").getAsString());
        verify(otp, code());
        // started(otp) waits for the screen the OTP screen starts. A correct code leads back to
        // Home.
        assertEquals(HomePageGridActivity.class.getName(), started(otp).getComponent().getClassName());
        assertEquals("Your ATM card has been blocked", getTextOfLatestToast());
        assertEquals("Blocked Lost", card().get("status").getAsString() + " " + last().get("reason").getAsString());
    }

    /** Job: the history lists the requests the bank keeps, the newest waiting for its OTP. */
    @Test
    public void historyShowsBankRequests() throws Exception {
        ATMBlockActivity atm = open(AppHost.login());
        follow(started(submit(atm, "Taken with my wallet")));
        atm.tvPreviousRequest.performClick();
        // next(atm) is the intent the tap started. follow turns it into the history screen whose
        // list is then read.
        RecyclerView list = ((BlockHistoryActivity) follow(next(atm))).rvBlockHistory;
        waitFor(() -> list.getAdapter() != null);
        int n = requests().size();
        assertEquals(n, list.getAdapter().getItemCount());
        // The bank appends requests, so the last row is the one just submitted.
        View row = row(list, n - 1);
        assertEquals("459156XXXXXX4821 Taken with my wallet OTP pending", text(row, R.id.card_number)
                + " " + text(row, R.id.remarks) + " " + text(row, R.id.status));
    }

    /** No remarks; a card blocked meanwhile shows the bank's reason; then no card is left. */
    @Test
    public void blockMistakesAndRefusals() throws Exception {
        Activity home = AppHost.login();
        ATMBlockActivity stale = open(home);
        // The code on record before the empty submit. Comparing it afterwards shows that no new
        // OTP was sent.
        String sms = code();
        // stale is kept open on purpose: it still lists the card after another screen blocks it
        // below.
        submit(stale, "");
        assertEquals("Enter remarks", stale.etBlockRemarks.getError().toString());
        assertEquals(sms, code());

        Activity otp = follow(started(submit(open(home), "Lost")));
        verify(otp, code());
        started(otp);
        // The stale screen submits for a card the bank has already blocked, so the bank refuses.
        submit(stale, "Lost");
        waitFor(() -> "Card not found or already blocked".equals(getTextOfLatestToast()));

        // open() is not used here, because it would set the card back to Active and wait for a
        // non-empty card list.
        home.findViewById(R.id.atmblocking).performClick();
        ATMBlockActivity none = (ATMBlockActivity) follow(next(home));
        // The card list gets an adapter even when no card is left. Waiting on the adapter, rather
        // than on a count above zero as open() does, lets this case finish.
        waitFor(() -> none.spAtmCardNolist.getAdapter() != null);
        submit(none, "Lost");
        assertEquals("You do not have an ATM card to block", getTextOfLatestToast());
    }

    /** Makes the account's card active, taps Home's ATM blocking and waits for the card. */
    static ATMBlockActivity open(Activity home) throws Exception {
        bank = AppHost.bank();
        // Forces the first card of the first account to Active, so every test starts from a card
        // that can be blocked.
        card().addProperty("status", "Active");
        assertEquals(View.VISIBLE, home.findViewById(R.id.atmblocking).getVisibility());
        home.findViewById(R.id.atmblocking).performClick();
        ATMBlockActivity atm = (ATMBlockActivity) follow(next(home));
        // Waits until the card list has at least one entry, which a later submit needs.
        waitFor(() -> atm.spAtmCardNolist.getCount() > 0);
        return atm;
    }

    static ATMBlockActivity submit(ATMBlockActivity atm, String remarks) {
        fill(atm, R.id.etBlockRemarks, remarks);
        atm.fabSubmit.performClick();
        return atm;
    }

    static void verify(Activity otp, String code) {
        fill(otp, R.id.txtpaymntOTP, code);
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
    }

    static String code() {
        // The last code the stub bank sent to the test's mobile number. It serves both as the OTP
        // to type and as a marker that a new code went out.
        return bank.lastCode(AppHost.MOBILE);
    }

    static JsonObject card() {
        // The first account's first ATM card. open() and the tests read and write this same
        // JsonObject.
        return bank.device(AppHost.DEVICE).customer.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("atmCards").get(0).getAsJsonObject();
    }

    static JsonArray requests() {
        return bank.device(AppHost.DEVICE).customer.getAsJsonArray("atmBlockRequests");
    }

    static JsonObject last() {
        // Needs at least one stored request.
        return requests().get(requests().size() - 1).getAsJsonObject();
    }

    /** A list's row, once laid out on a phone-sized screen. */
    public static View row(RecyclerView list, int position) {
        // Exact 1080 by 1920 specs force a full measure and layout, so the layout manager creates
        // its rows. Without this, findViewByPosition finds no laid-out row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String text(View view, int id) {
        // Assumes the id names a TextView inside the given view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
