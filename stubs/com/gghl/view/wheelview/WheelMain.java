// Stands in for the gghl wheel picker's WheelMain (com.gghl.view.wheelview): a year/month/day picker.
package com.gghl.view.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Puts three NumberPicker wheels (year, month, day) in a row into the given view, which must be a
 * ViewGroup (the inflated common_timepicker). The day wheel follows the length of the chosen month.
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	/** Screen height in px, set by the caller. */
	public int screenheight;
	private final View view;
	private NumberPicker wvYear, wvMonth, wvDay;

	public WheelMain(View view) {
		this.view = view;
	}

	/** month is 0-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day) {
		LinearLayout row = new LinearLayout(view.getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		wvYear = addWheel(row, START_YEAR, END_YEAR, year);
		wvMonth = addWheel(row, 1, 12, month + 1);
		wvDay = addWheel(row, 1, 31, day);
		NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wvYear.setOnValueChangedListener(fixDays);
		wvMonth.setOnValueChangedListener(fixDays);
		updateDays();
		((ViewGroup) view).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private NumberPicker addWheel(LinearLayout row, int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(view.getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(wvYear.getValue(), wvMonth.getValue() - 1, 1);
		wvDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** The chosen date as yyyy-MM-dd. */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", wvYear.getValue(), wvMonth.getValue(), wvDay.getValue());
	}
}
