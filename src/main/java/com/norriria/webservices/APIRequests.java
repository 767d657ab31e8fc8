/*
 * Sends requests to the bank server with Apache HttpClient, a fresh DefaultHttpClient each time.
 * Form POSTs (postRequest, registrationRequest and the static post) and the GET in APIGetReq all
 * funnel through execute, so they share its return rules. OutwardSyncJSON sends JSON on its own
 * path and returns a map. Every call blocks until the reply, so callers run them off the main
 * thread, as the AsyncTasks in these screens do.
 */
package com.norriria.webservices;

import android.content.Context;

import com.norriria.helpers.Enumes;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Requests to the bank server. The String calls return the reply body, or a bare marker that the
 * callers test for: the HTTP status code as text when it is not 200 (HelperFunctions.respMessage
 * names it), "empty" for an empty body, "error" when no reply came back.
 */
public class APIRequests {

	Context context;

	public APIRequests(Context ctxt) {
		context = ctxt;
	}

	/** Form POST. */
	public String postRequest(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	/** Form POST of the registration details. */
	public String registrationRequest(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	/**
	 * GET with appKey and macID added to the query string, after any query the url already has.
	 */
	public String APIGetReq(String url, String appKey, String macID) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appKey", appKey));
		params.add(new BasicNameValuePair("macID", macID));
		// Form-encodes the pair values; for example, appKey k1 and macID m 2 give
		// appKey=k1&macID=m+2.
		String query = URLEncodedUtils.format(params, "UTF-8");
		// A URL that already has a query is joined with &: .../list?id=5 becomes
		// .../list?id=5&appKey=...
		return execute(new HttpGet(url + (url.contains("?") ? "&" : "?") + query));
	}

	/**
	 * JSON POST. Returns "Status" (an Enumes.APIResponse name: HTTP_OK for 200, HTTP_NOT_FOUND for
	 * 404, HTTP_NOT_ACCEPTABLE for any other code) and "Result" (the body), or null when no reply
	 * came back.
	 */
	public HashMap<String, String> OutwardSyncJSON(String url, JSONObject json) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(json.toString(), "UTF-8"));
			post.setHeader("Content-Type", "application/json");
			HttpResponse response = new DefaultHttpClient().execute(post);
			int code = response.getStatusLine().getStatusCode();
			// For example, 500 maps to HTTP_NOT_ACCEPTABLE. The body is still returned for every
			// code.
			Enumes.APIResponse status = code == 200 ? Enumes.APIResponse.HTTP_OK
					: code == 404 ? Enumes.APIResponse.HTTP_NOT_FOUND : Enumes.APIResponse.HTTP_NOT_ACCEPTABLE;
			HashMap<String, String> result = new HashMap<String, String>();
			result.put("Status", status.name());
			// Read as UTF-8, unlike execute, which defaults to ISO-8859-1.
			result.put("Result", EntityUtils.toString(response.getEntity(), "UTF-8"));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a network error, gives null instead of a map, so callers must
			// check for it.
			return null;
		}
	}

	/** Form POST (UTF-8) shared with JsonParser and ParserTranscnFromTo; returns as execute does. */
	static String post(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			// Covers failures while building the request entity; execute catches its own failures
			// and returns the same marker.
			return "error";
		}
	}

	/**
	 * The body, the status code when it is not 200, "empty" or "error". A body without a declared
	 * charset is read as ISO-8859-1, one char per byte, as the PDF downloads need.
	 */
	private static String execute(HttpUriRequest request) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code != 200) {
				// For example, a 404 reply returns "404" and its body is dropped.
				return String.valueOf(code);
			}
			String body = EntityUtils.toString(response.getEntity(), "ISO-8859-1");
			return body.isEmpty() ? "empty" : body;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during the exchange gives this marker.
			return "error";
		}
	}
}
