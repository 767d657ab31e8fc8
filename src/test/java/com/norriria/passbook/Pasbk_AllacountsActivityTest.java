/*
 * Tests the passbook's account list. After the local tables are deleted, opening the list must
 * fetch the accounts from the bank again. The bank logs that fetch as one more PIN validation, and
 * DownloadBankDetails is started. logged() counts the entries with a given ActivityName in the
 * customer's recent log, and the statement tests use it too.
 */
package com.norriria.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talreria.mybank.bankpassbook.AppHost.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.norriria.DB.DatabaseHelper;
import com.norriria.services.DownloadBankDetails;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Pasbk_AllacountsActivityTest {

    /** Actions of this name in the stand-in's log of the customer. */
    public static int logged(String name) throws Exception {
        // Counts every match, so callers compare the count before and after an action rather than
        // checking fixed values.
        int n = 0;
        for (JsonElement e : bank().device(DEVICE).customer.getAsJsonArray("recent")) {
            n += name.equals(e.getAsJsonObject().get("ActivityName").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** The passbook refreshes the accounts from the bank (the stale local copy is gone); a tap shows details and last transactions. */
    @Test
    public void passbookRefreshesAccountsAndOpensDetails() throws Exception {
        Activity home = login();
        int logins = logged("PIN validation");
        // Deleting the tables removes the local copy, which forces the fetch that the count below
        // checks.
        new DatabaseHelper(home).deleteTables();
        home.findViewById(R.id.button_psbk).performClick();
        Activity passbook = follow(next(home));
        ListView list = passbook.findViewById(R.id.listvwallaccount);
        // The adapter gains rows only once the accounts arrive.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Exactly one extra PIN validation shows that the list came from a single new fetch.
        assertEquals(logins + 1, logged("PIN validation"));
        assertEquals(DownloadBankDetails.class.getName(),
                shadowOf(passbook.getApplication()).getNextStartedService().getComponent().getClassName());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A/c No. 101001000012345", ((TextView) row.findViewById(R.id.txtvw_AcNo)).getText().toString());
        // The expected balance comes from the bank's first account, which row 0 shows, prefixed
        // with the rupee sign.
        String balance = bank().device(DEVICE).customer.getAsJsonArray("accounts").get(0).getAsJsonObject().get("balAmt").getAsString();
        assertEquals("\u20B9 " + balance, ((TextView) row.findViewById(R.id.txtvw_balance)).getText().toString());
        // Tapping the row opens details that must include the holder, the scheme and the last
        // transactions.
        list.performItemClick(row, 0, 0);
        Activity details = follow(next(passbook));
        String seen = screen(details);
        assertTrue(seen, seen.contains("Anita Rao") && seen.contains("Savings Bank Deposit"));
        assertTrue(seen, seen.contains("Last updated on:   "));
        assertTrue(seen, seen.contains("ATM withdrawal") && seen.contains("Salary credit"));
    }
}
