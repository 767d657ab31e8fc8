// Stand-in for Firebase's FirebaseApp: there is no Firebase project here, so starting it only logs.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    public static void initializeApp(Context context) {
        // Returns nothing and reads no configuration, while Firebase's initializeApp returns the
        // FirebaseApp, or null when no options are found.
        Log.i("FirebaseApp", "started for " + context.getPackageName());
    }
}
