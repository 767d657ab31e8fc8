/*
 * Drives the short registration path. The account screen must have all four characters before it
 * moves on. The mobile screen then sends the country code and number to the bank server. After the
 * confirmation dialog the app opens the mPIN screen and keeps the customer's record locally.
 */
package com.norriria.registration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Reg_mobNoActivityTest {

    /** J2: four characters of an account number and the mobile register the device. */
    @Test
    public void registersWithFourCharactersAndMobile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppHost.bank();
        Activity accountPart = AppHost.follow(new Intent(app, Reg_AccntNoActivity.class));
        AppHost.fill(accountPart, R.id.edit_mPinReceivedpin, "2", R.id.edit_digit2, "3");
        accountPart.findViewById(R.id.btn_submit).performClick();
        // With two of the four fields filled, submit shows only a toast and starts nothing, so the
        // same activity is filled again below.
        assertEquals(app.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast());

        AppHost.fill(accountPart, R.id.edit_mPinReceivedpin, "2", R.id.edit_digit2, "3", R.id.edit_digit3, "4", R.id.edit_digit4, "5");
        accountPart.findViewById(R.id.btn_submit).performClick();
        Activity mobile = AppHost.follow(AppHost.next(accountPart));
        AppHost.fill(mobile, R.id.txtCountryCode, "+91", R.id.txtmobileNo, AppHost.MOBILE);
        mobile.findViewById(R.id.btn_submit).performClick();
        AppHost.ok();
        assertEquals(Reg_mPinActivity.class.getName(), AppHost.next(mobile).getComponent().getClassName());
        // The record is found under a full account number that was never typed, so it was stored
        // from the bank's reply.
        assertEquals("Anita Rao", new DatabaseHelper(app).getKey("101002000067890").get("name"));
    }
}
