/*
 * Walks the settings screen opened from Home. Choosing the regional language stores "ml" and
 * relabels Home. Ticking fingerprint login writes a "Bio" preference that Home rewrites when it
 * next opens. The change-mPIN screen refuses empty fields, then sends the new mPIN to the bank and
 * returns to the mPIN login.
 */
package com.norriria.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.RadioButton;

import com.norriria.helpers.SharedPreferenceManager;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Setngs_HomeActivityTest {

    private static Activity settings(Activity home) {
        home.findViewById(R.id.settings).performClick();
        return AppHost.follow(AppHost.next(home));
    }

    /**
     * The regional language gives Home the PCA statement's regional name; fingerprint login is turned
     * on; the mPIN is changed at the bank (empty fields are refused) and the mPIN login follows.
     */
    @Test
    public void languageFingerprintAndMpin() throws Exception {
        Activity settings = settings(AppHost.login());
        ((RadioButton) settings.findViewById(R.id.rb_regional)).setChecked(true);
        assertEquals("ml", SharedPreferenceManager.getInstance(settings).getLanguage());
        // Checking the radio button alone starts a new Home, taken here as settings' next
        // activity.
        Activity home = AppHost.follow(AppHost.next(settings));
        assertEquals("വ്യക്തിഗത വായ്പ അക്കൗണ്ട്", ((Button) home.findViewById(R.id.button_PCA_monthly_statement)).getText().toString());

        settings = settings(home);
        settings.findViewById(R.id.chk_fingerprint).performClick();
        assertEquals("1", settings.getSharedPreferences("Bio", 0).getString("showFingerPrint", ""));
        AppHost.follow(new android.content.Intent(settings, HomePageGridActivity.class));
        // Home reads the same preference on opening and rewrites it, here from "1" to "3".
        assertEquals("3", settings.getSharedPreferences("Bio", 0).getString("showFingerPrint", ""));

        settings.findViewById(R.id.btn_change_mpin).performClick();
        Activity change = AppHost.follow(AppHost.next(settings));
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals(change.getString(R.string.mpin_should_not_empty), ShadowToast.getTextOfLatestToast());
        // The old mPIN is NEW_PIN because login already replaced the texted mPIN with it.
        AppHost.fill(change, R.id.edit_oldpin, AppHost.NEW_PIN, R.id.edit_newpin, "1357", R.id.edit_confirmpin, "1357");
        change.findViewById(R.id.btn_submit).performClick();
        assertEquals("com.norriria.registration.Reg_mPinActivity", AppHost.started(change).getComponent().getClassName());
        // The bank's device record shows the change reached the server, not only the phone.
        assertEquals("1357", AppHost.bank().device(AppHost.DEVICE).pin);
    }
}
