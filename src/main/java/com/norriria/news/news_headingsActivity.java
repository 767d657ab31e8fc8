/*
 * Fetches the latest news once on creation, only when a connection is available, in a background
 * task that shows a non-cancelable progress dialog. HelperFunctions.getNews turns the raw reply
 * into a list of maps. That list backs the ListView and is read again on item click to pass the
 * chosen heading and content to news_contentActivity. An empty list shows a toast and leaves the
 * ListView without an adapter.
 */
package com.norriria.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.Adapter_listvwnews;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.ConnectionDetector;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.HelperIMPS;
import com.norriria.webservices.JsonParser;
import com.talreria.mybank.bankpassbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class news_headingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	Adapter_listvwnews obj_adapter_news;
	/**
	 * Two separate instances: helper parses the news reply and helpersfn runs the logout check.
	 */
	HelperFunctions helper, helpersfn;
	/**
	 * Stays null until the task finishes; the click listener is attached only once this list is
	 * set and non-empty.
	 */
	ArrayList<HashMap<String, String>> listNews = null;
	ConnectionDetector cd;
	DatabaseHelper dbhelpr;
	Context context;
	String url = "";
	String appKey;
	HelperIMPS helperImps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsheading);
		context = this;
		// Create Object for ConnectionDetector
		cd = new ConnectionDetector(getApplicationContext());
		helper = new HelperFunctions(this);
		dbhelpr = new DatabaseHelper(this);
		helpersfn = new HelperFunctions(this);
		helperImps = new HelperIMPS(this);

		String ip = getString(R.string.ip);
		url = ip + "/passbook/news/";
		appKey = getString(R.string.appKey);
		if (cd.isConnectingToInternet()) {
			// The whole params array (url, app key, mac id) is handed to JsonParser.News.
			new latestNews().execute(url, appKey, helperImps.getMacID());
		} else
			Toast.makeText(this, R.string.no_internet_connection_please_check_your_connection_settings_and_try_again, Toast.LENGTH_SHORT)
					.show();

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// logout app on touch
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (helpersfn.LogOut() == 1) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intentNewscontent = new Intent(news_headingsActivity.this, news_contentActivity.class);
		// position indexes listNews directly because the adapter was built from this same list.
		intentNewscontent.putExtra("heading", listNews.get(position).get("heading"));
		intentNewscontent.putExtra("content", listNews.get(position).get("content"));
		startActivity(intentNewscontent);
	}

	private class latestNews extends AsyncTask<String, String, String> {
		private ProgressDialog prgDialog = new ProgressDialog(news_headingsActivity.this, R.style.CustomDialog);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.setMessage(getString(R.string.news_updating));
			prgDialog.setCancelable(false);
			prgDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			JsonParser objnewsdwnload = new JsonParser(context);
			String textNews = objnewsdwnload.News(params);
			return textNews;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			listNews=helper.getNews(result);
			// With size zero, no adapter or click listener is attached, so rows can never be
			// clicked.
			if(listNews.size()>0){
			obj_adapter_news=new Adapter_listvwnews(listNews, news_headingsActivity.this);
			ListView listVwHeading = (ListView) findViewById(R.id.listvwnewsheading);
			listVwHeading.setAdapter(obj_adapter_news);
			listVwHeading.setOnItemClickListener(news_headingsActivity.this);
			}
			else
				Toast.makeText(news_headingsActivity.this, R.string.no_news_available_now, Toast.LENGTH_LONG).show();
			// Dismissed on both branches, after the list or the toast is set up.
			prgDialog.dismiss();
		}
	}

}
