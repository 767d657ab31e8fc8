// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a service that is handed push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Messages arrive through onMessageReceived, never through binding. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the device's messaging token is issued or changes. */
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
