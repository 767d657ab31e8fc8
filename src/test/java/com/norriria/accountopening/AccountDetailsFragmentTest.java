/*
 * Robolectric tests of the account screen reached through the passbook list. One test downloads a
 * deposit certificate PDF from the stub bank and checks the saved file. The other checks which
 * transactions the account screen lists. Both log in as a second customer and pick accounts by
 * their position in the list.
 */
package com.norriria.accountopening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norriria.passbook.Pasbk_AllacountsActivityTest.logged;
import static com.talreria.mybank.bankpassbook.AppHost.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norriria.passbook.Pasbk_trnscnFromToActivityTest;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailsFragmentTest {

    /** Only a deposit with a certificate offers it; the bank's PDF is saved byte for byte, then handed to a viewer (none here). */
    @Test
    public void termDepositCertificatePdf() throws Exception {
        Pasbk_trnscnFromToActivityTest.devicePaths();
        Activity home = login("101001000054321", "9847054321", "21/11/1982");
        home.findViewById(R.id.button_psbk).performClick();
        Activity passbook = follow(next(home));
        ListView list = passbook.findViewById(R.id.listvwallaccount);
        // Position 0 is an account without a certificate, so the download button must be hidden.
        list.performItemClick(null, 0, 0);
        Activity savings = follow(next(passbook));
        assertEquals(View.GONE, savings.findViewById(R.id.downloadTermDepositDoc).getVisibility());

        int issued = logged("Deposit certificate");
        // Position 3 is the deposit whose certificate the stub bank returns.
        list.performItemClick(null, 3, 0);
        Activity deposit = follow(next(passbook));
        deposit.findViewById(R.id.downloadTermDepositDoc).performClick();
        // No PDF viewer exists under Robolectric, so the screen's no-application toast marks the
        // end of the download.
        waitFor(() -> home.getString(R.string.no_application_found).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one more certificate request reached the bank.
        assertEquals(issued + 1, logged("Deposit certificate"));
        // The file name is the deposit number plus a suffix, so the file is found by its prefix.
        File[] saved = deposit.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("ACCOUNT_CERTIFICATE101003000054323_"));
        // ISO-8859-1 maps each byte to one char, so the binary header line can be compared byte
        // for byte.
        String pdf = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n"));
        assertTrue(pdf.contains("Joseph Mathew holds a Recurring Deposit") && pdf.contains("Deposit number: 101003000054323"));
    }

    /** The transactions tab lists every transaction of the three latest dates, and none older. */
    @Test
    public void transactionsOfTheThreeLatestDates() throws Exception {
        Activity home = login("101001000054321", "9847054321", "21/11/1982");
        home.findViewById(R.id.button_psbk).performClick();
        Activity passbook = follow(next(home));
        ((ListView) passbook.findViewById(R.id.listvwallaccount)).performItemClick(null, 1, 0);
        // Position 1 is the account whose transactions span more than three dates.
        String shown = screen(follow(next(passbook)));
        assertTrue(shown, shown.contains("Cheque 000301 paid") && shown.contains("Cash withdrawal")
                && shown.contains("Cash deposit") && shown.contains("Cheque book charges"));
        // An older transaction, outside the three latest dates, must be left out.
        assertFalse(shown.contains("Opening deposit"));
    }
}
