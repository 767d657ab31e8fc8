/*
 * Shows the splash layout, asks for the permission list at most once per flag setting, and then
 * moves on with goNext whatever the answers. goNext runs either directly from onCreate or from the
 * permission result, never both, and finishes the splash. The registration check is the only thing
 * that decides the next screen.
 */
package com.norriria.registration;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Global_variables;
import com.talreria.mybank.bankpassbook.R;

/**
 * Launcher and re-login entry: a registered device (a tbl_Enckey row) goes to the mPIN login,
 * any other to the registration choice. On the first start, and the first start after each
 * registration, it first asks for the runtime permissions the other screens use.
 */
public class Reg_SplashActivity extends BaseActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;

    // Calls (About/Contact) and phone state (bill payment's line number) are only checked
    // elsewhere, never asked for; the others are asked again where they are used.
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_splash);

        // Unset on a fresh install and set again by registration (Home clears it after): ask then.
        SharedPreferences extras = getSharedPreferences(Global_variables.EXTRAS, Context.MODE_PRIVATE);
        // The default of true makes a missing key, as on a fresh install, count as the first time.
        // The flag is cleared before the request, so a later onCreate goes straight on.
        if (extras.getBoolean(Global_variables.PERMISSION_FIRST_TIME, true)) {
            extras.edit().putBoolean(Global_variables.PERMISSION_FIRST_TIME, false).apply();
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else {
            goNext();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grants are ignored and requestCode is not checked: a refusal never blocks the way
        // on.
        goNext();
    }

    /** Registered devices log in with the mPIN; others choose how to register. */
    private void goNext() {
        // Any non-null result of getKey2 counts as registered; null sends the user to the
        // registration choice.
        boolean registered = new DatabaseHelper(this).getKey2() != null;
        startActivity(new Intent(this, registered ? Reg_mPinActivity.class : Reg_OptionsActivity.class));
        // Finishing keeps the splash out of the back stack behind the next screen.
        finish();
    }
}
