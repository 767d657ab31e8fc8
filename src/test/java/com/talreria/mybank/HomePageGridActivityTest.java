package com.talreria.mybank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norriria.ATMBlocking.ATMBlockActivity;
import com.norriria.about.About_home;
import com.norriria.bankpassbook.RecentActivity;
import com.norriria.complaints.ComplaintHomeActivity;
import com.norriria.contactus.Contact_home;
import com.norriria.locator.LocatorTabbedActivity;
import com.norriria.news.news_headingsActivity;
import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.norriria.passbook.Pasbk_trnscnFromToActivity;
import com.norriria.recharge.RechargeActivity;
import com.norriria.registration.Reg_mPinActivity;
import com.norriria.settings.Setngs_HomeActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomePageGridActivityTest {

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The login flags show ("1") or hide ("0") Home's parts, and each button opens its screen. */
    @Test
    public void showsPartsByFlagsAndOpensTheirScreens() throws Exception {
        Activity home = AppHost.login();
        assertEquals(HomePageGridActivity.class, home.getClass());
        assertEquals("Anita Rao", ((android.widget.TextView) home.findViewById(R.id.txtname)).getText().toString());
        // IsAtmBlockingActive, IsLocatorActive, IsFeedbackActive, IsPCAActive "1"; IsCopaisaActive, IsNRIAccOpen 0
        assertEquals("true true true true false false", shown(home, R.id.atmblocking) + " " + shown(home, R.id.lay_locator)
                + " " + shown(home, R.id.complaints) + " " + shown(home, R.id.button_PCA_monthly_statement)
                + " " + shown(home, R.id.ll_coopaisa) + " " + shown(home, R.id.button_ac_NRI));
        Object[] buttons = {R.id.button_psbk, Pasbk_AllacountsActivity.class, R.id.button_mini_stmnt, Pasbk_trnscnFromToActivity.class,
                R.id.buttonprepaid, RechargeActivity.class, R.id.atmLocatorButton, LocatorTabbedActivity.class,
                R.id.my_activity, RecentActivity.class, R.id.news, news_headingsActivity.class, R.id.settings, Setngs_HomeActivity.class,
                R.id.about, About_home.class, R.id.contact, Contact_home.class, R.id.atmblocking, ATMBlockActivity.class,
                R.id.complaints, ComplaintHomeActivity.class};
        for (int i = 0; i < buttons.length; i += 2) {
            home.findViewById((Integer) buttons[i]).performClick();
            assertEquals(((Class<?>) buttons[i + 1]).getName(), AppHost.next(home).getComponent().getClassName());
        }
    }

    /** A flag "0" or missing hides its part. */
    @Test
    public void zeroOrMissingFlagHides() throws Exception {
        Activity home = AppHost.login();
        home.getSharedPreferences("impskey", Context.MODE_PRIVATE).edit()
                .putString("IsAtmBlockingActive", "0").remove("IsLocatorActive").remove("IsComplaintActive").commit();
        Activity again = Robolectric.buildActivity(HomePageGridActivity.class).setup().get();
        assertFalse(shown(again, R.id.atmblocking) || shown(again, R.id.lay_locator) || shown(again, R.id.complaints));
    }

    /** Back asks; yes logs out without a new login at the bank, and the next start asks for the mPIN. */
    @Test
    public void quitLogsOut() throws Exception {
        Activity home = AppHost.login();
        int logged = AppHost.bank().device(null).customer.getAsJsonArray("recent").size();
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(Pasbk_AllacountsActivity.class, AppHost.follow(AppHost.next(home)).getClass());
        assertFalse(home.getSharedPreferences("notification", 0).getBoolean("logined", true));
        Thread.sleep(300);
        assertEquals(logged, AppHost.bank().device(null).customer.getAsJsonArray("recent").size());
        assertEquals(Reg_mPinActivity.class, AppHost.launch().getClass());
    }
}
