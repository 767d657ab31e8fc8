/*
 * A dialog fragment made of two NumberPickers side by side. Its OK button hands the picked values
 * to the listener given to setListener, and Cancel only closes the dialog.
 */
package com.norriria.helpers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Picks a month and a year (this year and the ten before it), starting on the current month.
 * OK reports onDateSet(null, year, month 1..12, 0) to the listener.
 */
public class MonthYearPickerDialog extends DialogFragment {

	private DatePickerDialog.OnDateSetListener listener;

	public void setListener(DatePickerDialog.OnDateSetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar now = Calendar.getInstance();

		final NumberPicker monthPicker = new NumberPicker(getActivity());
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar.MONTH counts from 0, so one is added to match the 1..12 picker: January is 0
		// here and shows as 1.
		monthPicker.setValue(now.get(Calendar.MONTH) + 1);

		final NumberPicker yearPicker = new NumberPicker(getActivity());
		// For a current year Y the picker covers Y-10 through Y, eleven values, and cannot go into
		// the future.
		yearPicker.setMinValue(now.get(Calendar.YEAR) - 10);
		yearPicker.setMaxValue(now.get(Calendar.YEAR));
		yearPicker.setValue(now.get(Calendar.YEAR));

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER);
		layout.addView(monthPicker);
		layout.addView(yearPicker);

		return new AlertDialog.Builder(getActivity())
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No DatePicker exists here, so the view is null and the day is 0. The
						// month is 1-based, unlike DatePickerDialog's 0-based month, so listeners
						// must not add one.
						listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
