/*
 * Robolectric test of the About and Contact us screens opened from Home. It checks how many bank
 * detail rows DatabaseHelper holds per category and how many each list shows. It also checks the
 * call and mail intents that a row's buttons start.
 */
package com.norriria.about;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class About_homeTest {

    private static ListView open(Activity home, int button, int list) {
        // Clicks a Home button, opens the screen it started, and waits until its list has an
        // adapter before returning the list.
        home.findViewById(button).performClick();
        ListView rows = AppHost.follow(AppHost.next(home)).findViewById(list);
        AppHost.waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    /** About lists category 2 with its picture, Contact us category 1; all rows are stored; a tap calls or mails. */
    @Test
    public void aboutAndContactListCallAndMail() throws Exception {
        Activity home = AppHost.login();
        ListView about = open(home, R.id.about, R.id.listvwAbout);
        DatabaseHelper db = new DatabaseHelper(home);
        // Waits for the first category-2 row to have its image stored before any counts are read.
        AppHost.waitFor(() -> db.getBankCategoryDetails("2").get(0).getImage() != null);
        // Three rows are stored across categories 1 and 2, while the About list shows a single
        // row.
        assertEquals("3 1", db.getBankCategoryDetails("1").size() + db.getBankCategoryDetails("2").size() + " " + about.getAdapter().getCount());
        View row = about.getAdapter().getView(0, null, about);
        assertEquals("Board President", ((TextView) row.findViewById(R.id.about_title)).getText().toString());
        row.findViewById(R.id.phone_number).performClick();
        // AppHost.ok() is needed between the phone tap and the call intent.
        AppHost.ok();
        // The list's context is the About screen, whose next started intent is the call.
        Intent call = AppHost.next((Activity) about.getContext());
        assertEquals(Intent.ACTION_CALL + " tel:04872000300", call.getAction() + " " + call.getData());

        ListView contact = open(home, R.id.contact, R.id.listvwContact);
        assertEquals(2, contact.getAdapter().getCount());
        row = contact.getAdapter().getView(0, null, contact);
        row.findViewById(R.id.branch_mail).performClick();
        // The mail button starts an intent carrying the address in EXTRA_EMAIL.
        assertEquals("headoffice@bank.example", AppHost.next((Activity) contact.getContext()).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        row.findViewById(R.id.branch_number).performClick();
        AppHost.ok();
        assertEquals("tel:04872000100", AppHost.next((Activity) contact.getContext()).getData().toString());
        // The second contact row hides its mail button.
        assertEquals(View.GONE, contact.getAdapter().getView(1, null, contact).findViewById(R.id.branch_mail).getVisibility());
    }
}
