package com.norriria.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

    /** The bank's category 2 rows are listed with their pictures, all rows are stored, and a tap calls. */
    @Test
    public void listsAboutTheBankAndCalls() throws Exception {
        Activity home = AppHost.login();
        home.findViewById(R.id.about).performClick();
        Activity about = AppHost.follow(AppHost.next(home));
        ListView list = about.findViewById(R.id.listvwAbout);
        AppHost.waitFor(() -> list.getAdapter() != null);
        DatabaseHelper db = new DatabaseHelper(about);
        AppHost.waitFor(() -> db.getBankCategoryDetails("2").get(0).getImage() != null);
        assertEquals("3 1", (db.getBankCategoryDetails("1").size() + db.getBankCategoryDetails("2").size()) + " " + list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Board President", ((TextView) row.findViewById(R.id.about_title)).getText().toString());
        row.findViewById(R.id.phone_number).performClick();
        AppHost.ok();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:04872000300", call.getAction() + " " + call.getData());
    }
}
