package com.norriria.helpers;

import com.crashlytics.android.Crashlytics;

public class ErrorReporting {

    /**
     * Report to the registered service that an error occurred
     *
     * @param e          - the error object
     * @param parameters - current activity, user id and optionally the response
     */
    public static void reportError(Exception e, String... parameters) {
        Crashlytics.setString("Activity", parameters[0]);
        // The exception message is stored as its name, and may be null.
        Crashlytics.setString("Exception Name", e.getMessage());
        Crashlytics.setUserIdentifier(parameters[1]); //user id
        if (parameters.length > 2)
            Crashlytics.setString("Response", parameters[2]);

        Crashlytics.logException(e);
    }
}
