package com.norriria.contactus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Contact_homeTest {

    /** The bank's category 1 rows are listed; a tap calls or mails, and a row without a mail has no mail link. */
    @Test
    public void listsContactsThatCallAndMail() throws Exception {
        Activity home = AppHost.login();
        home.findViewById(R.id.contact).performClick();
        Activity contact = AppHost.follow(AppHost.next(home));
        ListView list = contact.findViewById(R.id.listvwContact);
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Head Office", ((TextView) row.findViewById(R.id.contactus_title)).getText().toString());
        row.findViewById(R.id.branch_mail).performClick();
        Intent mail = AppHost.next(contact);
        assertEquals("headoffice@bank.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        row.findViewById(R.id.branch_number).performClick();
        AppHost.ok();
        assertEquals("tel:04872000100", AppHost.next(contact).getData().toString());

        View noMail = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, noMail.findViewById(R.id.branch_mail).getVisibility());
    }
}
