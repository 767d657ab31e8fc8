/*
 * Provides a header bar, inflated from common_menu_complaint into this LinearLayout, that acts as
 * its own click listener. The home icon finishes the hosting screen, and the quit icon opens a
 * non-cancelable confirmation dialog whose yes button calls Quit. Quit clears the stored account
 * data, marks the user as logged out and restarts Pasbk_AllacountsActivity in a fresh task with an
 * exit extra. The context must be an Activity, because the home action casts it.
 */
package com.norriria.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norriria.passbook.Pasbk_AllacountsActivity;
import com.talreria.mybank.bankpassbook.R;

public class Helper_common_complaints extends LinearLayout implements
		View.OnClickListener {
	private static final int PICK_IMAGE_REQUEST = 1;
	ImageView imgBack, quit,add_screenshots;
	
	Context c;
	AlertDialog.Builder builder;

	/**
	 * Inflating with this as the root attaches the layout's children to this view, which is why
	 * findViewById on this can find the icons straight after.
	 */
	public Helper_common_complaints(Context context) {
		super(context);
		c = context;
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.common_menu_complaint, this);

		imgBack = (ImageView) findViewById(R.id.stngh_home);
		imgBack.setOnClickListener(this);
		quit = (ImageView) findViewById(R.id.stngh_quit);
		quit.setOnClickListener(this);

		add_screenshots=(ImageView) findViewById(R.id.add_screenshots);
		add_screenshots.setOnClickListener(this);
	}

	/**
	 * Used when the view is declared in XML; this constructor wires only the home and quit icons.
	 */
	public Helper_common_complaints(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_menu_complaint, this, true);
		c = context;
		imgBack = (ImageView) findViewById(R.id.stngh_home);
		imgBack.setOnClickListener(this);
		quit = (ImageView) findViewById(R.id.stngh_quit);
		quit.setOnClickListener(this);

	}

	public Helper_common_complaints(Context context, AttributeSet attrs,
			int defstyle) {
		super(context, attrs, defstyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_menu_complaint, this, true);
		c = context;
		imgBack = (ImageView) findViewById(R.id.stngh_home);
		imgBack.setOnClickListener(this);
		quit = (ImageView) findViewById(R.id.stngh_quit);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Finishing the Activity closes the current screen; the cast throws ClassCastException if
		// the context is not an Activity.
		case R.id.stngh_home:

			((Activity) c).finish();

			break;
		case R.id.stngh_quit:

			final Dialog dialog2 = new Dialog(getContext());
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.layout_quit_popup);
			// setCancelable(false) leaves the two buttons as the only way to close the dialog:
			// Back and outside touches are ignored.
			dialog2.setCancelable(false);

			Button btnyes = (Button) dialog2.findViewById(R.id.btn_yes);
			Button btnno = (Button) dialog2.findViewById(R.id.btn_no);
			
			btnyes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Quit();

				}
			});

			btnno.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog2.dismiss();

				}
			});
			dialog2.show();

			break;
		}

	}

	public void Quit() {
		// Both preference writes use apply(), which updates the in-memory values at once, so the
		// restarted screen already sees the cleared "acno" data and logined set to false.
		SharedPreferences spreferenceAcno = c.getSharedPreferences("acno", 0);
		spreferenceAcno.edit().clear().apply();
		SharedPreferences mSharedPreferences = c.getSharedPreferences(
				"notification", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("logined", false);
		editor.apply();
		Intent intentQuit = new Intent(c, Pasbk_AllacountsActivity.class);
		// NEW_TASK with CLEAR_TASK removes every existing screen in the task before
		// Pasbk_AllacountsActivity starts, so Back cannot return to logged-in screens.
		intentQuit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intentQuit.putExtra("exit", true);
		c.startActivity(intentQuit);

	}

}
