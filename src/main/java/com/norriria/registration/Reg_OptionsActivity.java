/*
 * Entry choice between two paths: the new-customer button opens Reg_OutsideUserActivity, and the
 * existing-customer button opens RegistrationActivity with isUpgrade set to false.
 */
package com.norriria.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.bankpassbook.R;

public class Reg_OptionsActivity extends BaseActivity implements View.OnClickListener{

	private Button mBtnNewCustomer;
	private Button mBtnExistingCustomer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg__options);
		mBtnNewCustomer = (Button)findViewById(R.id.btn_newcustomer);
		mBtnNewCustomer.setOnClickListener(this);
		
		mBtnExistingCustomer = (Button)findViewById(R.id.btn_existingcustomer);
		mBtnExistingCustomer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_newcustomer:
			Intent intentpassbook =new Intent(Reg_OptionsActivity.this,Reg_OutsideUserActivity.class);
			startActivity(intentpassbook);
			break;
		case R.id.btn_existingcustomer:
			Intent intentsettings =new Intent(Reg_OptionsActivity.this,RegistrationActivity.class);
			// false selects the plain registration flow; the upgrade button on the new-customer
			// hub passes true to the same activity.
			intentsettings.putExtra("isUpgrade", false);
			startActivity(intentsettings);
			break;
		}
	}

}
