package com.talreria.mybank.bankpassbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import bankstub.BankServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host: runs the bank stand-in and the app in Robolectric the way a phone would. The
 * README's start command runs {@link #start()}; tests use the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static BankServer bank;

    /** The bank stand-in on the port R.string.ip names, once per JVM. */
    public static synchronized BankServer bank() throws java.io.IOException {
        if (bank == null) {
            bank = BankServer.start(android.net.Uri.parse(
                    RuntimeEnvironment.getApplication().getString(R.string.ip)).getPort());
        }
        return bank;
    }

    /** The phone's ANDROID_ID (sent as macID), unless a test gave it another. */
    public static final String DEVICE = "phone-1";

    /** Launches the launcher activity and follows what it starts; returns where the app waits. */
    public static Activity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        try { // each test is a new install with its own data folder, which FileProvider's kept roots would miss
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        }
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the intent's activity as Android would and follows each activity it starts in turn. */
    public static Activity follow(Intent intent) {
        Activity current = null;
        while (intent != null) {
            try {
                Class<? extends Activity> cls =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
            if (asked != null) { // the user allows what the app asks for
                shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                idle();
            }
            intent = next(current);
            while (intent != null && intent.getComponent() == null) { // the permission request itself
                intent = next(current);
            }
        }
        return current;
    }

    /** The next activity that this one started, if any. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets every background task (AsyncTask) and what it posts back finish. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> {
            boolean quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            idle();
            return quiet && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        });
    }

    /** Lets background work (AsyncTask, HTTP) finish: idles the main thread until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    /** The customer that {@link #login()} registers, and the mPIN it changes the first one to. */
    public static final String MOBILE = "9847012345";
    public static final String NEW_PIN = "2468";

    /**
     * Registers the first customer through the registration screen, logs in with the mPIN sent by
     * SMS, changes it, logs in again and accepts the licence: returns Home as it opens.
     */
    public static Activity login() throws java.io.IOException {
        return login("101001000012345", MOBILE, "5/3/1990");
    }

    /** The same for the customer with this account, mobile and date of birth. */
    public static Activity login(String accountNo, String mobile, String dob) throws java.io.IOException {
        BankServer bank = bank();
        Activity options = launch();
        options.findViewById(R.id.btn_existingcustomer).performClick();
        Activity registration = follow(next(options));
        fill(registration, R.id.txtCountryCode, "+91", R.id.edit_accno, accountNo,
                R.id.edit_mobileNo, mobile, R.id.edit_dob, dob);
        registration.findViewById(R.id.btn_submit).performClick();
        ok();
        String smsPin = bank.lastCode(mobile);
        Activity change = follow(enterPin(follow(next(registration)), smsPin));
        fill(change, R.id.edit_oldpin, smsPin, R.id.edit_newpin, NEW_PIN, R.id.edit_confirmpin, NEW_PIN);
        change.findViewById(R.id.btn_submit).performClick();
        Activity eula = follow(enterPin(follow(started(change)), NEW_PIN));
        eula.findViewById(R.id.btn_accept).performClick();
        return follow(next(eula));
    }

    /** {@link #login()} while the bank's login reply carries these flags (name, value...); the bank's own come back after. */
    public static Activity loginWith(String... flagsAndValues) throws java.io.IOException {
        com.google.gson.JsonObject flags = bank().flags(), kept = flags.deepCopy();
        for (int i = 0; i < flagsAndValues.length; i += 2) {
            flags.addProperty(flagsAndValues[i], flagsAndValues[i + 1]);
        }
        try {
            return login();
        } finally {
            for (int i = 0; i < flagsAndValues.length; i += 2) {
                flags.remove(flagsAndValues[i]);
                if (kept.has(flagsAndValues[i])) {
                    flags.add(flagsAndValues[i], kept.get(flagsAndValues[i]));
                }
            }
        }
    }

    /** Types the digits on the mPIN keypad and returns the screen the login starts. */
    public static Intent enterPin(Activity pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            pinScreen.findViewById(pinScreen.getResources().getIdentifier("button" + digit, "id",
                    pinScreen.getPackageName())).performClick();
        }
        return started(pinScreen);
    }

    /** Waits until the activity's background work starts another activity, and returns its intent. */
    public static Intent started(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    /** Waits for an alert dialog (not a progress dialog) and presses its positive button. */
    public static void ok() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types texts into fields: id, text, id, text... */
    public static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** What the user sees: the activity, its visible texts, fields and buttons by id, a dialog, the last toast. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("screen: " + activity.getClass().getName() + "\n");
        describe(activity.findViewById(android.R.id.content), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            out.append("  ").append(view.getClass().getSimpleName()).append(' ').append(id).append(": \"")
                    .append(text.getText()).append('"');
            if (view instanceof EditText && text.getHint() != null) {
                out.append(" (").append(text.getHint()).append(')');
            }
            out.append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** The start: the bank stand-in, then the app from its launcher to the screen where it waits. */
    @Test
    public void start() throws Exception {
        bank();
        System.out.print(screen(launch()));
    }
}
