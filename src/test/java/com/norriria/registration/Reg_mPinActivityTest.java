package com.norriria.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norriria.settings.Setng_ChangemPinActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bankstub.BankServer;

@RunWith(RobolectricTestRunner.class)
public class Reg_mPinActivityTest {

    /** The first login changes the PIN sent by SMS and shows the licence once; then Home opens. */
    @Test
    public void firstLoginChangesPinAcceptsLicenceAndOpensHome() throws Exception {
        Activity home = AppHost.login();
        assertEquals(HomePageGridActivity.class, home.getClass());
        BankServer.Device device = AppHost.bank().device(null);
        assertTrue(device.pinChanged);
        assertEquals(AppHost.NEW_PIN, device.pin);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("notification", 0).getBoolean("logined", false));
        System.out.print(AppHost.screen(home));
    }
}
