/*
 * Opens the news list from Home and checks it against the bank's published news. It also checks
 * that the visit is recorded as the latest "recent" entry and that both a row's arrow and a tap on
 * the row open the item. It then empties the bank's news in place to check the no-news message,
 * restoring the entries in a finally block so later tests still find them.
 */
package com.norriria.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class news_headingsActivityTest {

    /** The bank's news are listed and logged, an arrow opens the item; with no news the code's message shows. */
    @Test
    public void listsNewsOpensAnItemOrSaysNone() throws Exception {
        Activity home = AppHost.login();
        home.findViewById(R.id.news).performClick();
        Activity news = AppHost.follow(AppHost.next(home));
        ListView list = news.findViewById(R.id.listvwnewsheading);
        AppHost.waitFor(() -> list.getAdapter() != null);
        // The bank publishes two items, so the list must hold exactly two rows.
        assertEquals(2, list.getAdapter().getCount());
        JsonArray log = AppHost.bank().device(AppHost.DEVICE).customer.getAsJsonArray("recent");
        assertEquals("News", log.get(log.size() - 1).getAsJsonObject().get("ActivityName").getAsString());

        // getView builds a fresh row for position 1; its arrow carries the click listener that
        // opens the item.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.imgvw_forward).performClick();
        Activity content = AppHost.follow(AppHost.next(news));
        assertEquals("New deposit scheme: A one-year deposit at 7.25% interest is open from this month.",
                ((TextView) content.findViewById(R.id.heading)).getText() + ": " + ((TextView) content.findViewById(R.id.content)).getText());
        list.performItemClick(row, 1, 1); // a tap on the heading opens it too
        assertEquals("New deposit scheme", AppHost.follow(AppHost.next(news)).getIntent().getStringExtra("heading"));

        JsonArray published = bankstub.Info.news(AppHost.bank());
        // A deep copy is kept because the clear below empties the bank's array itself, through
        // Gson's asList view.
        JsonArray saved = published.deepCopy();
        published.asList().clear();
        try {
            home.findViewById(R.id.news).performClick();
            Activity none = AppHost.follow(AppHost.next(home));
            AppHost.waitFor(() -> none.getString(R.string.no_news_available_now).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restoring in finally keeps the news in place even if the wait above fails.
            published.addAll(saved);
        }
    }
}
