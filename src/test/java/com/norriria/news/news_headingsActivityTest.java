package com.norriria.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import bankstub.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class news_headingsActivityTest {

    private static String lastLogged() throws Exception {
        JsonArray log = AppHost.bank().device(null).customer.getAsJsonArray("recent");
        return log.get(log.size() - 1).getAsJsonObject().get("ActivityName").getAsString();
    }

    /** The bank's news are listed; an item's arrow opens its content; the bank logs the reading. */
    @Test
    public void listsNewsAndOpensAnItem() throws Exception {
        Activity home = AppHost.login();
        home.findViewById(R.id.news).performClick();
        Activity news = AppHost.follow(AppHost.next(home));
        ListView list = news.findViewById(R.id.listvwnewsheading);
        AppHost.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New deposit scheme", ((TextView) row.findViewById(R.id.txtvw_newsheading)).getText().toString());
        assertEquals("News", lastLogged());

        row.findViewById(R.id.imgvw_forward).performClick();
        Activity content = AppHost.follow(AppHost.next(news));
        assertEquals("New deposit scheme", ((TextView) content.findViewById(R.id.heading)).getText().toString());
        assertEquals("A one-year deposit at 7.25% interest is open from this month.",
                ((TextView) content.findViewById(R.id.content)).getText().toString());
    }

    /** With no news published, the code's message shows. */
    @Test
    public void noNewsGivesMessage() throws Exception {
        Activity home = AppHost.login();
        JsonArray published = Info.news(AppHost.bank());
        JsonArray saved = published.deepCopy();
        published.asList().clear();
        try {
            home.findViewById(R.id.news).performClick();
            Activity news = AppHost.follow(AppHost.next(home));
            AppHost.waitFor(() -> news.getString(R.string.no_news_available_now).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            published.addAll(saved);
        }
    }
}
