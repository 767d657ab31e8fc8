package com.talreria.mybank.bankpassbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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

    /** Launches the launcher activity and follows what it starts; returns where the app waits. */
    public static Activity launch() {
        android.content.Context app = RuntimeEnvironment.getApplication();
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
