/*
 * Lists the notifications stored in the local database. onCreate sets up the RecyclerView with a
 * linear layout and dividers, and sends the user to Reg_SplashActivity when the saved login flag
 * is false. onResume reloads the rows and binds a fresh adapter each time the screen returns to
 * the front, so rows that MessageReceiveService inserted while it was hidden appear.
 */
package com.norriria.firebase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norriria.DB.DatabaseHelper;
import com.norriria.adapters.NotificationRecyclerviewAdapter;
import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.Global_variables;
import com.norriria.helpers.HelperFunctions;
import com.norriria.helpers.SimpleDividerItemDecoration;
import com.norriria.models.Notifications;
import com.norriria.registration.Reg_SplashActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.util.List;

public class NotificationDisplayActivity extends BaseActivity {

	private DatabaseHelper databaseHelper;
	private RecyclerView recyclerView;
	private NotificationRecyclerviewAdapter notificationRecyclerviewAdapter;
	private List<Notifications>  list;
	private HelperFunctions helperFn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_display);
		recyclerView = findViewById(R.id.dueslistrecyclerview);
		databaseHelper = new DatabaseHelper(this);
		helperFn = new HelperFunctions(this);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);// set LayoutManager to RecyclerView
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
		SharedPreferences pool = getSharedPreferences(Global_variables.TIME_SHAREDPREFERENCE, 0);
		// The flag is read from the preferences file named by TIME_SHAREDPREFERENCE, and a flag
		// that is absent counts as not logged in.
		boolean logined = pool.getBoolean(Global_variables.TIME_KEY,false);

		if(!logined){
			Intent intentReLogin = new Intent(NotificationDisplayActivity.this, Reg_SplashActivity.class);
			// Together the three flags start the splash screen in a new task with the existing
			// task cleared.
			intentReLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intentReLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentReLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentReLogin);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When LogOut() returns 1, returning false without calling super keeps the touch from
		// reaching any view.
		if(helperFn.LogOut()==1){

			return false;
		}

		return super.dispatchTouchEvent(ev);
	}


	@Override
	protected void onResume() {
		super.onResume();
		//get all notifications from local db and bind in recycler view
		list = databaseHelper.getNotifications();
		// A null result leaves the previous adapter, if there is one, in place.
		if (list != null) {
			Log.e("List data!!!!!!: ", list.toString());
			//send the notification list to adapter
			notificationRecyclerviewAdapter = new NotificationRecyclerviewAdapter(this,list);
			// set the adapter object to the Recyclerview
			recyclerView.setAdapter(notificationRecyclerviewAdapter);

        }
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home grid rather than the previous screen. CLEAR_TOP removes any
		// activities above an existing home instance, and finish closes this one.
		Intent intent = new Intent(this, HomePageGridActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
