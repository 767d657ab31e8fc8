/*
 * Files customer complaints from Home's complaints button and checks what the bank stores for each
 * one. Shared helpers open the complaint home, start a free-text complaint or a recharge complaint
 * picked by category, and read back the customer's most recent complaint. One test covers the
 * screenshot flow: an image picker is registered, a PNG is written to the cache, and the pick is
 * returned as the activity result. Validation messages the form shows on its own are checked
 * straight away. The bank's rejection arrives as a later toast and is waited for.
 */
package com.norriria.complaints;

import static com.norriria.ATMBlocking.ATMBlockActivityTest.row;
import static com.norriria.ATMBlocking.ATMBlockActivityTest.text;
import static com.talreria.mybank.bankpassbook.AppHost.bank;
import static com.talreria.mybank.bankpassbook.AppHost.fill;
import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.started;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {

    /** Job: a recharge complaint picked by category, with the phone number, a screenshot and the app's version. */
    @Test
    public void complaintByCategoryWithScreenshot() throws Exception {
        Activity submit = rechargeComplaint(AppHost.login());
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        shadowOf(submit.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        // A real 40x30 PNG is written to the cache so the form has an actual file to show and
        // name.
        File shot = new File(submit.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        submit.findViewById(R.id.add_screenshots).performClick();
        // The picked file's URI is delivered as an OK result to the intent the button just
        // started.
        shadowOf(submit).receiveResult(next(submit), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals("shot.png", text(submit.getWindow().getDecorView(), R.id.screenshot_name));

        fill(submit, R.id.phone_number, "9847012345");
        submit.findViewById(R.id.send_complaint_button).performClick();
        assertEquals(ComplaintHomeActivity.class.getName(), started(submit).getComponent().getClassName());
        assertEquals("Your complaint has been registered", getTextOfLatestToast());
        // Four stored fields are joined into one string so a single assertion checks them all.
        assertEquals("Recharge failed but amount debited 9847012345 shot.png 1.0", last().get("complaint").getAsString()
                + " " + last().get("mobileNo").getAsString() + " " + last().get("fileName").getAsString()
                + " " + last().get("version").getAsString());
        // The version label shows " : " followed by the app's version, the same value stored with
        // the complaint.
        assertEquals(" : 1.0", text(submit.getWindow().getDecorView(), R.id.txt_version_code));
    }

    /** Job: a free-text complaint with a title, a description and the app's version. */
    @Test
    public void freeTextComplaint() throws Exception {
        Activity form = newComplaint(AppHost.login());
        fill(form, R.id.subjectEditText, "Old balance", R.id.contentEditText, "My deposit is missing.");
        form.findViewById(R.id.submit_complaint_button).performClick();
        // Only the call matters here. Its return value is not used.
        started(form);
        assertEquals("Your complaint has been registered", getTextOfLatestToast());
        assertEquals("Old balance: My deposit is missing. 1.0", last().get("complaint").getAsString()
                + ": " + last().get("complaintDetails").getAsString() + " " + last().get("version").getAsString());
    }

    /** A missing title or description; a recharge complaint without a valid number; none is filed. */
    @Test
    public void missingFieldsAndBadNumbers() throws Exception {
        Activity home = AppHost.login();
        Activity form = newComplaint(home);
        // The number of complaints already filed is recorded first, so the test can show that none
        // of the rejected attempts added one.
        int filed = complaints().size();
        fill(form, R.id.contentEditText, "No title");
        send(form, R.id.submit_complaint_button, "Please fill in the title");
        // A description made only of a space counts as missing.
        fill(form, R.id.subjectEditText, "Title only", R.id.contentEditText, " ");
        send(form, R.id.submit_complaint_button, "Please fill in the description");

        Activity submit = rechargeComplaint(home);
        send(submit, R.id.send_complaint_button, "Enter the phone number");
        // Nine digits fail the form's check for a valid mobile number.
        fill(submit, R.id.phone_number, "984701234");
        send(submit, R.id.send_complaint_button, "Enter a valid mobile number");
        // Ten digits pass the form's check, but the bank rejects this number. Its message comes
        // back later, hence the waitFor.
        fill(submit, R.id.phone_number, "1234567890");
        submit.findViewById(R.id.send_complaint_button).performClick();
        waitFor(() -> "Could not register your complaint: invalid mobile number".equals(getTextOfLatestToast()));
        assertEquals(filed, complaints().size());
    }

    static void send(Activity form, int button, String toast) {
        form.findViewById(button).performClick();
        // The toast is checked right after the click, because these checks run before any request
        // is made.
        assertEquals(toast, getTextOfLatestToast());
    }

    /** Home -> complaints -> "Mobile recharge" -> its first issue: the form asks for a phone number. */
    static Activity rechargeComplaint(Activity home) {
        Activity list = complaintHome(home);
        // The row at position 1 is the "Mobile recharge" category, which the heading check below
        // confirms.
        row((RecyclerView) list.findViewById(R.id.complaint_recyclerView), 1).performClick();
        Activity issues = follow(next(list));
        assertEquals("Mobile recharge", text(issues.getWindow().getDecorView(), R.id.problem_heading));
        row((RecyclerView) issues.findViewById(R.id.subIssueRecyclerView), 0).findViewById(R.id.subIssueTextView).performClick();
        Activity submit = follow(next(issues));
        // Only this issue shows the phone-number input, which the recharge complaint tests fill
        // in.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.phone_number).getVisibility());
        return submit;
    }

    static Activity newComplaint(Activity home) {
        Activity list = complaintHome(home);
        list.findViewById(R.id.fab_add_complaint).performClick();
        return follow(next(list));
    }

    static Activity complaintHome(Activity home) {
        assertEquals(View.VISIBLE, home.findViewById(R.id.complaints).getVisibility());
        home.findViewById(R.id.complaints).performClick();
        Activity list = follow(next(home));
        // The categories load asynchronously, so callers get the list only once its adapter is
        // set.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.complaint_recyclerView)).getAdapter() != null);
        return list;
    }

    static JsonArray complaints() throws Exception {
        JsonObject customer = bank().device(AppHost.DEVICE).customer;
        // When the customer has never filed a complaint, an empty array is returned so that size()
        // gives 0.
        return customer.has("complaints") ? customer.getAsJsonArray("complaints") : new JsonArray();
    }

    static JsonObject last() throws Exception {
        // The newest complaint is the last element. This throws if none has been filed.
        return complaints().get(complaints().size() - 1).getAsJsonObject();
    }
}
