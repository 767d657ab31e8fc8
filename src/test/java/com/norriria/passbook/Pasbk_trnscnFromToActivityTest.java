package com.norriria.passbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Pasbk_trnscnFromToActivityTest {

    /** Logs in and opens the date range screen from Home, with the dates typed in. */
    static Activity range(String from, String to) throws Exception {
        Activity home = AppHost.login();
        home.findViewById(R.id.button_mini_stmnt).performClick();
        Activity range = AppHost.follow(AppHost.next(home));
        AppHost.fill(range, R.id.editFrom, from, R.id.editTo, to);
        return range;
    }

    /** As on a device, Downloads lies in the external storage; FileProvider finds its roots in this test's folders. */
    public static void devicePaths() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The stand-in's ledger rows between the dates (the local copy is gone), newest first under date dividers. */
    @Test
    public void transactionsBetweenTwoDates() throws Exception {
        Activity range = range("2025-05-01", "2025-05-31");
        new DatabaseHelper(range).deleteTables();
        range.findViewById(R.id.btnOk).performClick();
        Activity history = AppHost.follow(AppHost.next(range));
        AppHost.waitFor(() -> AppHost.screen(history).contains("Salary credit"));
        String seen = AppHost.screen(history);
        assertTrue(seen, seen.indexOf("06-May-2025") < seen.indexOf("ATM withdrawal")
                && seen.indexOf("ATM withdrawal") < seen.indexOf("01-May-2025"));
        assertFalse(seen, seen.contains("Cash deposit") || seen.contains("Cheque"));
    }

    /** One PDF of the period, byte for byte as the bank made it, saved to Downloads and opened through the app's FileProvider. */
    @Test
    public void miniStatementPdf() throws Exception {
        devicePaths();
        Activity range = range("2025-04-01", "2025-05-31");
        int issued = Pasbk_AllacountsActivityTest.logged("Mini statement");
        shadowOf(range.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        range.findViewById(R.id.downloadStatementButton).performClick();
        Intent[] view = new Intent[1];
        AppHost.waitFor(() -> {
            Intent i = AppHost.next(range);
            view[0] = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : view[0];
            return view[0] != null;
        });
        assertEquals("com.talreria.mybank.bankpassbook.provider", view[0].getData().getAuthority());
        assertEquals("application/pdf", view[0].getType());
        assertEquals(issued + 1, Pasbk_AllacountsActivityTest.logged("Mini statement"));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("Ministatment_101001000012345_"));
        assertEquals(1, saved.length);
        byte[] pdf = Files.readAllBytes(saved[0].toPath());
        assertArrayEquals(new byte[] {'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3}, Arrays.copyOfRange(pdf, 9, 14));
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-") && text.contains("Salary credit") && text.contains("ATM withdrawal"));
        assertFalse(text.contains("Cash deposit"));
    }

    /** Empty, future and reversed dates are refused with the code's messages; a period without rows gives no file. */
    @Test
    public void datesAreCheckedAndAnEmptyPeriodGivesNoFile() throws Exception {
        Activity range = range("", "2025-05-31");
        range.findViewById(R.id.btnOk).performClick();
        assertEquals(range.getString(R.string.required_all_fields), ShadowToast.getTextOfLatestToast());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        AppHost.fill(range, R.id.editFrom, "2025-05-01", R.id.editTo, new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()));
        range.findViewById(R.id.btnOk).performClick();
        assertEquals(range.getString(R.string.oops_selected_date_is_greater), ShadowToast.getTextOfLatestToast());
        AppHost.fill(range, R.id.editFrom, "2025-05-31", R.id.editTo, "2025-05-01");
        range.findViewById(R.id.downloadStatementButton).performClick();
        assertEquals(range.getString(R.string.oops_selected_date_is_incorrect), ShadowToast.getTextOfLatestToast());

        AppHost.fill(range, R.id.editFrom, "2024-01-01", R.id.editTo, "2024-12-31");
        range.findViewById(R.id.downloadStatementButton).performClick();
        AppHost.waitFor(() -> range.getString(R.string.file_download_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
