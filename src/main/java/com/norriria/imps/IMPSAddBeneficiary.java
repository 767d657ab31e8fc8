/*
 * A tab fragment with two buttons. The IFSC button opens IMPSAddBenefByIFSCActivity with the mode
 * extra, and the MMID button opens IMPSAddBenefByMMIDActivity with no extras. The mode is read
 * from the arguments in onCreate, so it is set before any click can happen.
 */
package com.norriria.imps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

/**
 * Add-beneficiary tab for IMPS: offers adding by IFSC (passing the mode on) or by MMID, each in its
 * own screen.
 */
public class IMPSAddBeneficiary extends Fragment implements View.OnClickListener {
	String mode;

	/**
	 * The mode travels in the arguments so it survives when the fragment is recreated.
	 */
	public static final IMPSAddBeneficiary newInstance(String mode) {
		IMPSAddBeneficiary fragment = new IMPSAddBeneficiary();
		Bundle bundle = new Bundle(1);
		bundle.putString("mode", mode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects creation through newInstance; a fragment made with its no-argument constructor
		// has no arguments here. getString gives null if no mode was stored.
		mode = getArguments().getString("mode");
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
		switch (v.getId()) {
		case R.id.btn_add_by_ifsc:
			Intent intent = new Intent(getActivity(), IMPSAddBenefByIFSCActivity.class);
			// The extra uses the same "mode" key as the argument.
			intent.putExtra("mode", mode);
			startActivity(intent);
			break;
		case R.id.btn_add_by_mmid:
			startActivity(new Intent(getActivity(), IMPSAddBenefByMMIDActivity.class));
			break;
		}
	}
}
