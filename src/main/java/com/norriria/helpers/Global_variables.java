/*
 * Application object that sets the app locale and starts the SDKs the app uses. attachBaseContext
 * runs first: it creates the shared static LocaleHelper and wraps the base context in that
 * helper's locale. onConfigurationChanged reapplies the locale after system changes, and onCreate
 * initializes Stetho, Firebase and Crashlytics. The class also holds preference file and key names
 * and two in-memory values, the registered flag and the language code.
 */
package com.norriria.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class Global_variables extends MultiDexApplication {
    public static final String TAG = "Global_variables";

    public static final String LANGUAGE_SHAREDPREFERENCE = "langsharedpre";
    public static final String EULA_FIRST_TIME = "eula_fst_time";
    public static final String PERMISSION_FIRST_TIME = "permission_first_time";
    /**
     * TIME_SHAREDPREFERENCE together with TIME_KEY locate the boolean login flag that
     * NotificationDisplayActivity checks.
     */
    public static final String TIME_SHAREDPREFERENCE= "notification";
    public static final String LANGUAGE_KEY= "lang";
    public static final String ACCOUNT_NUMBER= "accno";
    public static final String ACCOUNT_SHORT_NAME= "shortName";
    public static final String EXTRAS= "extras";
    public static final String SH_FIRST_TIME= "firsttime";
    @SuppressLint("StaticFieldLeak")
    public static LocaleHelper mLocaleHelper;
    Context configurationContext;
    public static final String TIME_KEY= "logined";
   public String language="en";

    public Global_variables() {
    }

    /**
     * A plain field on the application object, so it starts false in each new process and is not
     * saved anywhere.
     */
    private boolean isRegistered = false;

    public Boolean getPc() {
        return isRegistered;
    }

    public void setPc(boolean val) {
        isRegistered = val;
    }


    public String getLanguage() {
        return language;
    }

    public void setLanguage(String val) {
        language = val;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the locale through the helper after each system configuration change.
        mLocaleHelper.setLocale(this);
        Log.d(TAG,"onConfigurationChanged: "+newConfig.locale.getLanguage());
    }

    /**
     * Builds a Locale from language and makes it the default. From Android N, a configuration
     * context with that locale is kept in configurationContext; older versions update the shared
     * Resources in place.
     */
    private void setLocale() {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            configurationContext = createConfigurationContext(configuration);

        }else {
            configuration.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLayoutDirection(locale);
            }
            resources.updateConfiguration(configuration,resources.getDisplayMetrics());

        }

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        mLocaleHelper = new LocaleHelper(newBase);
        // The helper must be made before super so that the base context is already wrapped with
        // its locale.
        super.attachBaseContext(mLocaleHelper.setLocale(newBase));
        Log.d(TAG,"attachBaseContext");
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Utility.bypassHiddenApiRestrictions();
        Stetho.initializeWithDefaults(this);
        FirebaseApp.initializeApp(this);
        Fabric.with(this, new Crashlytics());
    }

}
