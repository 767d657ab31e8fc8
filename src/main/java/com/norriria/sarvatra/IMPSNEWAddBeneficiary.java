/*
 * A fragment that inflates the add-beneficiary tab and wires its two buttons to itself; each
 * button starts its own activity with a plain intent.
 */
package com.norriria.sarvatra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

/**
 * Add-beneficiary tab: offers adding by IFSC or by MMID, each in its own screen. Neither screen
 * takes extras.
 */
public class IMPSNEWAddBeneficiary extends Fragment implements View.OnClickListener {

	/**
	 * The system re-creates fragments through a public no-argument constructor, so one must exist.
	 */
	public IMPSNEWAddBeneficiary() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.add_beneficiary_tab, container, false);
		v.findViewById(R.id.btn_add_by_ifsc).setOnClickListener(this);
		v.findViewById(R.id.btn_add_by_mmid).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons are registered, and any other id falls through without action.
		switch (v.getId()) {
		case R.id.btn_add_by_ifsc:
			startActivity(new Intent(getActivity(), IMPSNEWAddBenefByIFSCActivity.class));
			break;
		case R.id.btn_add_by_mmid:
			startActivity(new Intent(getActivity(), IMPSNEWAddBenefByMMIDActivity.class));
			break;
		}
	}
}
