/*
 * Sends the app's form posts through APIRequests.post and hands back the raw reply string. The
 * login posts the PIN, device and app key, plus an optional Firebase key, and stores any token
 * found in the reply. The key and news calls share one two-field form built by keyAndDevice. Every
 * caller passes the URL first, then the form values in a fixed order.
 */
package com.norriria.webservices;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Login (mPIN validation), key and news requests. Form names: mPin, macID, appKey, firebaseKey
 * for the login; appKey, macID for the key and the news. Replies come back as APIRequests gives
 * them.
 */
public class JsonParser {

	Context context;

	public JsonParser(Context ctxt) {
		context = ctxt;
	}

	/**
	 * args: url, Base64 mPIN, macID, appKey and optionally the Firebase key. A refused request
	 * (HTTP 403) returns "403". A "token" in the reply is kept in prefs token/token for later
	 * requests.
	 */
	public String getTransactionDetails(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mPin", args[1]));
		params.add(new BasicNameValuePair("macID", args[2]));
		params.add(new BasicNameValuePair("appKey", args[3]));
		// The Firebase key is sent only when a fifth argument is present. An empty string still
		// counts, so passing "" sends an empty firebaseKey field.
		if (args.length > 4) {
			params.add(new BasicNameValuePair("firebaseKey", args[4]));
		}
		String result = APIRequests.post(args[0], params);
		try {
			// The reply is parsed only to look for a token. A reply that is not a JSON object
			// throws here, is ignored, and still goes back to the caller unchanged.
			JSONObject reply = new JSONObject(result);
			if (reply.has("token")) {
				// Mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory preferences at
				// once and writes to disk in the background.
				context.getSharedPreferences("token", 0).edit()
						.putString("token", reply.getString("token")).apply();
			}
		} catch (JSONException e) {
			// not a JSON reply: no token to keep
		}
		return result;
	}

	/** args: url, appKey, macID. */
	public String createKey(String... args) {
		return APIRequests.post(args[0], keyAndDevice(args));
	}

	/** args: url, appKey, macID. */
	public String News(String... args) {
		return APIRequests.post(args[0], keyAndDevice(args));
	}

	/**
	 * Both createKey and News send args[1] as appKey and args[2] as macID, so callers must pass at
	 * least three arguments.
	 */
	private List<NameValuePair> keyAndDevice(String[] args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appKey", args[1]));
		params.add(new BasicNameValuePair("macID", args[2]));
		return params;
	}
}
