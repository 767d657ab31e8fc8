/*
 * Presets the language radio group and the fingerprint box from saved values, and only then
 * attaches the listeners. A language change saves the code, applies it to the application context
 * and restarts the matching home screen in a cleared task. The box writes "1" or "0" to
 * Bio/showFingerPrint. The button opens Change mPIN. While HelperFunctions.LogOut() reports 1,
 * touches are dropped before reaching any of these controls.
 */
package com.norriria.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.LocaleHelper;
import com.norriria.helpers.SharedPreferenceManager;
import com.norriria.registration.Reg_HomePageNewCustomerActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

/**
 * Settings (Home's settings button, the new customer's settings button): the app language, fingerprint
 * login and the mPIN. A new language is saved and applied, and the user's home screen is started
 * again so that it reads it; fingerprint login is turned on with Bio/showFingerPrint "1", which Home
 * turns into the "3" the mPIN screen looks for.
 */
public class Setngs_HomeActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /** The regional language offered besides English. */
    public static final String REGIONAL_LANGUAGE = "ml";

    RadioGroup rgLanguage;
    CheckBox chkFingerprint;
    Button btnChangemPin;
    HelperFunctions helpersfn;
    SharedPreferenceManager sharedPreferenceManager;
    SharedPreferences sh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        helpersfn = new HelperFunctions(this);
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        sh = getSharedPreferences("Bio", MODE_PRIVATE);

        rgLanguage = (RadioGroup) findViewById(R.id.rg_language);
        chkFingerprint = (CheckBox) findViewById(R.id.chk_fingerprint);
        btnChangemPin = (Button) findViewById(R.id.btn_change_mpin);

        // The current choices are shown before the listeners are set, so showing them changes nothing.
        rgLanguage.check(REGIONAL_LANGUAGE.equals(sharedPreferenceManager.getLanguage()) ? R.id.rb_regional : R.id.rb_english);
        String showFingerPrint = sh.getString("showFingerPrint", "0").trim();
        // "3" also counts as on, so the box stays checked after Home has converted "1". Any other
        // value, including the default "0" for a missing key, shows it unchecked.
        chkFingerprint.setChecked(showFingerPrint.equals("1") || showFingerPrint.equals("3"));

        rgLanguage.setOnCheckedChangeListener(this);
        chkFingerprint.setOnCheckedChangeListener(this);
        btnChangemPin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_mpin) {
            Intent changePin = new Intent(this, Setng_ChangemPinActivity.class);
            startActivity(changePin);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rb_regional stores "en".
        sharedPreferenceManager.setLanguage(checkedId == R.id.rb_regional ? REGIONAL_LANGUAGE : "en");
        new LocaleHelper(this).setLocale(getApplicationContext());

        // The home screens read the language when they are made.
        boolean isCustomer = getSharedPreferences("IsCustomer", Context.MODE_PRIVATE).getBoolean("isCustomer", false);
        Intent home = new Intent(this, isCustomer ? HomePageGridActivity.class : Reg_HomePageNewCustomerActivity.class);
        // CLEAR_TASK drops every screen in the task, so the restarted home is the only one left
        // and reads the new language when it is created.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking writes "0", which also replaces a "3" set by Home and so turns fingerprint
        // login off.
        sh.edit().putString("showFingerPrint", isChecked ? "1" : "0").apply();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While LogOut() returns 1 every touch is swallowed, so the screen ignores input.
        if (helpersfn.LogOut() == 1) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
