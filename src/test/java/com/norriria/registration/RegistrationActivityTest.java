/*
 * Tests two registration paths against the bank server. The first goes from the options screen
 * through the registration form. A missing account number is caught at once, an unknown one is
 * refused by the bank, and a known one opens the mPIN screen and stores the customer. The second
 * records an extra device by posting the form directly, then logs in and answers Home's question
 * to switch that device off.
 */
package com.norriria.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.norriria.DB.DatabaseHelper;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import bankstub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * Shared by both tests for resource strings, preferences and the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** J1: account number, date of birth and mobile register the device; the mPIN comes by SMS. */
    @Test
    public void registersWithFullAccountNumber() throws Exception {
        BankServer bank = AppHost.bank();
        Activity options = AppHost.launch();
        options.findViewById(R.id.btn_existingcustomer).performClick();
        Activity registration = AppHost.follow(AppHost.next(options));
        AppHost.fill(registration, R.id.txtCountryCode, "+91", R.id.edit_mobileNo, AppHost.MOBILE, R.id.edit_dob, "5/3/1990");
        registration.findViewById(R.id.btn_submit).performClick();
        // This refusal needs no request, so the toast is read straight away without waiting.
        assertEquals(app.getString(R.string.enter_account_number), ShadowToast.getTextOfLatestToast());

        AppHost.fill(registration, R.id.edit_accno, "101001000099999");
        registration.findViewById(R.id.btn_submit).performClick();
        // The unknown account needs a round trip to the bank, so the toast is polled for rather
        // than read at once.
        AppHost.waitFor(() -> app.getString(R.string.sorry_you_are_not_a_registered_customer).equals(ShadowToast.getTextOfLatestToast()));

        AppHost.fill(registration, R.id.edit_accno, "101001000012345");
        registration.findViewById(R.id.btn_submit).performClick();
        AppHost.ok();
        assertEquals(Reg_mPinActivity.class.getName(), AppHost.next(registration).getComponent().getClassName());
        assertEquals("1001", new DatabaseHelper(app).getKey2().get("mid"));
        assertEquals("0", app.getSharedPreferences("mPin", 0).getString("mPin", null));
        // The text message must carry exactly the mPIN the bank holds for this device.
        assertEquals("your mPIN is " + bank.device(AppHost.DEVICE).pin, bank.lastSms(AppHost.MOBILE));
    }

    /** J8: the one-time question on Home deactivates the customer's other registered devices. */
    @Test
    public void homeDeactivatesOtherRegistrations() throws Exception {
        // The same form the registration screen sends, but with macID "old-phone", so the bank
        // records a second device for this customer before login registers DEVICE.
        List<NameValuePair> oldPhone = Arrays.<NameValuePair>asList(new BasicNameValuePair("accountno", "101001000012345"),
                new BasicNameValuePair("dob", "5/3/1990"), new BasicNameValuePair("mobileno", AppHost.MOBILE),
                new BasicNameValuePair("countryCode", "+91"), new BasicNameValuePair("macID", "old-phone"),
                new BasicNameValuePair("appKey", app.getString(R.string.appKey)));
        AppHost.bank();
        new APIRequests(app).postRequest(app.getString(R.string.ip) + "/passbook/register/", oldPhone);
        Activity home = AppHost.login();
        Dialog question = ShadowDialog.getLatestDialog();
        // The toast reports how many other devices the bank switched off.
        question.findViewById(R.id.dBtn_yes).performClick();
        AppHost.waitFor(() -> !question.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" other registration(s) deactivated"));
        assertTrue(AppHost.bank().device("old-phone").deactivated);
        assertFalse(AppHost.bank().device(AppHost.DEVICE).deactivated);
        // Answering clears "firsttime", so Home does not ask again.
        assertFalse(app.getSharedPreferences("extras", 0).getBoolean("firsttime", false));
    }
}
