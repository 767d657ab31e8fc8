/*
 * Checks where launching the app lands. With no stored key row it stops at the registration
 * options once the permissions are granted; once a key row exists it goes to the mPIN screen.
 */
package com.norriria.registration;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;


import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Reg_SplashActivityTest {

    /** A fresh install starts at the launcher, asks for the permissions and waits at the registration choice; a registered one at the mPIN. */
    @Test
    public void launcherRoutesByRegistration() {
        Activity fresh = AppHost.launch();
        assertEquals(Reg_OptionsActivity.class, fresh.getClass());
        // the first start asks for the permissions (the host allows them)
        assertEquals(PackageManager.PERMISSION_GRANTED, fresh.checkSelfPermission(Manifest.permission.READ_PHONE_STATE));

        // Inserting a key row straight into the local database is enough to count the install as
        // registered.
        new DatabaseHelper(RuntimeEnvironment.getApplication())
                .insertkey("device", "key", "1001", "9847012345", "Anita Rao", "1", "101001000012345", "Savings");
        assertEquals(Reg_mPinActivity.class, AppHost.launch().getClass());
    }
}
