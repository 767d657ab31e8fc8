/*
 * Shows a confirmation of a loan repayment using values passed in the launching intent: the
 * transfer ID, the sender and receiver account numbers and the amount, which appears twice, once
 * with a rupee prefix. The date shown is the device's current date in its default locale's date
 * format, taken when the screen is created rather than read from the intent. Done starts the home
 * grid in a fresh task, clearing the existing one so Back cannot return here.
 */
package com.norriria.loanrepayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norriria.helpers.BaseActivity;
import com.talreria.mybank.HomePageGridActivity;
import com.talreria.mybank.bankpassbook.R;

import java.text.DateFormat;
import java.util.Date;

public class SummaryActivity extends BaseActivity {
	TextView tvAccountNo, tvAmount, tvTranferId, tvDate,
			tvLoanrepaymentAmount, tvRecevierAccount;
	Button btnDone;
	String customAmount, loanAccNo, tranfId, senderAccNo, reciverAccNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		tvAccountNo = (TextView) findViewById(R.id.tvAccountNo);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvTranferId = (TextView) findViewById(R.id.tvTranferId);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvLoanrepaymentAmount = (TextView) findViewById(R.id.tvLoanrepaymentAmount);
		btnDone = (Button) findViewById(R.id.btnDone);
		tvRecevierAccount = (TextView) findViewById(R.id.tvReciverAccount);

		Intent intent = getIntent();
		customAmount = intent.getStringExtra("customAmount");
		loanAccNo = intent.getStringExtra("loanAccNo");
		tranfId = intent.getStringExtra("TranferId");
		senderAccNo = intent.getStringExtra("senderAccNo");
		reciverAccNo = intent.getStringExtra("reciverAccNo");

		tvTranferId.setText(tranfId);
		tvRecevierAccount.setText(reciverAccNo);
		tvAccountNo.setText(senderAccNo);
		// If the customAmount extra is absent, getStringExtra returns null; concatenation renders
		// that as "₹ null" here, while tvAmount shows empty text.
		tvLoanrepaymentAmount.setText("₹ " + customAmount);
		tvAmount.setText(customAmount);
		String currentDateTimeString = DateFormat.getDateInstance().format(
				new Date());
		tvDate.setText(currentDateTimeString);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SummaryActivity.this, HomePageGridActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
					       Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

}
