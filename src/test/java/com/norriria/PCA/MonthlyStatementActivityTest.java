/*
 * Robolectric tests of the personal credit account statement screen reached from Home. They log in
 * through AppHost, count the statement requests the stub bank logs, pick a month in the screen's
 * picker dialog, and read the whole screen text back. The second test changes the PCA status in
 * the stub bank and puts back 3 in finally, since the first test's login depends on that status.
 */
package com.norriria.PCA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norriria.passbook.Pasbk_AllacountsActivityTest.logged;
import static com.talreria.mybank.bankpassbook.AppHost.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonthlyStatementActivityTest {

    static Activity statement(Activity home) {
        home.findViewById(R.id.button_PCA_monthly_statement).performClick();
        // started(home) waits until the click has started a screen, and follow opens it.
        return follow(started(home));
    }

    /** Home's PCA button (status 3 from login) shows the limits as of today; a picked month shows its due and rows. */
    @Test
    public void monthlyStatementOfAnotherMonth() throws Exception {
        Activity home = login();
        // Taking the count before and after keeps the check independent of requests from earlier
        // tests.
        int asked = logged("PCA statement");
        Activity statement = statement(home);
        String seen = screen(statement);
        assertTrue(seen, seen.contains("Personal Credit Account Credit Account Statement") && seen.contains("\u20B9 50000.00")
                && seen.contains("\u20B9 2300.00") && seen.contains("\u20B9 47700.00"));

        statement.findViewById(R.id.txtmonthandyear).performClick();
        // Runs the main looper so the picker dialog is shown before it is looked up.
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The custom view's first child holds the two pickers: month first, then year.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(0)).setValue(5);
        ((NumberPicker) pickers.getChildAt(1)).setValue(2025);
        // The positive button puts the picked month into the screen, and Go then asks for it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        statement.findViewById(R.id.btn_go).performClick();
        // Waits for a row text that appears only once the picked month's statement has loaded.
        waitFor(() -> screen(statement).contains("Repayment"));
        seen = screen(statement);
        assertTrue(seen, seen.contains("MAY - 2025") && seen.contains("2300.00") && seen.contains("Card purchase, fuel") && seen.contains("03-05-2025"));
        // A row from another month must not be listed.
        assertTrue(seen, !seen.contains("grocery"));
        // Two statement requests in all: one when the screen opened and one for Go.
        assertEquals(asked + 2, logged("PCA statement"));
    }

    /** Go needs a month; the bank refuses a PCA not active; statuses 2 and 1 from login give the code's messages. */
    @Test
    public void monthStatusAndInactiveAccount() throws Exception {
        Activity home = login();
        statement(home).findViewById(R.id.btn_go).performClick();
        assertEquals(home.getString(R.string.select_month_and_year), ShadowToast.getTextOfLatestToast());
        JsonObject pca = bank().device(DEVICE).customer.getAsJsonObject("pca");
        try {
            pca.addProperty("status", "2");
            // This Home still holds the status read at login, so the tap reaches the bank, which
            // now answers with no details for a PCA in status 2.
            home.findViewById(R.id.button_PCA_monthly_statement).performClick();
            waitFor(() -> home.getString(R.string.no_details_found).equals(ShadowToast.getTextOfLatestToast()));
            String[][] told = {{"2", home.getString(R.string.request_is_in_hold_status)},
                    {"1", home.getString(R.string.request_already_submitted_under_processing)}};
            for (String[] status : told) {
                pca.addProperty("status", status[0]);
                // A fresh launch and PIN entry make Home read the new status at login, so the
                // message is already shown when the click returns.
                Activity again = follow(enterPin(launch(), NEW_PIN));
                again.findViewById(R.id.button_PCA_monthly_statement).performClick();
                assertEquals(status[1], ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Runs even when an assertion fails, so later tests log in with status 3.
            pca.addProperty("status", "3");
        }
    }
}
