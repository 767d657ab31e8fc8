/*
 * Provides helpers shared by screens. It keeps two timestamps in SharedPreferences: the last
 * update time and the last activity time. It also builds pre-styled LinearLayout rows for
 * transaction and account lists, sorts transaction maps by date, parses news JSON and maps server
 * response codes to messages. LogOut ties the timestamp helpers together: each call compares now
 * with the stored activity time, stores now as the new activity time, and on a gap of TIME_OUT
 * minutes or more sends the user back to Reg_SplashActivity. The row builders only create views;
 * the caller adds them to its own container.
 */
package com.norriria.helpers;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.registration.Reg_SplashActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperFunctions {
	Context cntxt;
	/**
	 * Two preference files used through this instance: sPrefsndrID holds key "updtdTime" in file
	 * "updtdTime", written with whatever string the caller passes, and sPrefActiveTime holds key
	 * "activeTime" in file "activeTime", always written in yyyy-MM-dd HH:mm:ss form.
	 */
	SharedPreferences sPrefsndrID, sPrefActiveTime;
	/**
	 * Idle limit in minutes, compared in LogOut against the whole minutes since the stored
	 * activity time.
	 */
	private static final int TIME_OUT = 5;
	/**
	 * Keys shared by two methods: sortHmaptrnscn reads each map's date under "trndate" and parses
	 * it as yyyy-MM-dd, and getNews uses the other three both as JSON field names and as map keys.
	 */
	private String TAG_TRNDATE = "trndate", TAG_NewsID = "news_id",
			TAG_NewsHeading = "heading", TAG_NewsContent = "content";

	public HelperFunctions(Context context) {
		cntxt = context;
		sPrefsndrID = cntxt.getSharedPreferences("updtdTime", 0);
		sPrefActiveTime = cntxt.getSharedPreferences("activeTime", 0);
	}

	/**
	 * Returns the stored value, or the all-zero timestamp when nothing has been saved yet, so
	 * callers always get a non-null string.
	 */
	public String getLastUpdatedTime() {

		String updtdTime = sPrefsndrID.getString("updtdTime", null);
		if (updtdTime != null) {
			return updtdTime;
		} else {
			return "0000-00-00 00:00:00";
		}
	}

	/**
	 * Saved with apply(), which writes to disk in the background but updates the in-memory value
	 * at once, so getLastUpdatedTime sees it immediately.
	 */
	public void setLastUpdatedTime(String updtdTime) {

		SharedPreferences.Editor editor = sPrefsndrID.edit();
		editor.putString("updtdTime", updtdTime);
		editor.apply();

	}

	/**
	 * Uses the same all-zero fallback; that fallback is what LogOut parses when no activity has
	 * been recorded yet.
	 */
	public String getprevActiveTime() {

		String prevActiveTime = sPrefActiveTime.getString("activeTime", null);
		Log.d("Shared pref ", " prev " + prevActiveTime);
		if (prevActiveTime != null) {
			return prevActiveTime;
		} else {
			return "0000-00-00 00:00:00";
		}
	}

	/**
	 * Records the current local time to the second, which LogOut later reads back through
	 * getprevActiveTime.
	 */
	public void setActiveTime() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());
		SharedPreferences.Editor editor = sPrefActiveTime.edit();
		editor.putString("activeTime", currentDateandTime);
		editor.apply();
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup throws.
	 */
	public int getVersion() {
		int v = 0;
		try {
			v = cntxt.getPackageManager().getPackageInfo(
					cntxt.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.d("Exception getVersion ", e.getMessage());
		}
		return v;
	}

	/**
	 * Returns the device's ANDROID_ID setting; if reading it throws, the exception message is
	 * returned instead, so the result is not always an ID.
	 */
	public String getUUID() {
		String android_id = "";
		try {
			android_id = Settings.Secure.getString(cntxt.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {
			android_id = e.getMessage();
			e.printStackTrace();
		}
		return android_id;

	}

	/**
	 * Reads the Wi-Fi MAC address; when the first read gives null, Wi-Fi is switched on and the
	 * address is read once more. Any exception ends the attempt and returns what was read so far,
	 * which may be null.
	 */
	public String getMacID() {
		String macID = null;
		try {
			WifiManager manager = (WifiManager) cntxt
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = manager.getConnectionInfo();
			macID = wifiInfo.getMacAddress();
			if (macID == null) {
				manager.setWifiEnabled(true);
				WifiInfo info = manager.getConnectionInfo();
				macID = info.getMacAddress();
			}

		} catch (Exception e) {
			Log.d("error mPin Wi-fi ", e.getMessage());
		}
		return macID;
	}

	public int LogOut() {
		int status = 0;
		try {
			// Formatting and re-parsing now drops the milliseconds, so both dates have
			// whole-second precision before they are subtracted.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDateandTime = sdf.format(new Date());
			Date currntDate = sdf.parse(currentDateandTime);
			// With no stored time, the all-zero fallback parses under SimpleDateFormat's default
			// lenient mode to a moment far in the past, so the first call counts as a timeout.
			Date prevDate = sdf.parse(getprevActiveTime());
			// Integer division truncates. A stored 10:00:00 and a current 10:04:59 give 299 s, so
			// 4 minutes and no timeout; at 10:05:00 the result is 5 and the session expires.
			long minutes = ((currntDate.getTime() - prevDate.getTime()) / 1000) / 60;

			// The activity time is refreshed before the check on both outcomes, so the next call
			// measures from this one. If a parse above throws, this line is skipped and the stored
			// time stays unchanged.
			setActiveTime();

			if (minutes >= TIME_OUT) {
				status = 1;

				// The flags start the splash in a new task and clear the existing one, so Back
				// cannot return to the timed-out screen. NEW_TASK also lets a context that is not
				// an Activity start it.
				Intent intentReLogin = new Intent(cntxt,
						Reg_SplashActivity.class);
				intentReLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intentReLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentReLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cntxt.startActivity(intentReLogin);
				Toast.makeText(
						cntxt,
						R.string.your_session_has_timed_out_please_login_again_to_continue,
						Toast.LENGTH_LONG).show();

			}

		} catch (Exception ex) {
			// On any exception the method returns 0, meaning no timeout is reported.
			Log.d("Ex logout imp", ex.getMessage());
		}

		return status;
	}

	/**
	 * Builds a grey, full-width row with 15-pixel side padding that holds a single 2-pixel-high
	 * line in a lighter grey, serving as a separator.
	 */
	public LinearLayout createdeviderRow(String data) {

		final LinearLayout layDevider = new LinearLayout(cntxt);
		layDevider.setBackgroundResource(R.color.grey);
		layDevider.setOrientation(LinearLayout.HORIZONTAL);
		layDevider.setPadding(15, 0, 15, 0);
		ActionBar.LayoutParams layDeviderparams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layDevider.setLayoutParams(layDeviderparams);

		View view_devider = new View(cntxt);
		view_devider.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, 2));
		view_devider.setBackgroundColor(Color.parseColor("#BDBDBD"));
		layDevider.addView(view_devider);

		return layDevider;
	}

	/**
	 * Same grey row as createdeviderRow, but it holds centred black text set from data instead of
	 * a line.
	 */
	public LinearLayout createdeviderRow1(String data) {

		final LinearLayout layDevider = new LinearLayout(cntxt);
		layDevider.setBackgroundResource(R.color.grey);
		layDevider.setOrientation(LinearLayout.HORIZONTAL);
		layDevider.setPadding(15, 0, 15, 0);
		ActionBar.LayoutParams layDeviderparams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layDevider.setLayoutParams(layDeviderparams);

		TextView txtview = new TextView(cntxt);
		txtview.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		txtview.setPadding(2, 2, 2, 2);
		txtview.setBackgroundResource(R.color.grey);
		txtview.setGravity(Gravity.CENTER);
		txtview.setTextSize(13.5f);
		txtview.setText(data);
		txtview.setTextColor(Color.parseColor("#000000"));

		layDevider.addView(txtview);

		return layDevider;
	}

	/**
	 * Builds a white two-column row: particular on the left, and amount on the right,
	 * right-aligned and prefixed with the rupee sign.
	 */
	public LinearLayout createRowforTrnscn(String particular, String amount,
			int crordr) {

		final LinearLayout layRow = new LinearLayout(cntxt);
		layRow.setBackgroundResource(R.color.white);
		layRow.setOrientation(LinearLayout.HORIZONTAL);
		layRow.setPadding(15, 5, 15, 5);
		ActionBar.LayoutParams layDeviderparams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layRow.setLayoutParams(layDeviderparams);

		TextView txtviewLeft = new TextView(cntxt);
		txtviewLeft.setTextSize(16);
		txtviewLeft.setTextColor(Color.parseColor("#000000"));
		txtviewLeft.setBackgroundResource(R.color.white);
		// TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the row honours the
		// weight of 1 on both columns and splits its width evenly between them.
		txtviewLeft.setLayoutParams(new TableLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, 1));
		txtviewLeft.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		txtviewLeft.setText(particular);

		TextView txtviewRight = new TextView(cntxt);
		txtviewRight.setTextSize(16);
		txtviewRight.setTypeface(Typeface.create("Arial", Typeface.BOLD));
		txtviewRight.setBackgroundResource(R.color.white);
		txtviewRight.setLayoutParams(new TableLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, 1));

		// crordr 2 gives red text; any other value, 1 included, gives green.
		if (crordr == 2) {// debit
			txtviewRight.setTextColor(Color.parseColor("#FF0000"));

		} else {// credit

			txtviewRight.setTextColor(Color.parseColor("#088A08"));

		}

		txtviewRight.setText("\u20B9 " + amount);
		txtviewRight.setGravity(Gravity.RIGHT);

		layRow.addView(txtviewLeft);
		layRow.addView(txtviewRight);
		return layRow;
	}

	/**
	 * Builds a smaller grey-text line: a credit or debit label on the left and trnscn_date
	 * right-aligned on the right.
	 */
	public LinearLayout createRowforTrnscn1(String trnscn_date, int crordr) {

		final LinearLayout layRow = new LinearLayout(cntxt);
		layRow.setBackgroundResource(R.color.white);
		layRow.setOrientation(LinearLayout.HORIZONTAL);
		layRow.setPadding(15, 5, 15, 5);
		ActionBar.LayoutParams layDeviderparams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layRow.setLayoutParams(layDeviderparams);

		TextView txtviewLeft = new TextView(cntxt);
		txtviewLeft.setTextSize(13.5f);
		txtviewLeft.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		txtviewLeft.setTextColor(Color.parseColor("#848484"));
		txtviewLeft.setBackgroundResource(R.color.white);
		txtviewLeft.setLayoutParams(new TableLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, 1));

		// Only 1 yields the credit label; every other value shows debit.
		if (crordr == 1) {
			txtviewLeft.setText(R.string.credit);
		} else {
			txtviewLeft.setText(R.string.debit);
		}

		TextView txtviewRight = new TextView(cntxt);
		txtviewRight.setTextSize(13.5f);
		txtviewRight.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		txtviewRight.setTextColor(Color.parseColor("#848484"));
		txtviewRight.setBackgroundResource(R.color.white);
		txtviewRight.setLayoutParams(new TableLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, 1));
		txtviewRight.setText(trnscn_date);
		txtviewRight.setGravity(Gravity.RIGHT);

		layRow.addView(txtviewLeft);
		layRow.addView(txtviewRight);
		return layRow;
	}

	/**
	 * Builds a label-value row: crordr is shown as plain text on the left, and trnscn_date on the
	 * right, left-aligned within its half.
	 */
	public LinearLayout createRowforAcDetail(String trnscn_date, String crordr) {

		final LinearLayout layRow = new LinearLayout(cntxt);
		layRow.setBackgroundResource(R.color.white);
		layRow.setOrientation(LinearLayout.HORIZONTAL);
		layRow.setPadding(15, 5, 15, 5);
		ActionBar.LayoutParams layDeviderparams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		layRow.setLayoutParams(layDeviderparams);

		TextView txtviewLeft = new TextView(cntxt);
		txtviewLeft.setTextSize(15.5f);
		txtviewLeft.setTextColor(Color.BLACK);
		txtviewLeft.setBackgroundResource(R.color.white);
		txtviewLeft.setLayoutParams(new TableLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, 1));
		txtviewLeft.setText(crordr);

		TextView txtviewRight = new TextView(cntxt);
		txtviewRight.setTextSize(15.5f);
		txtviewRight.setTextColor(Color.BLACK);
		txtviewRight.setBackgroundResource(R.color.white);
		txtviewRight.setLayoutParams(new TableLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, 1));
		txtviewRight.setText(trnscn_date);
		txtviewRight.setGravity(Gravity.LEFT);

		layRow.addView(txtviewLeft);
		layRow.addView(txtviewRight);
		return layRow;
	}

	/**
	 * Sorts list in place so the newest trndate comes first, and returns the same list object.
	 * Each pass i swaps any later entry with a later date into position i, so after the pass that
	 * position holds the newest date from i onward.
	 */
	public ArrayList<HashMap<String, String>> sortHmaptrnscn(
			ArrayList<HashMap<String, String>> list) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		int length = list.size();
		// Example with days 1, 3, 2 of one month. For i=0, day 3 is swapped to the front and day 2
		// loses against it. For i=1, day 2 beats day 1 and swaps, giving 3, 2, 1.
		for (int i = 0; i < length - 1; i++) {
			HashMap<String, String> temp1 = list.get(i);
			for (int j = i + 1; j < length; j++) {
				HashMap<String, String> temp2 = list.get(j);
				try {
					// A pair whose date does not match yyyy-MM-dd throws ParseException; the
					// exception is logged, the pair is left in place and the loop continues. Only
					// whole days count, so entries on the same day are never swapped with each
					// other.
					Date d1 = dateFormat.parse(temp1.get(TAG_TRNDATE));
					Date d2 = dateFormat.parse(temp2.get(TAG_TRNDATE));
					if (d2.after(d1)) {
						HashMap<String, String> temp = list.get(i);
						list.set(i, temp2);
						list.set(j, temp);
						// keep comparing against the entry now at position i
						temp1 = temp2;
					}
				} catch (ParseException e) {
					Log.d("line 94 =>", e.getMessage());
				}
			}
		}
		if (list != null) {
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Parses a JSON object whose "newsList" array holds news_id, heading and content strings,
	 * producing one map per item. null input returns null and an empty array returns an empty
	 * list. If parsing fails partway, the items read before the failure are returned; for example,
	 * a missing heading in the third item yields a list of two.
	 */
	public ArrayList<HashMap<String, String>> getNews(String news) {
		ArrayList<HashMap<String, String>> listNews = new ArrayList<HashMap<String, String>>();
		if (news != null) {
			try {

				JSONObject jsnObj = new JSONObject(news);
				JSONArray jArrayaccount = jsnObj.getJSONArray("newsList");

				int arlength = jArrayaccount.length();
				for (int i = 0; i < arlength; i++) {
					HashMap<String, String> hMapsinglNews = new HashMap<String, String>();
					JSONObject singlenews = jArrayaccount.getJSONObject(i);
					String news_id = singlenews.getString(TAG_NewsID);
					String heading = singlenews.getString(TAG_NewsHeading);
					String content = singlenews.getString(TAG_NewsContent);

					hMapsinglNews.put(TAG_NewsID, news_id);
					hMapsinglNews.put(TAG_NewsHeading, heading);
					hMapsinglNews.put(TAG_NewsContent, content);

					listNews.add(hMapsinglNews);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return listNews;
		} else {
			return null;
		}
	}

	/** A typed number; "-", "." or other text that is no number counts as zero. */
	public static double parseAmount(String text) {
		// Double.parseDouble trims surrounding whitespace and also accepts forms such as "1e3"
		// (1000.0) and "NaN", which are returned as those values.
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Maps a server response code to a user-facing message. The code is trimmed before matching,
	 * so " 51 " gives "Insufficient Balance". An unknown code such as "7" gives "Contact with
	 * Administrator: err-7", with the untrimmed code appended; null gives "No Response".
	 */
	public String respMessage(String respCode) {
		String message;
		if (respCode != null) {
			switch (respCode.trim()) {
			case "97":
				message = "Invalid Account";
				break;
			case "39":
				message = "This Account Not allowed transactions";
				break;
			case "405":
				message = "Method Not Allowed";
				break;
			case "403":
				message = "Forbidden";
				break;
			case "404":
				message = "Resource not found";
				break;
			case "401":
				message = "Authentication failure";
				break;
			case "400":
				message = "Bad request";
				break;
			case "202":
				message = "Accepted (Request accepted, and queued for execution";
				break;
			case "409":
				message = "Conflict";
				break;
			case "412":
				message = "Precondition Failed";
				break;
			case "413":
				message = "Request Entity Too Large";
				break;
			case "902":
				message = "Sql Exception";
				break;
			case "99":
				message = "Sorry, Bank transaction limit exceeded.";
				break;
			case "51":
				message = "Insufficient Balance";
				break;
			case "76":
				message = "Closed Account";
				break;
			case "101":
				message = "Transaction Reversed";
				break;
			case "94":
				message = "Duplicate Entries";
				break;
			case "57":
				message = "Freezed Account";
				break;
			case "77":
				message = "Inoperative Account";
				break;
			case "500":
				message = "Internal Server Error";
				break;
			case "501":
				message = "Not Implemented";
				break;
			case "503":
				message = "Service Unavailable";
				break;
			case "390":
				message = "KYC Not Completed";
				break;
			case "102":
				message = "System error.please contact admin";
				break;
			case "98":
				message = "Mobile banking is not activated.Please contact bank";
				break;
			case "900":
				message = "Sql Exception";
				break;
			case "122":
				message = "Minimum amount to initiate transaction is 10";
				break;
			default:
				message = "Contact with Administrator: err-" + respCode;
				break;
			}

		} else {
			message = "No Response";
		}
		return message;
	}

	/**
	 * Reads "firstName" from the "CustomerName" preferences, or returns the literal "empty" when
	 * it is absent.
	 */
	public String getCustomerName() {
		SharedPreferences sPrefsACno = cntxt.getSharedPreferences(
				"CustomerName", 0);
		return sPrefsACno.getString("firstName", "empty");
	}

}
