/*
 * Provides a header bar, inflated from common_menu into this LinearLayout, that handles its own
 * clicks. The home icon finishes the hosting Activity. The quit icon shows a confirmation dialog
 * whose yes button calls Quit, which clears the saved account preferences, sets logined to false
 * and restarts Pasbk_AllacountsActivity in a fresh task with an exit extra.
 */
package com.norriria.helpers;

import android.app.Activity;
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

public class Helper_common_menu extends LinearLayout implements
		View.OnClickListener {

	ImageView imgBack, quit;
	Context c;

	/**
	 * Inflating with this as the root attaches the children directly, so the icons can be looked
	 * up on this view.
	 */
	public Helper_common_menu(Context context) {
		super(context);
		c = context;
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.common_menu, this);

		imgBack = (ImageView) findViewById(R.id.stngh_home);
		imgBack.setOnClickListener(this);
		quit = (ImageView) findViewById(R.id.stngh_quit);
		quit.setOnClickListener(this);
	}

	public Helper_common_menu(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_menu, this, true);
		c = context;
		imgBack = (ImageView) findViewById(R.id.stngh_home);
		imgBack.setOnClickListener(this);
		quit = (ImageView) findViewById(R.id.stngh_quit);
		quit.setOnClickListener(this);

	}

	public Helper_common_menu(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.common_menu, this, true);
		c = context;
		imgBack = (ImageView) findViewById(R.id.stngh_home);
		imgBack.setOnClickListener(this);
		quit = (ImageView) findViewById(R.id.stngh_quit);
		quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The context is cast to Activity here, so this view must be hosted by an Activity or the
		// cast throws.
		case R.id.stngh_home:

			((Activity) c).finish();

			break;
		case R.id.stngh_quit:

			final Dialog dialog2 = new Dialog(getContext());
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.setContentView(R.layout.layout_quit_popup);
			// The dialog cannot be dismissed by Back or an outside touch; only yes or no closes
			// the choice.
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
		// Clearing "acno" and setting logined to false happen before the new screen starts;
		// apply() makes both visible in memory immediately.
		SharedPreferences spreferenceAcno = c.getSharedPreferences("acno", 0);
		spreferenceAcno.edit().clear().apply();
		SharedPreferences mSharedPreferences = c.getSharedPreferences(
				"notification", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("logined", false);
		editor.apply();
		Intent intentQuit = new Intent(c, Pasbk_AllacountsActivity.class);
		// The flags discard the current task's screens so the user cannot navigate back after
		// quitting.
		intentQuit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intentQuit.putExtra("exit", true);
		c.startActivity(intentQuit);

	}

}
