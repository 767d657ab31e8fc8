/*
 * Fragment that shows the NEFT settings layout with its update-sender-ID button hidden.
 */
package com.norriria.neft;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class NEFTSettings extends Fragment implements View.OnClickListener{
	
	Button btnGetSndrID;
	View v;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public NEFTSettings() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.activity_neftsettings, container, false);
		btnGetSndrID = (Button) v.findViewById(R.id.btn_updtSndrID);
		btnGetSndrID.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.btn_updtSndrID : 
			break;
		
		}
	}

}
