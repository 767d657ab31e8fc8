/*
 * Checks Home against the feature flags stored at login: which sections show, which screen each
 * button starts, and the quit on back. shown turns the visibility of several views into a string
 * of 1s and 0s, so one assertion covers them all. The quit test compares the bank's "recent" count
 * before and after.
 */
package com.talreria.mybank;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageGridActivityTest {

    private static String shown(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Only VISIBLE gives 1; INVISIBLE and GONE both give 0.
            s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return s.toString();
    }

    /** The login flags show ("1") or hide ("0") Home's parts, and each button opens its screen. */
    @Test
    public void showsPartsByFlagsAndOpensTheirScreens() throws Exception {
        Activity home = AppHost.login();
        // ATM blocking, locator, complaints, PCA "1"; co-op card (IsCopaisaActive), NRI "0"
        assertEquals("111100", shown(home, R.id.atmblocking, R.id.lay_locator, R.id.complaints,
                R.id.button_PCA_monthly_statement, R.id.ll_coopaisa, R.id.button_ac_NRI));
        // Pairs of button id and class name below "com.norriria.", which is why the loop steps by
        // two.
        Object[] buttons = {R.id.button_psbk, "passbook.Pasbk_AllacountsActivity", R.id.button_mini_stmnt,
                "passbook.Pasbk_trnscnFromToActivity", R.id.buttonprepaid, "recharge.RechargeActivity",
                R.id.atmLocatorButton, "locator.LocatorTabbedActivity", R.id.my_activity, "bankpassbook.RecentActivity",
                R.id.news, "news.news_headingsActivity", R.id.settings, "settings.Setngs_HomeActivity",
                R.id.about, "about.About_home", R.id.contact, "contactus.Contact_home",
                R.id.atmblocking, "ATMBlocking.ATMBlockActivity", R.id.complaints, "complaints.ComplaintHomeActivity"};
        for (int i = 0; i < buttons.length; i += 2) {
            home.findViewById((Integer) buttons[i]).performClick();
            // next removes the intent it returns, so each button is checked only against its own
            // start.
            assertEquals("com.norriria." + buttons[i + 1], AppHost.next(home).getComponent().getClassName());
        }
    }

    /** A flag "0" or missing hides its part. */
    @Test
    public void zeroOrMissingFlagHides() throws Exception {
        // The flags live in the "impskey" preferences. They are edited after login and a fresh
        // Home is built so it reads them again.
        AppHost.login().getSharedPreferences("impskey", 0).edit()
                .putString("IsAtmBlockingActive", "0").remove("IsLocatorActive").remove("IsComplaintActive").commit();
        // Built directly rather than through follow, so anything it starts is not chained.
        Activity home = Robolectric.buildActivity(HomePageGridActivity.class).setup().get();
        assertEquals("000", shown(home, R.id.atmblocking, R.id.lay_locator, R.id.complaints));
    }

    /** Back asks; yes logs out with no new login at the bank, and the next start asks for the mPIN. */
    @Test
    public void quitLogsOut() throws Exception {
        Activity home = AppHost.login();
        int logged = AppHost.bank().device(AppHost.DEVICE).customer.getAsJsonArray("recent").size();
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("Pasbk_AllacountsActivity", AppHost.follow(AppHost.next(home)).getClass().getSimpleName());
        assertEquals(false, home.getSharedPreferences("notification", 0).getBoolean("logined", true));
        // Gives any background request from logging out time to reach the bank before the count is
        // read again.
        Thread.sleep(300);
        assertEquals(logged, AppHost.bank().device(AppHost.DEVICE).customer.getAsJsonArray("recent").size());
        // A fresh launch now stops at the mPIN screen instead of opening Home.
        assertEquals("Reg_mPinActivity", AppHost.launch().getClass().getSimpleName());
    }
}
