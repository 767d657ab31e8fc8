/*
 * Calls APIRequests.postRequest directly with a registration form and checks its three outcomes.
 * Success gives the bank's JSON reply. A refused path gives the HTTP status code as text. A port
 * with nothing listening gives "error".
 */
package com.norriria.webservices;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talreria.mybank.bankpassbook.AppHost;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIRequestsTest {

    /** A form reaches the bank and its reply comes back; a refused request gives its code, no server "error". */
    @Test
    public void postRequestReturnsReplyOrFailure() throws Exception {
        // Starts the bank server so the ip resource points at a live port.
        AppHost.bank();
        Context context = RuntimeEnvironment.getApplication();
        String ip = context.getString(R.string.ip);
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("accountno", "101001000054321"));
        form.add(new BasicNameValuePair("dob", "21/11/1982"));
        form.add(new BasicNameValuePair("macID", "api-test"));
        form.add(new BasicNameValuePair("appKey", context.getString(R.string.appKey)));
        form.add(new BasicNameValuePair("mobileno", "9847054321"));
        form.add(new BasicNameValuePair("countryCode", "+91"));
        APIRequests api = new APIRequests(context);

        JSONObject reply = new JSONObject(api.postRequest(ip + "/passbook/register/", form));
        assertEquals("true", reply.getString("status"));
        assertEquals("Joseph Mathew", reply.getString("name"));
        // The bank answers an unknown path with 404, and postRequest returns that code instead of
        // a body.
        assertEquals("404", api.postRequest(ip + "/passbook/no-such-path/", form));
        // Nothing listens on port 1 of the loopback address, so the connection itself fails.
        assertEquals("error", api.postRequest("http://127.0.0.1:1/passbook/register/", form));
    }
}
