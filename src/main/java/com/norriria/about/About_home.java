/*
 * Shows a list of category entries. On creation it posts the app key and device ID to the server's
 * category endpoint on a background task, stores the parsed entries in the local database, and
 * then reads the list back from the database for category "2" to fill the ListView. That read
 * happens whatever the server answered. The image named by each entry is fetched by its own
 * LoadImage task and written into the database afterwards, so images reach the stored rows only
 * after the list has been bound. Touches are dropped while helpersfn.LogOut() returns 1.
 */
package com.norriria.about;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.AboutUsAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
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

public class About_home extends BaseActivity implements View.OnClickListener
{

	HelperFunctions helpersfn;
	ConnectionDetector cd;
	DatabaseHelper dbHelper;
	/**
	 * ip is the server base address from resources; url is built from it in onCreate, and
	 * LoadImage also puts it in front of every image path.
	 */
	String macID, ip, appKey, url;
	ArrayList<CategoryDetails> listCategory, listAboutDetails;
	/**
	 * Category key used when reading the stored entries back for display; the server request
	 * itself carries no category.
	 */
	private static final String CategoryID = "2";

	// Json Variables
	private String TAG_macID = "mac_id";
	/**
	 * These keys serve twice: appKey and mac_id name the POST parameters, and the rest name the
	 * values read from each entry's fields object.
	 */
	private String TAG_AppKey = "appKey";
	private String TAG_Fields = "fields";
	private String TAG_title = "titleName";
	private String TAG_category = "catgryName";
	private String TAG_Address1 = "addressline";
	private String TAG_Address2 = "addressline2";
	private String TAG_Phone = "phonenumber";
	private String TAG_Email = "emailid";

	ListView lvwAboutUs;

	/**
	 * Shared by every LoadImage task, and each task overwrites it, so it holds only the most
	 * recently decoded image.
	 */
	Bitmap bmp;
	AboutUsAdapter aboutAdapter;

	HelperIMPS helperIMPS;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

			helpersfn = new HelperFunctions(this);
			cd = new ConnectionDetector(getApplicationContext());
			dbHelper = new DatabaseHelper(this);

			lvwAboutUs = findViewById(R.id.listvwAbout);

			ip = getString(R.string.ip);
			appKey = getString(R.string.appKey);
			url = ip + "/Home/getCatogeries/";
			macID = helpersfn.getUUID();

			// doInBackground reads these by position: 0 is the endpoint, 1 the app key, 2 the
			// device ID.
			new GetCategoryDetails().execute(url, appKey, macID);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_page, menu);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false drops the event before any view sees it, so the screen ignores input
		// while LogOut() returns 1.
		int loggedIN = helpersfn.LogOut();
		if (loggedIN == 1) {
			return false;
		} else
			return super.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v)
	{
		int ID = v.getId();
		switch (ID)
		{
		
		}
	}

	public void makeCall(String number)
	{

		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + number));
		// The call starts only if CALL_PHONE is already granted; otherwise the method returns
		// without asking for it.
		if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
		
			return;
		}
		startActivity(callIntent);

	}

	/**
	 * Expects a JSON array whose elements each hold a fields object, so [{"fields":{...}}] yields
	 * one CategoryDetails. Any parse error ends the loop and returns the entries built so far. A
	 * missing key is one such error, and so is a response starting with "{", which fails the array
	 * parse and gives an empty list. The result is never null.
	 */
	public ArrayList<CategoryDetails> parseJsonResponse(String response)
	{
		ArrayList<CategoryDetails> listCategory = new ArrayList<>();
		try
		{

			JSONArray jsonDataArray = new JSONArray(response);
			int count = jsonDataArray.length();
			for (int i = 0; i < count; i++)
			{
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
		}
		catch (Exception e)
		{
			Log.d("json Exception", e.getMessage());

		}
		return listCategory;
	}

	@SuppressLint("StaticFieldLeak")
	public class GetCategoryDetails extends AsyncTask<String, Void, String>
	{
		private ProgressDialog Dialog = new ProgressDialog(About_home.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute()
		{
			// A dialog that cannot be cancelled blocks the screen until onPostExecute dismisses
			// it.
			Dialog.setMessage(getString(R.string.please_wait));
			Dialog.setCancelable(false);
			Dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			APIRequests apiReq = new APIRequests(getApplicationContext());
			List<NameValuePair> listParams = new ArrayList<>(1);
			listParams.add(new BasicNameValuePair(TAG_AppKey, params[1]));
			listParams.add(new BasicNameValuePair(TAG_macID, params[2]));
			String responseData = apiReq.postRequest(params[0], listParams);
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {
			Dialog.dismiss();
			// Only a response that looks like JSON is parsed and cached. Any other text skips
			// straight to the database read, so entries stored earlier are still shown.
			if (response.startsWith("{") || response.startsWith("[")) {
				listCategory = parseJsonResponse(response);

				// Rows are stored before any image arrives; LoadImage later adds images to them
				// through updateImage.
				dbHelper.insertCategoryDetails(listCategory); 

				for (int i = 0; i < listCategory.size(); i++) {

					// Fetch image using AsyncTask
					CategoryDetails category = listCategory.get(i);

					String imgUrl = category.getImgUrl();

					if (!imgUrl.trim().isEmpty()) {
						// The list index, as text, is the id that this task later hands to
						// dbHelper.updateImage.
						new LoadImage().execute(imgUrl, "" + i);
					}

				}

			}
			// FETCH FROM DB
			listAboutDetails = dbHelper.getBankCategoryDetails(CategoryID);
			// Adapter errors are shown as a toast rather than ending the activity, and an empty
			// result shows the no-data message.
			if (listAboutDetails.size() >= 1) {
				try {
					aboutAdapter = new AboutUsAdapter(listAboutDetails, About_home.this);
					lvwAboutUs.setAdapter(aboutAdapter);
				} catch (Exception ex) {
					Toast.makeText(About_home.this, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(About_home.this, R.string.no_data_found, Toast.LENGTH_LONG).show();
			}
		}

	}

	private class LoadImage extends AsyncTask<String, String, byte[]> {

		String id, imgUrl;
		byte[] bytes = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected byte[] doInBackground(String... args) {
			try {
				// docfile holds a relative name, so an entry with docfile a.png is fetched from ip
				// + "/media/a.png".
				imgUrl = ip + "/media/" + args[0];
				bmp = BitmapFactory.decodeStream((InputStream) new URL(imgUrl).getContent());
				id = args[1].trim();
				Log.d("image details", imgUrl + "   " + id);
				if (bmp != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The image is re-encoded as lossless PNG, where the quality value has no
					// effect, so the stored bytes need not equal the downloaded file.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					bytes = stream.toByteArray();
				}
			} catch (Exception ex) {
				Log.d("Ex loadImage", ex.getMessage() + " " + imgUrl + " " + id);
			}

			// bytes stays null if the download, decode or compression fails, and onPostExecute
			// then skips the database update.
			return bytes;
		}

		protected void onPostExecute(byte[] image) {
			if (image != null) {
				dbHelper.updateImage(id, image);
			}

		}

	}
}
