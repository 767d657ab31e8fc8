/*
 * Fragment that inflates the IMPS settings layout and hides its update-sender-ID button. The click
 * handler's case for that button does nothing.
 */
package com.norriria.imps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

public class IMPSSettings extends Fragment implements View.OnClickListener {
	Button btnGetSndrID;
	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_impssettings, container, false);

		btnGetSndrID = (Button) v.findViewById(R.id.btn_updtSndrID);
		// Hidden at once, so the button is never shown or tapped.
		btnGetSndrID.setVisibility(View.GONE);

		return v;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// No action is taken for this button.
		case R.id.btn_updtSndrID:

			break;
		}
	}
}
