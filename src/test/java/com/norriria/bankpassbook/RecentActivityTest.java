/*
 * Checks the recent-activity list, which shows the customer's actions and which phone made each
 * one. After logging in on this device, the test has a second phone register and validate a PIN by
 * posting straight to the bank over HTTP. It then opens the list, waits for its adapter and
 * compares the row count with the bank's "recent" array. Each row is read as the device id plus
 * the name of its icon drawable, so the order and colour of every entry can be checked.
 */
package com.norriria.bankpassbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    /** Another phone of the customer, talking to the bank itself. */
    private static void post(Activity a, String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST, with the form written below as its
        // body, to the path under the bank address held in the ip string resource.
        HttpURLConnection c = (HttpURLConnection) new URL(a.getString(R.string.ip) + path).openConnection();
        c.setDoOutput(true);
        // macID=phone-2 and the app key are appended to every form, so the bank sees each call as
        // a second device of the same customer.
        c.getOutputStream().write((form + "&macID=phone-2&appKey=" + a.getString(R.string.appKey)).getBytes());
        // Reading the response makes the request complete before the test goes on. The body itself
        // is discarded.
        c.getInputStream().readAllBytes();
    }

    private static String row(ListView list, int i) {
        // The row is built straight from the adapter with no recycled view, so it does not depend
        // on the ListView having laid out its children.
        View row = list.getAdapter().getView(i, null, list);
        // The drawable is identified by the resource it was inflated from, through Robolectric's
        // shadow, and then named. For example the top row reads "phone-2 ic_pinvalidation_red".
        return ((TextView) row.findViewById(R.id.recentTID)).getText() + " " + row.getResources().getResourceEntryName(
                shadowOf(row.findViewById(R.id.imvw_activity).getBackground()).getCreatedFromResId());
    }

    /** The customer's actions, newest first: this phone's green, the other phone's red. */
    @Test
    public void listsTheCustomersActionsByPhone() throws Exception {
        Activity home = AppHost.login();
        post(home, "/passbook/register/", "accountno=101001000012345&dob=5/3/1990&mobileno=" + AppHost.MOBILE + "&countryCode=%2B91");
        // The mPin sent is the last code the bank texted to the mobile, Base64-encoded.
        post(home, "/passbook/validate/", "mPin=" + Base64.getEncoder().encodeToString(AppHost.bank().lastCode(AppHost.MOBILE).getBytes()));

        home.findViewById(R.id.my_activity).performClick();
        ListView list = AppHost.follow(AppHost.next(home)).findViewById(R.id.listvwrecent);
        // The adapter is set only once the list has loaded, so the count and the rows can be read
        // only after this.
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals(AppHost.bank().device(AppHost.DEVICE).customer.getAsJsonArray("recent").size(), list.getAdapter().getCount());
        assertEquals("phone-2 ic_pinvalidation_red", row(list, 0));
        assertEquals(AppHost.DEVICE + " ic_pinvalidation_green", row(list, 1));
        assertEquals(AppHost.DEVICE + " ic_changepin_green", row(list, 2));
        AppHost.bank().device("phone-2").deactivated = true; // the other tests' customer has one phone
    }
}
