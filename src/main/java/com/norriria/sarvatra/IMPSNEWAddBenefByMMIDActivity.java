/*
 * Shows an add-beneficiary-by-MMID screen with submit and cancel buttons. Cancel closes the
 * screen. Submit only shows an under-construction toast; nothing is read or sent.
 */
package com.norriria.sarvatra;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

public class IMPSNEWAddBenefByMMIDActivity extends BaseActivity implements View.OnClickListener {
Button btnSubmit;
Button btnCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impsadd_benef_by_mmid);
		btnSubmit=(Button)findViewById(R.id.btn_Msubmit);
		btnSubmit.setOnClickListener(this);
		
		btnCancel=(Button)findViewById(R.id.btn_Mcancel);
		btnCancel.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_Mcancel:
			finish();

			break;
		case R.id.btn_Msubmit:

			Toast.makeText(this, R.string.under_construction, Toast.LENGTH_SHORT).show();

			break;

		default:
			break;
		}
		
	}

}
