package com.norriria.complaints;

import static com.talreria.mybank.bankpassbook.AppHost.bank;
import static com.talreria.mybank.bankpassbook.AppHost.follow;
import static com.talreria.mybank.bankpassbook.AppHost.next;
import static com.talreria.mybank.bankpassbook.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {

    /** Job: a recharge complaint picked by category, with the phone number and a screenshot. */
    @Test
    public void complaintByCategoryWithScreenshot() throws Exception {
        Activity submit = rechargeComplaint(AppHost.login());
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.gallery";
        app.activityInfo.name = "org.example.gallery.Pick";
        shadowOf(submit.getPackageManager()).addResolveInfoForIntent(gallery, app);
        File shot = new File(submit.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        submit.findViewById(R.id.add_screenshots).performClick();
        shadowOf(submit).receiveResult(next(submit), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(shot)));
        assertEquals("shot.png", text(submit, R.id.screenshot_name));

        text(submit, R.id.phone_number, "9847012345");
        submit.findViewById(R.id.send_complaint_button).performClick();
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        assertEquals(ComplaintHomeActivity.class.getName(), next(submit).getComponent().getClassName());
        assertEquals("Your complaint has been registered", ShadowToast.getTextOfLatestToast());
        JsonObject filed = lastComplaint();
        assertEquals("Recharge failed but amount debited", filed.get("complaint").getAsString());
        assertEquals("9847012345", filed.get("mobileNo").getAsString());
        assertEquals("shot.png", filed.get("fileName").getAsString());
        assertTrue(filed.get("docBytes").getAsInt() > 0);
    }

    /** Job: a free-text complaint with a title and a description. */
    @Test
    public void freeTextComplaint() throws Exception {
        Activity form = newComplaint(AppHost.login());
        text(form, R.id.subjectEditText, "Passbook shows an old balance");
        text(form, R.id.contentEditText, "The balance did not change after my deposit.");
        form.findViewById(R.id.submit_complaint_button).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("Your complaint has been registered", ShadowToast.getTextOfLatestToast());
        assertEquals("Passbook shows an old balance", lastComplaint().get("complaint").getAsString());
        assertEquals("The balance did not change after my deposit.",
                lastComplaint().get("complaintDetails").getAsString());
    }

    /** Missing title or description; a recharge complaint without a valid number; none is filed. */
    @Test
    public void missingFieldsAndBadNumbers() throws Exception {
        Activity home = AppHost.login();
        Activity form = newComplaint(home);
        int filed = complaints().size();
        form.findViewById(R.id.submit_complaint_button).performClick();
        assertEquals("Both title and description are missing", ShadowToast.getTextOfLatestToast());
        text(form, R.id.contentEditText, "No title");
        form.findViewById(R.id.submit_complaint_button).performClick();
        assertEquals("Please fill in the title", ShadowToast.getTextOfLatestToast());
        text(form, R.id.subjectEditText, "Title only");
        text(form, R.id.contentEditText, " ");
        form.findViewById(R.id.submit_complaint_button).performClick();
        assertEquals("Please fill in the description", ShadowToast.getTextOfLatestToast());

        Activity submit = rechargeComplaint(home);
        submit.findViewById(R.id.send_complaint_button).performClick();
        assertEquals("Enter the phone number", ShadowToast.getTextOfLatestToast());
        text(submit, R.id.phone_number, "984701234");
        submit.findViewById(R.id.send_complaint_button).performClick();
        assertEquals("Enter a valid mobile number", ShadowToast.getTextOfLatestToast());
        text(submit, R.id.phone_number, "1234567890");
        submit.findViewById(R.id.send_complaint_button).performClick();
        waitFor(() -> "Could not register your complaint: invalid mobile number"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(filed, complaints().size());
    }

    /** Home -> complaints -> the "Mobile recharge" category -> its first issue. */
    static Activity rechargeComplaint(Activity home) throws Exception {
        Activity list = complaintHome(home);
        row((RecyclerView) list.findViewById(R.id.complaint_recyclerView), 1).performClick();
        Activity issues = follow(next(list));
        assertEquals("Mobile recharge", text(issues, R.id.problem_heading));
        View issue = row((RecyclerView) issues.findViewById(R.id.subIssueRecyclerView), 0);
        issue.findViewById(R.id.subIssueTextView).performClick();
        Activity submit = follow(next(issues));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.phone_number).getVisibility());
        assertEquals("Anita Rao", text(submit, R.id.customer_name));
        return submit;
    }

    static Activity newComplaint(Activity home) throws Exception {
        Activity list = complaintHome(home);
        list.findViewById(R.id.fab_add_complaint).performClick();
        return follow(next(list));
    }

    static Activity complaintHome(Activity home) throws Exception {
        assertEquals(View.VISIBLE, home.findViewById(R.id.complaints).getVisibility());
        home.findViewById(R.id.complaints).performClick();
        Activity list = follow(next(home));
        RecyclerView types = (RecyclerView) list.findViewById(R.id.complaint_recyclerView);
        waitFor(() -> types.getAdapter() != null);
        assertEquals("ATM and debit card", ((TextView) row(types, 0).findViewById(R.id.query_textView)).getText().toString());
        return list;
    }

    /** The list's row at a position, once laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static JsonArray complaints() throws Exception {
        JsonObject customer = bank().device(AppHost.DEVICE).customer;
        return customer.has("complaints") ? customer.getAsJsonArray("complaints") : new JsonArray();
    }

    static JsonObject lastComplaint() throws Exception {
        return complaints().get(complaints().size() - 1).getAsJsonObject();
    }
}
