/*
 * A started service that fetches category contact entries from "/Home/getCatogeries/", stores them
 * in the database, and then downloads each entry's image into the matching row. onCreate builds
 * the URL and reads the app key and device id. onStartCommand launches GetCategoryDetails on each
 * start. Its onPostExecute parses the JSON with parseJsonResponse, inserts the entries, and starts
 * one LoadImage per non-empty image path. Each LoadImage is tagged with the list index that
 * updateImage uses to pick the row.
 */
package com.norriria.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.norriria.DB.DatabaseHelper;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.ErrorReporting;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.models.CategoryDetails;
import com.norriria.webservices.APIRequests;
import com.talreria.mybank.bankpassbook.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadBankDetails extends Service {
	HelperIMPS helperIMPS;
	ConnectionDetector cd;
	DatabaseHelper dbHelper;
	String macID, appKey, url, ip;
	HelperFunctions helper, helpersfn;
	ArrayList<CategoryDetails> listCategory;
	Bitmap bmp;
	JSONObject jsonObject = null;
	private String TAG_macID = "mac_id";
	private String TAG_AppKey = "appKey";
	private String TAG_Fields = "fields";
	private String TAG_title = "titleName";
	private String TAG_category = "catgryName";
	private String TAG_Address1 = "addressline";
	private String TAG_Address2 = "addressline2";
	private String TAG_Phone = "phonenumber";
	private String TAG_Email = "emailid";
	private String regUser;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		helperIMPS = new HelperIMPS(getApplicationContext());
		cd = new ConnectionDetector(getApplicationContext());
		helpersfn = new HelperFunctions(getApplicationContext());
		dbHelper = new DatabaseHelper(getApplicationContext());
		helper = new HelperFunctions(this);
		// The customer name is passed to every ErrorReporting call in this service.
		regUser = helper.getCustomerName();

		ip = this.getString(R.string.ip);
		appKey = this.getString(R.string.appKey);
		url = ip + "/Home/getCatogeries/";
		// Sent as "mac_id" with each category request.
		macID = helper.getUUID();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The array order is url, appKey, macID, matching params[0], params[1] and params[2] in
		// doInBackground.
		new GetCategoryDetails().execute(new String[] { url, appKey, macID });
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopSelf();
		Log.d("service Ended", "now");
		super.onDestroy();

	}

	public class GetCategoryDetails extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			APIRequests apiReq = new APIRequests(
					DownloadBankDetails.this.getApplicationContext());
			List<NameValuePair> listParams = new ArrayList<NameValuePair>(1);
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[1]));
			listParams.add(new BasicNameValuePair("mac_id", params[2]));

			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			// The service is asked to stop as soon as the category response arrives. The image
			// tasks started below run on their own AsyncTask threads after that.
			stopSelf();
			// A response that doesn't start with "{" or "[" is dropped, and nothing is stored.
			if (response.startsWith("{") || response.startsWith("[")) {
				listCategory = parseJsonResponse(response);
				dbHelper.insertCategoryDetails(listCategory);

				// Download each category's image; the list index is used as the row id
				for (int i = 0; i < listCategory.size(); i++) {
					String imgUrl = listCategory.get(i).getImgUrl();
					// Blank paths are skipped, but the index keeps counting so ids still match
					// list positions. Example: paths "a.png", "", "c.png" start tasks with ids "0"
					// and "2".
					if (!imgUrl.trim().isEmpty())
						new LoadImage().execute(new String[] { imgUrl, "" + i });
				}

			}

		}

	}

	/**
	 * Expects a top-level array whose objects each hold a "fields" object with seven string keys.
	 * If a key is missing or the text is not an array, the loop stops, and only the entries parsed
	 * before the failure are returned. Example: if the third element lacks "emailid", two entries
	 * come back.
	 */
	public ArrayList<CategoryDetails> parseJsonResponse(String response) {
		ArrayList<CategoryDetails> listCategory = new ArrayList<CategoryDetails>();
		try {
			JSONArray jsonDataArray = new JSONArray(response);
			int count = jsonDataArray.length();
			for (int i = 0; i < count; i++) {
				CategoryDetails objCategory = new CategoryDetails();
				JSONObject jsonObjsingle = jsonDataArray.getJSONObject(i);
				JSONObject jsonObj = jsonObjsingle.getJSONObject(TAG_Fields);
				objCategory.setTitle(jsonObj.getString(TAG_title));
				objCategory.setCategory(jsonObj.getString(TAG_category));
				objCategory.setAddress1(jsonObj.getString(TAG_Address1));
				objCategory.setAddress2(jsonObj.getString(TAG_Address2));
				objCategory.setPhoneNo(jsonObj.getString(TAG_Phone));
				objCategory.setMail(jsonObj.getString(TAG_Email));
				objCategory.setImgUrl(jsonObj.getString("docfile"));

				listCategory.add(objCategory);
			}

		} catch (Exception e) {
			ErrorReporting.reportError(e, this.getClass().getName(),regUser);
			Log.d("json Exception", e.getMessage());

		}
		return listCategory;
	}

	private class LoadImage extends AsyncTask<String, String, byte[]> {
		String id, imgUrl;
		byte[] bytes = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected byte[] doInBackground(String... args) {
			try {
				// The image path from the response is relative and is resolved under ip +
				// "/media/".
				imgUrl = ip + "/media/" + args[0];
				bmp = BitmapFactory.decodeStream((InputStream) new URL(imgUrl)
						.getContent());
				id = args[1].trim();
				Log.d("image details", imgUrl + "   " + id);
				// decodeStream returns null for data it can't decode. bytes then stays null and
				// onPostExecute stores nothing.
				if (bmp != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect; the bitmap is
					// only re-encoded to bytes for storage.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					bytes = stream.toByteArray();
				}
			} catch (Exception e) {
				ErrorReporting.reportError(e, this.getClass().getName(),regUser);
				Log.d("Ex loadImage", e.getMessage() + " " + imgUrl + " " + id);
			}
			return bytes;
		}

		@Override
		protected void onPostExecute(byte[] image) {

			if (image != null) {
				// id is the list index string from GetCategoryDetails, which updateImage uses to
				// pick the row for this image.
				dbHelper.updateImage(id, image);

			}
		}
	}
}
