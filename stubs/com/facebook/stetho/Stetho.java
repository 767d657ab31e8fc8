// Stand-in for Stetho, a debug bridge to Chrome developer tools: there is no bridge here, so it does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {

    public static void initializeWithDefaults(Context context) {
    }
}
