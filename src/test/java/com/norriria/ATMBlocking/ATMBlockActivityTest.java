package com.norriria.ATMBlocking;

import static com.talreria.mybank.bankpassbook.AppHost.bank;
import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norriria.directaccopening.OTPVerificationActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ATMBlockActivityTest {
    /** Job: block the card; a wrong OTP leaves it active, the resent one blocks it. */
    @Test
    public void blocksCardWithOtp() throws Exception {
        ATMBlockActivity atm = open(AppHost.login());
        assertEquals("459156XXXXXX4821", atm.spAtmCardNolist.getSelectedItem());
        atm.etBlockRemarks.setText("Lost at the bus stand");
        OTPVerificationActivity otp = submit(atm);
        assertEquals("OTP sent successfully", ShadowToast.getTextOfLatestToast());

        otpField(otp).setText("1" + code());
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Active", card().get("status").getAsString());

        String first = code();
        otp.findViewById(R.id.btn_paymntotprsnd).performClick();
        waitFor(() -> !first.equals(code()));
        otpField(otp).setText(code());
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals(HomePageGridActivity.class.getName(), next(otp).getComponent().getClassName());
        assertEquals("Your ATM card has been blocked", ShadowToast.getTextOfLatestToast());
        assertEquals("Blocked", card().get("status").getAsString());
        JsonObject request = last(requests());
        assertEquals("Lost", request.get("reason").getAsString());
        assertEquals("Blocked", request.get("status").getAsString());
    }

    /** Job: the history lists the customer's requests as the bank keeps them. */
    @Test
    public void historyShowsBankRequests() throws Exception {
        ATMBlockActivity atm = open(AppHost.login());
        atm.spBlockingReason.setSelection(1);
        atm.etBlockRemarks.setText("Taken with my wallet");
        submit(atm);
        atm.tvPreviousRequest.performClick();
        BlockHistoryActivity history = (BlockHistoryActivity) follow(next(atm));
        waitFor(() -> history.rvBlockHistory.getAdapter() != null);
        RecyclerView list = history.rvBlockHistory;
        assertEquals(requests().size(), list.getAdapter().getItemCount());
        list.scrollToPosition(requests().size() - 1);
        AppHost.idle();
        View row = list.getLayoutManager().findViewByPosition(requests().size() - 1);
        assertEquals("101001000012345", text(row, R.id.account_number));
        assertEquals("459156XXXXXX4821", text(row, R.id.card_number));
        assertEquals("Taken with my wallet", text(row, R.id.remarks));
        assertEquals("OTP pending", text(row, R.id.status));
        assertEquals("Stolen", last(requests()).get("reason").getAsString());
    }

    /** No remarks, a card blocked meanwhile (the bank's reason shows) and then no card left. */
    @Test
    public void blockMistakesAndRefusals() throws Exception {
        Activity home = AppHost.login();
        ATMBlockActivity stale = open(home);
        int before = requests().size();
        stale.fabSubmit.performClick();
        assertEquals("Enter remarks", stale.etBlockRemarks.getError().toString());
        assertEquals(before, requests().size());

        ATMBlockActivity other = open(home);
        other.etBlockRemarks.setText("Lost");
        OTPVerificationActivity otp = submit(other);
        otpField(otp).setText(code());
        otp.findViewById(R.id.btn_paymntotpSubmit).performClick();
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals("Blocked", card().get("status").getAsString());
        next(otp);

        stale.etBlockRemarks.setText("Lost");
        stale.fabSubmit.performClick();
        waitFor(() -> "Card not found or already blocked".equals(ShadowToast.getTextOfLatestToast()));

        ATMBlockActivity none = (ATMBlockActivity) tap(home, R.id.atmblocking);
        waitFor(() -> none.spAtmCardNolist.getAdapter() != null);
        none.etBlockRemarks.setText("Lost");
        none.fabSubmit.performClick();
        assertEquals("You do not have an ATM card to block", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next(none));
    }

    /** Home's ATM blocking item opens the screen; waits for the account's cards, all made active. */
    static ATMBlockActivity open(Activity home) throws Exception {
        for (JsonElement c : account().getAsJsonArray("atmCards")) {
            c.getAsJsonObject().addProperty("status", "Active");
        }
        ATMBlockActivity atm = (ATMBlockActivity) tap(home, R.id.atmblocking);
        waitFor(() -> atm.spAtmCardNolist.getAdapter() != null && atm.spAtmCardNolist.getCount() > 0);
        return atm;
    }

    static Activity tap(Activity from, int button) {
        assertEquals(View.VISIBLE, from.findViewById(button).getVisibility());
        from.findViewById(button).performClick();
        return AppHost.follow(next(from));
    }

    static OTPVerificationActivity submit(ATMBlockActivity atm) {
        atm.fabSubmit.performClick();
        waitFor(() -> shadowOf(atm).peekNextStartedActivity() != null);
        return (OTPVerificationActivity) AppHost.follow(next(atm));
    }

    static String code() {
        try {
            return bank().lastCode(AppHost.MOBILE);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static TextView otpField(Activity otp) {
        return (TextView) otp.findViewById(R.id.txtpaymntOTP);
    }

    static JsonObject account() throws Exception {
        return bank().device(AppHost.DEVICE).customer.getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    static JsonObject card() {
        try {
            return account().getAsJsonArray("atmCards").get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray requests() throws Exception {
        return bank().device(AppHost.DEVICE).customer.getAsJsonArray("atmBlockRequests");
    }

    static JsonObject last(JsonArray a) {
        return a.get(a.size() - 1).getAsJsonObject();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
