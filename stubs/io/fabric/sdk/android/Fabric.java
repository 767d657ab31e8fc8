// Stand-in for Fabric, which starts SDK kits such as Crashlytics: the stand-in kits need no start, so it only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
        // Returns nothing, while the real Fabric.with returns the Fabric instance.
        Log.i("Fabric", kits.length + " kit(s) started for " + context.getPackageName());
    }
}
