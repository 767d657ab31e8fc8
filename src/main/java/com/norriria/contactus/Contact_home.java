/*
 * Fetches the bank's contact categories from the server, stores them in the local database and
 * shows the contact-us entries in a list. onCreate starts GetCategoryDetails, which posts the app
 * key and device id and parses a JSON array reply into CategoryDetails objects. It stores those
 * objects and starts one LoadImage task for each entry that has an image path. Whatever the reply,
 * the list is then filled from the database rows for category "1", so rows stored earlier still
 * show when the request fails. Each LoadImage writes its re-encoded picture back to the database
 * under the entry's list index as a string.
 */
package com.norriria.contactus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.ContactUsAdapter;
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

public class Contact_home extends BaseActivity {


    private static final String CategoryID = "1";
    HelperIMPS helperIMPS;
    ConnectionDetector cd;
    DatabaseHelper dbHelper;
    /**
     * Shared by every LoadImage task; each task overwrites it with the bitmap it decoded last.
     */
    Bitmap bmp;
    /**
     * TAG_macID and TAG_AppKey name the request parameters. The other tags are keys read inside
     * each reply element's "fields" object.
     */
    private String TAG_macID = "mac_id";
    private String TAG_AppKey = "appKey";
    private String TAG_Fields = "fields";
    private String TAG_title = "titleName";
    private String TAG_category = "catgryName";
    private String TAG_Address1 = "addressline";
    private String TAG_Address2 = "addressline2";
    private String TAG_Phone = "phonenumber";
    private String TAG_Email = "emailid";
    /**
     * listCategory holds the parsed server reply, while listContacDetails holds what the database
     * returns for CategoryID.
     */
    ArrayList<CategoryDetails> listCategory;
    ArrayList<CategoryDetails> listContacDetails;
    ListView lvwContactUs;
    ContactUsAdapter contactAdapter;
    HelperFunctions helpersfn;
    String ip, url, appKey, macID;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        helpersfn = new HelperFunctions(this);
        cd = new ConnectionDetector(getApplicationContext());
        dbHelper = new DatabaseHelper(this);
        lvwContactUs = findViewById(R.id.listvwContact);
        helperIMPS = new HelperIMPS(this.getApplicationContext());
        cd = new ConnectionDetector(this.getApplicationContext());
        helpersfn = new HelperFunctions(this.getApplicationContext());
        dbHelper = new DatabaseHelper(this.getApplicationContext());
        // Of the repeated assignments, the last ones are used: helpersfn is built on the activity
        // itself, while cd and dbHelper keep the application-context instances from the lines
        // above.
        helpersfn = new HelperFunctions(this);
        ip = getString(R.string.ip);
        appKey = getString(R.string.appKey);
        url = ip + "/Home/getCatogeries/";
        // The value from getUUID is sent to the server as the mac_id parameter.
        macID = helpersfn.getUUID();
        Log.d("macid", "" + macID);
        // Parameters are positional: GetCategoryDetails reads index 0 as the URL, 1 as the app key
        // and 2 as the device id.
        new GetCategoryDetails().execute(url, appKey, macID);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When LogOut returns 1 the touch is not passed to any view, so the screen stops reacting.
        int logout = helpersfn.LogOut();
        if (logout == 1)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }


    /**
     * Expects a JSON array whose elements each hold a "fields" object with title, category, both
     * address lines, phone, email and "docfile" as strings.
     */
    public ArrayList<CategoryDetails> parseJsonResponse(String response) {
        ArrayList<CategoryDetails> listCategory = new ArrayList<>();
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
            // A missing key or a malformed element ends the loop; entries parsed before it are
            // still returned. A reply that is not a JSON array gives an empty list.
            Log.d("json Exception", e.getMessage());
        }
        return listCategory;
    }


    /**
     * Takes the media path as args[0] and the list index as args[1], and runs once for each entry
     * with a non-blank image path.
     */
    private class LoadImage extends AsyncTask<String, String, byte[]> {

        byte[] bytes = null;
        String id, imgUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... args) {
            try {
                imgUrl = ip + "/media/" + args[0];
                // The full URL is the server root plus "/media/" plus the path. decodeStream
                // returns null for data it cannot decode, and in that case no bytes are produced.
                bmp = BitmapFactory.decodeStream((InputStream) new URL(imgUrl).getContent());
                id = args[1].trim();
                Log.d("image details", imgUrl + "   " + id);
                if (bmp != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    bytes = stream.toByteArray();
                }
            } catch (Exception e) {
                Log.d("Ex loadImage", e.getMessage() + " " + imgUrl + " " + id);
            }
            // Stays null when the download or decode fails, which makes onPostExecute skip the
            // database write.
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] image) {
            if (image != null) {
                // id is the trimmed index string, for example "2" for the third entry of the
                // reply.
                dbHelper.updateImage(id, image);
            }
        }
    }

    public class GetCategoryDetails extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable, so the screen stays blocked until the post request returns.
         */
        private ProgressDialog Dialog = new ProgressDialog(Contact_home.this, R.style.CustomDialog);

        @Override
        protected void onPreExecute() {
            Dialog.setMessage(getString(R.string.please_wait));
            Dialog.setCancelable(false);
            Dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            APIRequests apiReq = new APIRequests(getApplicationContext());
            List<NameValuePair> listParams = new ArrayList<NameValuePair>(1);
            listParams.add(new BasicNameValuePair(TAG_AppKey, params[1]));
            listParams.add(new BasicNameValuePair(TAG_macID, params[2]));
            // postRequest sends app key and mac_id as form pairs and returns the reply body as a
            // string.
            String responseData = apiReq.postRequest(params[0], listParams);
            return responseData;
        }

        @Override
        protected void onPostExecute(String response) {
            Dialog.dismiss();
            // Only replies starting with "{" or "[" are parsed and stored. A reply starting with
            // "{" fails the array parse and yields an empty list, and that empty list is still
            // passed to insertCategoryDetails.
            if (response.startsWith("{") || response.startsWith("[")) {
                listCategory = parseJsonResponse(response);
                dbHelper.insertCategoryDetails(listCategory);
                for (int i = 0; i < listCategory.size(); i++) {
                    String imgUrl = listCategory.get(i).getImgUrl();
                    if (!imgUrl.trim().isEmpty()) {
                        // The index goes as a string; the entry at position 2 sends "2".
                        new LoadImage().execute(imgUrl, i + "");
                    }
                }
            }
            listContacDetails = dbHelper.getBankCategoryDetails(CategoryID); //1 is for ContactUs categoryid
            // Any row for the category fills the list; with no rows the user sees only the no-data
            // toast.
            if (listContacDetails.size() >= 1) {

                try {
                    contactAdapter = new ContactUsAdapter(listContacDetails, Contact_home.this);
                    lvwContactUs.setAdapter(contactAdapter);
                } catch (Exception e) {
                    // If building or attaching the adapter throws, its message is shown as a toast
                    // and the list stays empty.
                    Toast.makeText(Contact_home.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(Contact_home.this, R.string.no_data_found, Toast.LENGTH_LONG).show();
            }
        }
    }
}
