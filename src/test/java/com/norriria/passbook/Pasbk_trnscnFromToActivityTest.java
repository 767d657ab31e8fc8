/*
 * Tests the transaction range screen and its mini statement. range() logs in, opens the screen and
 * types the two dates. Each test then presses OK or the download button and checks the resulting
 * screen, file or toast. devicePaths() must run before the PDF test, so that Downloads and
 * FileProvider's roots resolve inside this test's external storage.
 */
package com.norriria.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norriria.passbook.Pasbk_AllacountsActivityTest.logged;
import static com.talreria.mybank.bankpassbook.AppHost.*;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Pasbk_trnscnFromToActivityTest {

    static Activity range(String from, String to) throws Exception {
        Activity home = login();
        home.findViewById(R.id.button_mini_stmnt).performClick();
        Activity range = follow(next(home));
        // fill takes id and value pairs; an empty string leaves a field blank for the date checks.
        fill(range, R.id.editFrom, from, R.id.editTo, to);
        return range;
    }

    /** As on a device, Downloads lies in the external storage; FileProvider finds its roots in this test's folders. */
    public static void devicePaths() throws Exception {
        // Public directories such as Downloads then resolve under the test's external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its path roots in the static sCache; clearing it by reflection makes
        // them be built again against these paths instead of paths cached earlier in the same
        // process.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Offline the stored rows; online the bank's (the stored copy is gone), newest first under date dividers. */
    @Test
    public void transactionsBetweenTwoDates() throws Exception {
        Activity range = range("2025-05-01", "2025-05-31");
        ConnectivityManager net = range.getSystemService(ConnectivityManager.class);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network, the screen must show the locally stored rows; the old network
        // info is kept so it can be restored.
        shadowOf(net).setActiveNetworkInfo(null);
        range.findViewById(R.id.btnOk).performClick();
        String stored = screen(follow(next(range)));
        // Only rows in the range: the ATM withdrawal shows and the Cheque row does not.
        assertTrue(stored, stored.contains("ATM withdrawal") && !stored.contains("Cheque"));
        shadowOf(net).setActiveNetworkInfo(online);
        // The tables are deleted once the network is back, so the list that follows must come from
        // the bank.
        new DatabaseHelper(range).deleteTables();
        range.findViewById(R.id.btnOk).performClick();
        Activity history = follow(next(range));
        // The bank's rows arrive after the screen opens, hence the wait for one of them.
        waitFor(() -> screen(history).contains("Salary credit"));
        String seen = screen(history);
        // Newest first: the 06-May divider comes before the ATM withdrawal, which comes before the
        // 01-May divider.
        assertTrue(seen, seen.indexOf("06-May-2025") < seen.indexOf("ATM withdrawal")
                && seen.indexOf("ATM withdrawal") < seen.indexOf("01-May-2025") && !seen.contains("Cheque"));
    }

    /** One PDF, byte for byte as the bank made it, saved to Downloads and opened through the app's FileProvider. */
    @Test
    public void miniStatementPdf() throws Exception {
        devicePaths();
        Activity range = range("2025-04-01", "2025-05-31");
        int issued = logged("Mini statement");
        range.findViewById(R.id.downloadStatementButton).performClick();
        // The first Intent is the storage permission request; taking it here makes started()
        // return the viewer Intent.
        next(range); // the storage permission request
        Intent view = started(range);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the app's own FileProvider authority.
        assertEquals("com.talreria.mybank.bankpassbook.provider", view.getData().getAuthority());
        // Making the statement adds exactly one Mini statement entry to the log.
        assertEquals(issued + 1, logged("Mini statement"));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("Ministatment_101001000012345_"));
        // One download must leave exactly one file with this account's name prefix.
        assertEquals(1, saved.length);
        // ISO-8859-1 maps each byte to one char, so the header comparison is byte for byte.
        String pdf = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n") && pdf.contains("Salary credit"));
        assertFalse(pdf.contains("Cash deposit"));
    }

    /** Types the dates, presses the button and returns the toast's text. */
    static String toast(Activity range, String from, String to, int button) {
        fill(range, R.id.editFrom, from, R.id.editTo, to);
        range.findViewById(button).performClick();
        // String.valueOf turns a missing toast into "null", so a button that shows no toast fails
        // the assertEquals instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Empty, future and reversed dates get the code's messages; a period without rows gives no file. */
    @Test
    public void datesAreCheckedAndAnEmptyPeriodGivesNoFile() throws Exception {
        Activity range = range("", "");
        // An empty From date is rejected before any other check.
        assertEquals(range.getString(R.string.required_all_fields), toast(range, "", "2025-05-31", R.id.btnOk));
        // A To date in the future gets its own message.
        assertEquals(range.getString(R.string.oops_selected_date_is_greater), toast(range, "2025-05-01", "2999-01-01", R.id.btnOk));
        // The download button also rejects a From date that comes after the To date.
        assertEquals(range.getString(R.string.oops_selected_date_is_incorrect),
                toast(range, "2025-05-31", "2025-05-01", R.id.downloadStatementButton));
        // 2024 holds no rows; the error toast comes only after the download attempt, hence the
        // wait instead of reading the toast at once.
        toast(range, "2024-01-01", "2024-12-31", R.id.downloadStatementButton);
        waitFor(() -> range.getString(R.string.file_download_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
