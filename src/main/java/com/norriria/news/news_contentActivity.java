/*
 * Shows one news item's heading and content, both read from the launching intent's extras, and
 * drops touches while the logout check returns 1.
 */
package com.norriria.news;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.norriria.helpers.HelperFunctions;
import com.talreria.mybank.bankpassbook.R;

public class news_contentActivity extends BaseActivity {
	TextView txtVwcontent,txtVwheading;
	HelperFunctions helpersfn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newscontent);
		
		helpersfn=new HelperFunctions(this);

		txtVwheading = (TextView) findViewById(R.id.heading);
		txtVwcontent = (TextView) findViewById(R.id.content);
		
		// The launching intent must carry extras; news_headingsActivity supplies both the
		// "heading" and "content" keys.
		txtVwheading.setText(getIntent().getExtras().getString("heading"));
		txtVwcontent.setText(getIntent().getExtras().getString("content"));
		
	}
	
	// logout app on touch
			public boolean dispatchTouchEvent(MotionEvent ev) {

				// Returning false stops the touch from reaching the views while LogOut reports 1.
				if (helpersfn.LogOut() == 1) {
					return false;
				} else {
					return super.dispatchTouchEvent(ev);
				}

			}

}
