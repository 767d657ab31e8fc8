package com.norriria.bankpassbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    /** Another phone of the customer, talking to the bank directly. */
    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.ip) + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((form + "&appKey=passbook-app-key").getBytes());
        }
        c.getInputStream().readAllBytes();
    }

    private static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.recentTID)).getText() + " "
                + row.getResources().getResourceEntryName(shadowOf(row.findViewById(R.id.imvw_activity).getBackground()).getCreatedFromResId());
    }

    /** The customer's actions, newest first: this phone's green, the other phone's red. */
    @Test
    public void listsTheCustomersActionsByPhone() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-a");
        Activity home = AppHost.login();
        post("/passbook/register/", "accountno=101001000012345&dob=5/3/1990&mobileno=" + AppHost.MOBILE + "&countryCode=%2B91&macID=phone-b");
        post("/passbook/validate/", "macID=phone-b&mPin=" + Base64.getEncoder().encodeToString(AppHost.bank().lastCode(AppHost.MOBILE).getBytes()));

        home.findViewById(R.id.my_activity).performClick();
        Activity recent = AppHost.follow(AppHost.next(home));
        ListView list = recent.findViewById(R.id.listvwrecent);
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals(AppHost.bank().device("phone-a").customer.getAsJsonArray("recent").size(), list.getAdapter().getCount());
        assertEquals("phone-b ic_pinvalidation_red", row(list, 0));
        assertEquals("phone-a ic_pinvalidation_green", row(list, 1));
        assertEquals("phone-a ic_changepin_green", row(list, 2));
    }
}
