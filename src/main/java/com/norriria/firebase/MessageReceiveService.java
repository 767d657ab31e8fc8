/*
 * Receives push messages, stores most of them in the local notification table, and shows each one
 * as a system notification. onMessageReceived acts only on messages that carry a data payload and
 * reads their title, message and type. Unless the title is the security notice, it fills the
 * stored fields by type, deletes the old PCA row when the type is 2, and inserts a row through
 * DatabaseHelper. It then passes the title and message to receiveNotification, which builds a
 * notification that opens NotificationDisplayActivity.
 */
package com.norriria.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageReceiveService extends FirebaseMessagingService {

    private static final String TAG = "MessageReceive : ";
    private DatabaseHelper databaseHelper;

    /**
     * Called if the FCM registration token is updated.
     * This is also called when the FCM registration token is initially generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e(TAG, "Refreshed token: " + token);
    }

    /**
     * Called when message is received.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Any field a branch does not fill stays an empty string in the stored row; a type 2
        // message, for example, is stored with an empty sender, caption, reference and amount.
        String title = "";
        String message = "";
        String sendermid ="";
        String refcaption ="";
        String referencenos ="";
        String amount ="";
// data notification type
        String notificationType = "";
        // A new helper is made for each message, so the field holds only the one from the latest
        // call.
        databaseHelper = new DatabaseHelper(getApplicationContext());

        Log.d(TAG, "From: " + remoteMessage.getFrom() + " -- Data size :" + remoteMessage.getData().size());

        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            notificationType = remoteMessage.getData().get("notificationType");

            // security notifications are only shown, not stored
            if (!title.equals("MyBank Security Notification")) {
                if ("2".equals(notificationType))
                {
                    // The saved PCA account number picks which entry of the result array becomes
                    // the message.
                    SharedPreferences pcaPrefs = getApplicationContext().getSharedPreferences("PCADetails", 0);
                    String  PCAAccNo = pcaPrefs.getString("PCAAccNo", "");
                    title = remoteMessage.getData().get("title");
                    message = remoteMessage.getData().get("message");
                    try {
                        // result is parsed as a JSON array of objects, and the first object whose
                        // CreditAccountNo equals the saved number supplies its
                        // NotificationTemplate. With entries for accounts A and B and B saved, the
                        // message becomes B's template. If nothing matches, or if parsing or a key
                        // lookup throws, the payload message is kept.
                        String result= remoteMessage.getData().get("result");
                        JSONArray Jarrresult = new JSONArray(result);
                        for (int i =0; i<Jarrresult.length(); i++){
                            JSONObject Jobjresult  = Jarrresult.getJSONObject(i);
                            final String CreditAccountNo = Jobjresult.getString("CreditAccountNo");
                            if (CreditAccountNo.equals(PCAAccNo)){
                                message = Jobjresult.getString("NotificationTemplate");
                                break;
                            }
                        }
                    } catch (Exception Ex)
                    {
                        Log.e("Exception", Ex.getMessage());
                    }                }else
                {
                    // Any other type carries transaction details: the sender, reference caption,
                    // reference numbers and posted amount.
                    sendermid = remoteMessage.getData().get("sendermid");
                    refcaption = remoteMessage.getData().get("refcaption");
                    referencenos = remoteMessage.getData().get("referencenos");
                    amount = remoteMessage.getData().get("postamount");
                }

                Integer NotificationTye = 0;
                // A missing or empty type is stored as 1 and "3" is stored as 3; text that is not
                // a number makes parseInt throw before anything is stored or shown.
                if (notificationType != null && !notificationType.isEmpty()) {
                    NotificationTye = Integer.parseInt(notificationType);

                } else {
                    NotificationTye = 1;
                }
                // Only a new PCA notice replaces the old one. Deletion runs before the insert, so the
                // new row is never removed by it.
                int val = NotificationTye == 2 ? databaseHelper.deletePCANotification() : 0;
                Log.e("deletePCANotification", ""+val);
                //insert into local db for display in notification list page
                databaseHelper.insertNotification(title, message, sendermid, refcaption, referencenos, amount, NotificationTye);
            }

            // This runs for every data message, including security notices that skipped storage.
            receiveNotification(title, message);
        }
    }


    /*
    method called with filter message to generate the notifications
     */

    private void receiveNotification(String from, String messageBody){
        Intent intent = new Intent(getApplicationContext(), NotificationDisplayActivity.class);
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code 0,
        // and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "messages";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_icon)
                .setContentTitle(from)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and re-creating the "messages" channel each time
        // keeps any settings the user changed for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
//random id for the notification
        int i = new Random().nextInt(15)+65;
        // nextInt(15) gives 0 to 14, so ids run from 65 to 79; a new notification whose id is
        // already showing replaces that one.
        notificationManager.notify(i, notificationBuilder.build());

    }

}
