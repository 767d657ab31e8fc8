package com.norriria.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norriria.DB.DatabaseHelper;
import com.norriria.settings.Setng_ChangemPinActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import bankstub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class Reg_mPinActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** J4, J5, J7: the first login changes the PIN sent by SMS and shows the licence once; then Home opens. */
    @Test
    public void firstLoginChangesPinAcceptsLicenceAndOpensHome() throws Exception {
        Activity home = AppHost.login();
        assertEquals(HomePageGridActivity.class, home.getClass());
        BankServer.Device device = AppHost.bank().device(AppHost.DEVICE);
        assertTrue(device.pinChanged);
        assertEquals(AppHost.NEW_PIN, device.pin);
        assertTrue(app.getSharedPreferences("notification", 0).getBoolean("logined", false));
        assertEquals(AppHost.NEW_PIN, new DatabaseHelper(app).decode( // the session PIN is kept encrypted
                app.getSharedPreferences("mPin", 0).getString("mPin", null)));
        assertEquals(HomePageGridActivity.class.getName(),
                AppHost.enterPin(AppHost.launch(), AppHost.NEW_PIN).getComponent().getClassName());
    }

    /** A wrong PIN gets the code's message; the third one locks the device, even for the right PIN. */
    @Test
    public void wrongPinsLockTheDevice() throws Exception {
        AppHost.login();
        Activity pin = AppHost.launch();
        for (int i = 1; i <= 3; i++) {
            assertEquals(app.getString(i < 3 ? R.string.sorry_your_pin_is_invalid
                    : R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts), toastAfter(pin, "0000"));
        }
        assertEquals(app.getString(R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts),
                toastAfter(pin, AppHost.NEW_PIN));
        assertTrue(AppHost.bank().device(AppHost.DEVICE).locked);
    }

    /** Offline, the PIN is checked against the stored one, and Home opens with a fresh active time. */
    @Test
    public void offlineLoginChecksStoredPin() throws Exception {
        AppHost.login();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.getSharedPreferences("activeTime", 0).edit().putString("activeTime", "2020-01-01 00:00:00").apply();
        Activity home = AppHost.follow(AppHost.enterPin(AppHost.launch(), AppHost.NEW_PIN));
        assertEquals(HomePageGridActivity.class, home.getClass());
        touch(home);
        assertNull(AppHost.next(home)); // not logged out by the first touch

        Activity pin = AppHost.launch();
        assertEquals(app.getString(R.string.you_entered_invalid_pin_please_check_your_connection_settings_and_try_again),
                toastAfter(pin, "1111"));
        assertTrue(pin.isFinishing());
    }

    /** With fingerprint login on, a recognised finger logs in with the stored PIN. */
    @Test
    public void fingerprintLogsIn() throws Exception {
        AppHost.login();
        app.getSharedPreferences("Bio", 0).edit().putString("showFingerPrint", "3").apply();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity pin = AppHost.launch();
        sensor.authenticationSucceeds();
        assertEquals(HomePageGridActivity.class.getName(), AppHost.started(pin).getComponent().getClassName());
    }

    /** J6: the bank sends a new mPIN for the registered mobile; it must be changed at the next login. */
    @Test
    public void forgotPinSendsNewPin() throws Exception {
        AppHost.login();
        Activity pin = AppHost.launch();
        pin.findViewById(R.id.forgot_pin).performClick();
        Activity forgot = AppHost.follow(AppHost.next(pin));
        forgot.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.enter_mobile_number), ShadowToast.getTextOfLatestToast());
        AppHost.fill(forgot, R.id.edit_mobileNo, AppHost.MOBILE);
        forgot.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor(forgot::isFinishing);
        assertEquals(app.getString(R.string.mpin_sent_succesfull), ShadowToast.getTextOfLatestToast());
        String sent = AppHost.bank().lastCode(AppHost.MOBILE);
        assertEquals(Setng_ChangemPinActivity.class.getName(),
                AppHost.enterPin(AppHost.launch(), sent).getComponent().getClassName());
    }

    /** J9: after five idle minutes a touch goes back to the launcher with the time-out message. */
    @Test
    public void idleTimeoutLogsOut() throws Exception {
        Activity home = AppHost.login();
        String sixMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 360000));
        app.getSharedPreferences("activeTime", 0).edit().putString("activeTime", sixMinutesAgo).apply();
        touch(home);
        assertEquals(Reg_SplashActivity.class.getName(), AppHost.next(home).getComponent().getClassName());
        assertEquals(app.getString(R.string.your_session_has_timed_out_please_login_again_to_continue),
                ShadowToast.getTextOfLatestToast());
    }

    private static void touch(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Types a PIN that starts no screen and returns the toast it gets. */
    private static String toastAfter(Activity pin, String digits) {
        ShadowToast.reset();
        for (char digit : digits.toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("button" + digit, "id", pin.getPackageName())).performClick();
        }
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
