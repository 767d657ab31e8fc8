/*
 * A tab fragment with two buttons. The IFSC button opens NEFTAddBenefByIFSCActivity carrying the
 * mode and the IMPS flag, and the MMID button opens NEFTAddBenefByMMIDActivity with no extras.
 * Both values come from the arguments that newInstance stores and are read back in onCreate,
 * before any click.
 */
package com.norriria.neft;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talreria.mybank.bankpassbook.R;

/**
 * Add-beneficiary tab for NEFT: offers adding by IFSC (passing mode and isIMPS on) or by MMID, each
 * in its own screen.
 */
public class NEFTAddBeneficiary extends Fragment implements View.OnClickListener {
	/**
	 * Set in onCreate from getBoolean, which gives false when the argument is absent.
	 */
	Boolean IsIMPS;
	String mode;

	public static final NEFTAddBeneficiary newInstance(Boolean IsIMPS, String mode) {
		NEFTAddBeneficiary fragment = new NEFTAddBeneficiary();
		Bundle bundle = new Bundle(2);
		// putBoolean takes a primitive, so the Boolean passed in is unboxed here.
		bundle.putBoolean("IsIMPS", IsIMPS);
		bundle.putString("mode", mode);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects creation through newInstance; a fragment made with its no-argument constructor
		// has no arguments here.
		IsIMPS = getArguments().getBoolean("IsIMPS");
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
			// NEFTAddBenefByIFSCActivity reads the flag as "isIMPS".
			Intent intent = new Intent(getActivity(), NEFTAddBenefByIFSCActivity.class);
			intent.putExtra("mode", mode);
			intent.putExtra("isIMPS", IsIMPS);
			startActivity(intent);
			break;
		case R.id.btn_add_by_mmid:
			startActivity(new Intent(getActivity(), NEFTAddBenefByMMIDActivity.class));
			break;
		}
	}
}
