/*
 * Drives the shop-payment screens end to end under Robolectric against the bank stub reached
 * through AppHost. Each test logs in, clicks through Home buttons, fills fields and confirms
 * dialogs. It then checks both the toasts or screen text and the stub's customer record: balance,
 * favourites and wallet. Replies that arrive later are awaited with the waitFor-based helpers
 * toast and waitDialog rather than asserted at once. Balances are compared as strings, so minus
 * must produce the same scale the stub reports. The totp helper recomputes the one-time code
 * independently to check the code carried in the pay QR.
 */
package com.norriria.payment;

import static com.talreria.mybank.bankpassbook.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norriria.DB.DatabaseHelper;
import com.norriria.firebase.MessageReceiveService;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopPayTest {

    /** Pay by MID (unknown MID, too much, then 250), add the shop as a favourite, list, history, pay again, remove. */
    @Test
    public void payByMidThenFavourites() throws Exception {
        Activity home = login();
        Activity mid = open(home, R.id.button_ceft);
        mid.findViewById(R.id.btn_midSubmit).performClick();
        // Asserted at once without waiting, so the empty-MID check must run before any request;
        // the unknown MID below needs toast(), which waits for the reply's message.
        assertEquals("Enter a valid MID", ShadowToast.getTextOfLatestToast());
        fill(mid, R.id.txtmid, "9999");
        mid.findViewById(R.id.btn_midSubmit).performClick();
        toast("Invalid MID");
        fill(mid, R.id.txtmid, "5001");
        mid.findViewById(R.id.btn_midSubmit).performClick();
        Activity pay = follow(started(mid));
        assertEquals("Green Leaf Stores", ((TextView) pay.findViewById(R.id.name)).getText().toString());
        // Read from the stub before paying, so the final balance can be checked as an exact debit
        // of the one accepted payment.
        String before = balance();
        // An amount far above the balance is refused, leaving the balance untouched for the check
        // after the 250 payment.
        pay(pay, "900000", "CN-42");
        toast("Insufficient Balance");
        pay(pay, "250", "CN-42");
        // waitDialog skips the progress spinner and returns the receipt dialog, whose positive
        // button is used below.
        AlertDialog done = waitDialog();
        // The whole screen text is also the assertion message, so a failure shows what the receipt
        // actually said.
        String shown = screen(pay);
        assertTrue(shown, shown.contains("Reference No : CN-42") && shown.contains("Name :Green Leaf Stores")
                && shown.contains("Amount : Rs. 250"));
        // Only the 250 payment is debited; for example a before of "1000.00" must become "750.00".
        assertEquals(minus(before, 250), balance());

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Add to Favourites
        idle();
        Activity fav = follow(next(pay));
        fill(fav, R.id.txtConNo, "CN-42");
        fav.findViewById(R.id.btn_add_beneficiary).performClick();
        toast("Favourite added");

        // Opened from Home again; the class is checked by name, and the entry must show the
        // reference saved above.
        Activity list = open(home, R.id.button_favourate);
        assertEquals("com.talreria.mybank.PaymentBenefActivity", list.getClass().getName());
        assertTrue(screen(list).contains("Customer No : CN-42"));
        list.findViewById(R.id.lay_Content).performClick();
        // Tapping the entry body opens the payment history, which must list the 250 payment to MID
        // 5001.
        Activity history = follow(started(list));
        assertTrue(screen(history).contains("Paid To : Green Leaf Stores , MID : 5001"));
        // The row's pay button opens a payment screen with the saved reference already filled in,
        // checked by its caption text.
        list.findViewById(R.id.btnpay).performClick();
        Activity again = follow(next(list));
        assertEquals("Customer No : CN-42", ((TextView) again.findViewById(R.id.txtRefID)).getText().toString());

        // A fresh list is opened for removal; confirming the dialog must leave the stub's
        // favourites array empty.
        list = open(home, R.id.button_favourate);
        list.findViewById(R.id.btnremovebenef).performClick();
        ok();
        toast("Favourite removed");
        assertEquals(0, bank().device(DEVICE).customer.getAsJsonArray("favourites").size());
    }

    /** A shop's payment request pushed to the phone: tap the notification, Pay, confirm; it is paid and removed. */
    @Test
    public void payNotifiedRequest() throws Exception {
        Activity home = login();
        // The push payload carries the sender MID, the amount 300 and a reference list whose CN-77
        // entry must end up among the favourites once paid.
        Map<String, String> data = Map.of("title", "Green Leaf Stores", "message", "Please pay Rs. 300",
                "sendermid", "5001", "refcaption", "Customer No", "postamount", "300",
                "referencenos", "[{\"MID\":\"1001\",\"ReferenceNo\":\"CN-77\"}]");
        Robolectric.setupService(MessageReceiveService.class).onMessageReceived(new RemoteMessage("shop", data));
        // Counted after the message arrives, so the payment must lower the stored notification
        // count by exactly one.
        int notices = new DatabaseHelper(home).getNotificationCount();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's PendingIntent is unwrapped through its shadow to the
        // saved Intent, which opens the inbox screen.
        Activity inbox = follow(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent());
        String before = balance();
        inbox.findViewById(R.id.notificationbtnpay).performClick();
        Activity pay = follow(started(inbox));
        // No amount or reference is typed here. The amount comes from the request, hence the 300
        // debit, and the receipt shows a reference beginning with SP.
        pay.findViewById(R.id.btn_amtSubmit).performClick();
        ok();
        waitDialog();
        assertTrue(screen(pay).contains("Reference No : SP"));
        assertEquals(minus(before, 300), balance());
        assertEquals(notices - 1, new DatabaseHelper(pay).getNotificationCount());
        assertTrue(bank().device(DEVICE).customer.getAsJsonArray("favourites").toString().contains("CN-77"));
    }

    /** My pay QR: with no key stored the keys come from the bank; the QR carries my account and the current TOTP. */
    @Test
    public void showMyPayQr() throws Exception {
        login();
        Context app = RuntimeEnvironment.getApplication();
        // Emptying tbl_Enckey removes the stored keys. Home is then started again from a plain
        // Intent, so the QR screen runs with none stored and has to fetch them.
        new DatabaseHelper(app).getWritableDatabase().delete("tbl_Enckey", null, null);
        Activity home = follow(new android.content.Intent(app, HomePageGridActivity.class));
        Activity qr = open(home, R.id.button_show);
        ImageView image = qr.findViewById(R.id.qrview);
        // The QR bitmap is set after the screen opens, so the test waits until the ImageView has a
        // drawable.
        waitFor(() -> image.getDrawable() != null);
        assertEquals("1001", ((TextView) qr.findViewById(R.id.totp)).getText().toString());
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // getPixels copies the bitmap as ARGB ints row by row, and RGBLuminanceSource turns these
        // into grey levels for the binarizer; decode throws if no QR code is found.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The name and account number fields are expected back to back with no separator between
        // them.
        assertTrue(text, text.contains("Name=\"Anita Rao\"AcNo=\"101001000012345\"") && text.contains("Cmid=\"1001\""));
        String secret = bank().device(DEVICE).key + DEVICE; // the code of this minute, or of the last if one just turned
        assertTrue(text, text.contains("Totp=\"" + totp(secret, 0) + "\"") || text.contains("Totp=\"" + totp(secret, -60000) + "\""));
    }

    /** Top up 500 from the account into the wallet; no type chosen, and a top down beyond the wallet, are refused. */
    @Test
    public void topUpAndDown() throws Exception {
        Activity home = login();
        Activity top = open(home, R.id.button_topup);
        fill(top, R.id.tpamount, "500");
        top.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill all fields with valid data", ShadowToast.getTextOfLatestToast());
        String before = balance();
        top.findViewById(R.id.radio_topup).performClick();
        top.findViewById(R.id.btnSubmit).performClick();
        ok();
        waitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(HomePageGridActivity.class.getName(), next(top).getComponent().getClassName());
        assertEquals(minus(before, 500), balance());
        String wallet = bank().device(DEVICE).customer.get("wallet").getAsString();
        top = open(home, R.id.button_topup);
        fill(top, R.id.tpamount, "900000");
        top.findViewById(R.id.radio_topdown).performClick();
        top.findViewById(R.id.btnSubmit).performClick();
        ok();
        toast("Insufficient wallet balance");
        assertEquals(wallet, bank().device(DEVICE).customer.get("wallet").getAsString());
    }

    /**
     * Clicks a Home button and follows the intent that the click started.
     */
    static Activity open(Activity home, int button) {
        home.findViewById(button).performClick();
        return follow(started(home));
    }

    /** Types the amount and reference, presses Submit and confirms. */
    static void pay(Activity pay, String amount, String ref) {
        fill(pay, R.id.txtpaymentamt, amount, R.id.txtRefID, ref);
        pay.findViewById(R.id.btn_amtSubmit).performClick();
        ok();
    }

    /**
     * ProgressDialog is itself an AlertDialog, so without the instanceof test the spinner shown
     * while the request runs would be returned instead of the result dialog.
     */
    static AlertDialog waitDialog() {
        waitFor(() -> {
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Compares with the latest toast only, so an earlier toast with the same text would end the
     * wait at once.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Always reads the first account in the stub's customer record, as the raw string the stub
     * holds, e.g. "1000.00".
     */
    static String balance() throws java.io.IOException {
        return bank().device(DEVICE).customer.getAsJsonArray("accounts").get(0).getAsJsonObject().get("balAmt").getAsString();
    }

    /**
     * BigDecimal keeps the balance's scale, so minus("1000.00", 250) gives "750.00"; toPlainString
     * avoids exponent notation.
     */
    static String minus(String balance, int amount) {
        return new BigDecimal(balance).subtract(new BigDecimal(amount)).toPlainString();
    }

    /** RFC 6238: HMAC-SHA1 over the 60-second step (of now, moved by shift ms), 6 digits. */
    static String totp(String secret, long shift) throws Exception {
        // The secret's bytes, in the platform default charset, are the HMAC key.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA1"));
        // The counter is the number of whole minutes since the epoch, as an 8-byte big-endian
        // long; a shift of -60000 gives the previous minute's counter.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong((System.currentTimeMillis() + shift) / 60000).array());
        // Dynamic truncation: the low four bits of the last byte pick an offset from 0 to 15, so o
        // + 3 stays within the 20-byte SHA-1 result.
        int o = h[h.length - 1] & 0xf;
        // Masking the first byte with 0x7f drops the sign bit, giving a non-negative 31-bit
        // number; % 1000000 then keeps six digits.
        int code = ((h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff)) % 1000000;
        // Zero-pads short codes, e.g. 4213 becomes "004213".
        return String.format("%06d", code);
    }
}
