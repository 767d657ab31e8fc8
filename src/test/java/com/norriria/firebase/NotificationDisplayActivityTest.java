/*
 * Checks the notification list that is reached from the bill-due alert shown at login. A payment
 * request pushed to the messaging service and the due bill both appear in it, the pushed one
 * first. The test then logs out from home and checks that the list screen, opened fresh, starts
 * the registration splash instead.
 */
package com.norriria.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.norriria.registration.Reg_SplashActivity;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationDisplayActivityTest {

    /**
     * Builds and binds a fresh view holder of view type 0 for position i instead of reading
     * laid-out children, so any row can be read without the list being measured. It returns the
     * row's title and message joined by a colon.
     */
    private static String row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, i);
        return ((TextView) holder.itemView.findViewById(R.id.frmdesgntv)).getText() + ": "
                + ((TextView) holder.itemView.findViewById(R.id.messagedesgntv)).getText();
    }

    /** A pushed message and the PCA bill due from login are listed, newest first; logged out, the launcher opens. */
    @Test
    public void listsPushedMessageAndBillDue() throws Exception {
        Activity home = AppHost.login();
        // The login alert is found as the shown dialog that holds the PCA content view; get fails
        // the test if no such dialog was shown.
        Dialog alert = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.content_textPCA) != null).findFirst().get();
        // The service is created and handed a message whose data map carries the fields of a
        // payment request, the way a push would arrive.
        Robolectric.buildService(MessageReceiveService.class).create().get().onMessageReceived(new RemoteMessage("bank",
                Map.of("title", "Payment request", "message", "Shop 12 asks you to pay Rs.150.00", "notificationType", "1",
                        "sendermid", "2001", "refcaption", "Bill no", "referencenos", "B-77", "postamount", "150.00")));

        alert.findViewById(R.id.see_notification_button).performClick();
        RecyclerView list = AppHost.follow(AppHost.next(home)).findViewById(R.id.dueslistrecyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Payment request: Shop 12 asks you to pay Rs.150.00", row(list, 0));
        assertTrue(row(list, 1).startsWith("Personal Credit Account bill due: Dear Customer, your Personal Credit Account due is Rs.2300.00 ."));

        home.onBackPressed();
        // Back on home asks for confirmation; yes on that latest dialog logs the user out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Activity loggedOut = Robolectric.buildActivity(NotificationDisplayActivity.class).setup().get();
        assertEquals(Reg_SplashActivity.class.getName(), AppHost.next(loggedOut).getComponent().getClassName());
    }
}
