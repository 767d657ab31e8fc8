/*
 * Posts an account number and a date range to the given URL. The reply is passed on only when it
 * looks like a JSON object. The four form values follow the URL in a fixed order.
 */
package com.norriria.webservices;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Passbook transactions of one account between two dates. Form names: fromDate, toDate, acNo,
 * appKey (as the statement PDF query uses).
 */
public class ParserTranscnFromTo {

	Context context;

	public ParserTranscnFromTo(Context ctxt) {
		context = ctxt;
	}

	/**
	 * args: url, from, to (yyyy-MM-dd), acNo, appKey. Returns the JSON reply, or "error" for
	 * anything else.
	 */
	public String getTrnscnFromTo(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("fromDate", args[1]));
		params.add(new BasicNameValuePair("toDate", args[2]));
		params.add(new BasicNameValuePair("acNo", args[3]));
		params.add(new BasicNameValuePair("appKey", args[4]));
		String result = APIRequests.post(args[0], params);
		// Only a reply whose first character is '{' passes. A JSON array, or a reply with leading
		// whitespace, also becomes "error".
		return result.startsWith("{") ? result : "error";
	}
}
