/*
 * Exercises the IMPS screens the app shows when the bank's login flags set IMPS_key to "2". The
 * tests cover sender registration with an OTP, adding and listing a beneficiary, a transfer within
 * the amount limits, and deleting a beneficiary. The helpers chain screens as a user would. tabs
 * logs in and registers the sender, addScreen and add put a beneficiary on the list, and pay opens
 * the transfer for the first one.
 */
package com.norriria.sarvatra;

import static com.talreria.mybank.bankpassbook.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talreria.mybank.bankpassbook.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The sarvatra screens (the bank's IMPS_key "2") against the bank stand-in, each test on a device
 * of its own (the stand-in keeps the IMPS state per device). MaximusTest uses the public helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class SarvatraTest {

    /** Logs in on the device with the bank's IMPS_key set to key; Home as it opens. */
    public static Activity home(String device, String key) throws Exception {
        // launch keeps an ANDROID_ID that is already set, so login registers this id at the bank
        // rather than DEVICE.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        impsKey(key);
        return login();
    }

    public static void impsKey(String key) throws Exception {
        // Changes the bank server's own flag object, so the value holds for every later login in
        // the JVM until changed again.
        bank().flags().addProperty("IMPS_key", key);
    }

    /**
     * Puts "1" back after each test, so later logins on the shared bank no longer get the "2" a
     * test set.
     */
    @After
    public void seedKey() throws Exception {
        impsKey("1");
    }

    /** Waits until the toast (a string resource or a text) has shown, then forgets the toasts. */
    public static void toast(Object want) {
        // An Integer is taken as a string resource id and anything else as the text itself, e.g.
        // toast(R.string.successfully_deleted) waits for that resource's text.
        String text = want instanceof Integer ? RuntimeEnvironment.getApplication().getString((Integer) want) : (String) want;
        waitFor(() -> ShadowToast.showedToast(text));
        // Resetting keeps an earlier toast with the same text from satisfying the next wait.
        ShadowToast.reset();
    }

    /** The savings account of the device's customer, as the bank keeps it. */
    public static JsonObject savings(String device) throws Exception {
        // Reads the bank's live record each call, so it shows the balance after the latest
        // transfer; the first entry of "accounts" is taken as savings.
        return bank().device(device).customer.getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Registers the sender through the registration and OTP screens; the tabs it opens. */
    static Activity register(Activity reg) throws Exception {
        fill(reg, R.id.txtFname, "Anita", R.id.txtLname, "Rao", R.id.txtDOB, "05/03/1990",
                R.id.txtEmail, "anita@example.com", R.id.txtpincode, "682001", R.id.txtMobileNo, MOBILE);
        click(reg, R.id.btn_srsubmit);
        // The OTP screen starts from background work after the bank replies, so started polls for
        // it.
        Activity otp = follow(started(reg));
        // The OTP is the latest code the bank sent to MOBILE.
        fill(otp, R.id.txtOTP, bank().lastCode(MOBILE));
        click(otp, R.id.btn_otpSubmit);
        return follow(started(otp));
    }

    static Activity tabs(String device) throws Exception {
        Activity home = home(device, "2");
        click(home, R.id.button_imdt);
        return register(follow(started(home)));
    }

    /** Adds a beneficiary on the add screen; the tabs it opens again, list loaded. */
    static Activity add(Activity add, String ifsc, String acno) {
        fill(add, R.id.txtrcvrmobno, "9847000001", R.id.txtrcvrifsc, ifsc, R.id.txtrcvrname, "Ravi Menon", R.id.txtrcvracno, acno);
        click(add, R.id.btn_ifsubmit);
        toast("Beneficiary added successfully");
        Activity tabs = follow(started(add));
        // The list loads from the bank in the background, so this waits until at least one row is
        // there.
        waitFor(() -> ((ListView) tabs.findViewById(R.id.listvwBeneficry)).getCount() > 0);
        return tabs;
    }

    static Activity addScreen(Activity tabs) {
        click(tabs, R.id.btn_add_by_ifsc);
        return follow(next(tabs));
    }

    /** Taps the first beneficiary: the transfer screen. */
    static Activity pay(Activity tabs) {
        ((ListView) tabs.findViewById(R.id.listvwBeneficry)).performItemClick(null, 0, 0);
        return follow(next(tabs));
    }

    @Test
    public void senderRegistersWithOtp() throws Exception {
        Activity home = home("sv-reg", "2");
        click(home, R.id.button_imdt);
        Activity reg = follow(started(home));
        assertEquals(IMPSNEWSndrRegtnActivity.class, reg.getClass());
        click(reg, R.id.btn_srsubmit);
        toast(R.string.please_enter_all_the_required_fields);
        assertEquals(IMPSNEWActivity.class, register(reg).getClass());
        toast(R.string.sender_registration_succesfully_completed);
        // This second tap skips the registration form and starts the tabs directly.
        click(home, R.id.button_imdt); // the bank knows the sender now
        assertEquals(IMPSNEWActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void addsBeneficiaryByIfscAndListsIt() throws Exception {
        Activity tabs = tabs("sv-add");
        toast(R.string.sorry_no_beneficiaries);
        Activity add = addScreen(tabs);
        click(add, R.id.btn_ifsubmit);
        toast(R.string.required_all_fields);
        // ABC123 is refused as an IFSC, so nothing is added and the add screen stays for the next
        // attempt.
        fill(add, R.id.txtrcvrmobno, "9847000001", R.id.txtrcvrifsc, "ABC123", R.id.txtrcvrname, "Ravi", R.id.txtrcvracno, "1");
        click(add, R.id.btn_ifsubmit);
        toast("Invalid IFSC code");
        // The lower-case IFSC is accepted just like the upper-case ones in the other tests.
        ListView list = add(add, "abcd0123456", "5550001").findViewById(R.id.listvwBeneficry);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ravi Menon", ((TextView) row.findViewById(R.id.Name)).getText().toString());
        assertEquals("5550001", ((TextView) row.findViewById(R.id.acNo)).getText().toString());
    }

    @Test
    public void transfersWithOtpWithinTheAmountLimits() throws Exception {
        Activity pay = pay(add(addScreen(tabs("sv-pay")), "ABCD0123456", "5550002"));
        double before = savings("sv-pay").get("balAmt").getAsDouble();
        // Each pair is an amount and the toast it must give: empty, 99 and 5001 are each refused
        // on the same screen.
        for (String[] amount : new String[][] {{"", "All fields are required"}, {"99", "Minimum amount should be Rs 100"},
                {"5001", "Maximum amount should be Rs 5000"}}) {
            fill(pay, R.id.txtbAmount, amount[0]);
            click(pay, R.id.btn_itrnsubmit);
            toast(amount[1]);
        }
        fill(pay, R.id.txtbAmount, "1500.50");
        click(pay, R.id.btn_itrnsubmit);
        Activity otp = follow(started(pay));
        click(otp, R.id.btn_paymntotpSubmit);
        toast(R.string.please_enter_the_otp);
        // A leading "1" makes the code one digit too long to match, so verification fails and the
        // screen stays for a retry.
        fill(otp, R.id.txtpaymntOTP, "1" + bank().lastCode(MOBILE));
        click(otp, R.id.btn_paymntotpSubmit);
        toast("OTP verification failed");
        fill(otp, R.id.txtpaymntOTP, bank().lastCode(MOBILE));
        click(otp, R.id.btn_paymntotpSubmit);
        toast(R.string.fund_successfully_transferred);
        // The balance must drop by exactly 1500.50, compared within 0.001 to allow for double
        // rounding.
        assertEquals(before - 1500.5, savings("sv-pay").get("balAmt").getAsDouble(), 0.001);
        JsonArray rows = savings("sv-pay").getAsJsonArray("transactions");
        assertTrue(rows.get(rows.size() - 1).toString().contains("IMPS to Ravi Menon 5550002"));
    }

    @Test
    public void deletesBeneficiary() throws Exception {
        Activity pay = pay(add(addScreen(tabs("sv-del")), "ABCD0123456", "5550003"));
        click(pay, R.id.btn_recdelete);
        toast(R.string.successfully_deleted);
        // Deleting returns to the tabs, whose now empty list shows the no-beneficiaries toast
        // again.
        follow(started(pay));
        toast(R.string.sorry_no_beneficiaries);
    }
}
