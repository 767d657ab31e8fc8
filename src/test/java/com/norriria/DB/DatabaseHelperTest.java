/*
 * Registers a device with the stub bank and logs in with the SMS PIN through JsonParser. Each
 * login reply is fed to DatabaseHelper.update_db to check the rows it stores and the codes it
 * returns for accepted and refused logins. The wrong-PIN calls run in sequence, so each reply
 * depends on how many failures the stub bank has counted before it.
 */
package com.norriria.DB;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import com.norriria.webservices.APIRequests;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** The bank's login reply becomes account and transaction rows; refusals answer their lock codes. */
    @Test
    public void updateDbStoresLoginReplyAndAnswersLockCodes() throws Exception {
        AppHost.bank();
        Context context = RuntimeEnvironment.getApplication();
        String ip = context.getString(R.string.ip);
        String appKey = context.getString(R.string.appKey);
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("accountno", "101001000012345"));
        form.add(new BasicNameValuePair("dob", "5/3/1990"));
        form.add(new BasicNameValuePair("macID", "db-test"));
        form.add(new BasicNameValuePair("appKey", appKey));
        form.add(new BasicNameValuePair("mobileno", "9847012345"));
        form.add(new BasicNameValuePair("countryCode", "+91"));
        // Registration makes the stub bank send the first PIN to this mobile number, which the
        // next line reads back.
        new APIRequests(context).registrationRequest(ip + "/passbook/register/", form);
        String pin = AppHost.bank().lastCode("9847012345");
        JsonParser login = new JsonParser(context);
        DatabaseHelper db = new DatabaseHelper(context);

        String reply = login.getTransactionDetails(ip + "/passbook/validate/",
                Base64.encodeToString(pin.getBytes(), Base64.DEFAULT), "db-test", appKey, "");
        assertEquals(0, db.update_db(reply)); // the PIN sent by SMS is not changed yet
        assertEquals(2, db.getAll_acntDetails().size());
        // The stored transactions of the first account must match the number the stub bank holds
        // for it.
        assertEquals(AppHost.bank().device("db-test").customer.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("transactions").size(), db.readTransactions("101001000012345").size());

        // Picks a PIN sure to differ from the real one: 0000, or 1111 when the real PIN is 0000.
        String wrong = Base64.encodeToString((pin.equals("0000") ? "1111" : "0000").getBytes(), Base64.DEFAULT);
        assertEquals(5, db.update_db(login.getTransactionDetails(ip + "/passbook/validate/", wrong, "db-test", appKey)));
        // The second wrong attempt is sent, but its reply is neither stored nor checked. Only the
        // third reply's code is asserted.
        login.getTransactionDetails(ip + "/passbook/validate/", wrong, "db-test", appKey);
        assertEquals(2, db.update_db(login.getTransactionDetails(ip + "/passbook/validate/", wrong, "db-test", appKey)));
        // For this hand-written refusal, update_db returns the is_locked value 4.
        assertEquals(4, db.update_db("{\"status\":\"false\",\"is_locked\":\"4\"}"));
        // A reply that is not JSON gives 3.
        assertEquals(3, db.update_db("error"));
        assertEquals(2, db.getAll_acntDetails().size()); // a refusal keeps the stored rows
    }
}
