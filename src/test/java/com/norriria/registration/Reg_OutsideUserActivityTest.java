/*
 * Walks a non-customer through sign-up, PIN setup and upgrade against the bank stub. The sign-up
 * PIN arrives from the stub by SMS and must be changed before the new-customer home opens. The
 * upgrade, given an account number and a date of birth, turns the device's record into that
 * account holder's customer record.
 */
package com.norriria.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bankstub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class Reg_OutsideUserActivityTest {

    /** J3, J25: a non-customer signs up, logs in to the new-customer home, and upgrades to a customer. */
    @Test
    public void outsideUserSignsUpAndUpgrades() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BankServer bank = AppHost.bank();
        Activity options = AppHost.launch();
        options.findViewById(R.id.btn_newcustomer).performClick();
        Activity signUp = AppHost.follow(AppHost.next(options));
        AppHost.fill(signUp, R.id.edit_firstname, "Priya", R.id.edit_mobileNo, "9847000001");
        signUp.findViewById(R.id.btn_submit).performClick();
        // The first submit lacks the last name, so it is refused with a toast before anything is
        // sent.
        assertEquals(app.getString(R.string.enter_last_name), ShadowToast.getTextOfLatestToast());
        AppHost.fill(signUp, R.id.edit_lastname, "Nair");
        signUp.findViewById(R.id.btn_submit).performClick();
        AppHost.ok();

        // lastCode reads the PIN the stub sent to this mobile; it is typed on the PIN screen and
        // again as the old PIN.
        String smsPin = bank.lastCode("9847000001");
        Activity change = AppHost.follow(AppHost.enterPin(AppHost.follow(AppHost.next(signUp)), smsPin));
        AppHost.fill(change, R.id.edit_oldpin, smsPin, R.id.edit_newpin, "1357", R.id.edit_confirmpin, "1357");
        change.findViewById(R.id.btn_submit).performClick();
        // The new PIN 1357 then opens the new-customer home, which shows the signed-up first and
        // last names.
        Activity newCustomerHome = AppHost.follow(AppHost.enterPin(AppHost.follow(AppHost.started(change)), "1357"));
        assertEquals(Reg_HomePageNewCustomerActivity.class, newCustomerHome.getClass());
        assertEquals("Priya Nair", ((TextView) newCustomerHome.findViewById(R.id.txtname)).getText().toString().trim());

        newCustomerHome.findViewById(R.id.button_upgrade).performClick();
        Activity upgrade = AppHost.follow(AppHost.next(newCustomerHome));
        AppHost.fill(upgrade, R.id.edit_accno, "101001000054321", R.id.edit_dob, "21/11/1982");
        upgrade.findViewById(R.id.btn_submit).performClick();
        AppHost.ok();
        // The upgrade is confirmed by entering the PIN. Afterwards the stub's customer name is the
        // account holder's rather than the signed-up name, and the isCustomer flag is set.
        AppHost.enterPin(AppHost.follow(AppHost.next(upgrade)), "1357");
        assertEquals("Joseph Mathew", bank.device(AppHost.DEVICE).customer.get("name").getAsString());
        assertTrue(app.getSharedPreferences("IsCustomer", 0).getBoolean("isCustomer", false));
    }
}
