/*
 * Fills three NumberPickers found in the given view with year, month and day, and keeps the day
 * range in step with the chosen month: a change of year or month recomputes the last day.
 * initDateTimePicker must run before getTime, because the pickers are looked up there.
 */
package com.hk515.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.hk515.activity.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日三个滚轮的日期选择（布局 timepicker 中的 year、month、day）
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private View view;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	/** 屏幕高度，由调用者设置 */
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/** month 从 0 开始，与 Calendar.MONTH 相同 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);

		// Blocks focus on the pickers' inner text fields, so values change by the wheel and not by
		// typing.
		wv_year.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wv_month.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wv_day.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setWrapSelectorWheel(false);
		wv_year.setValue(Math.max(START_YEAR, Math.min(END_YEAR, year)));

		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		// The picker shows 1..12, so the 0-based month is shifted up by one.
		wv_month.setValue(month + 1);

		wv_day.setMinValue(1);
		setDayRange();
		// The day is held within the month's length, e.g. day 31 with February 2015 becomes 28.
		wv_day.setValue(Math.max(1, Math.min(wv_day.getMaxValue(), day)));

		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDayRange();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	/** 当月天数随年、月变化 */
	private void setDayRange() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time so only the set year, month and day 1 count; the month
		// goes back to 0-based for Calendar.
		c.clear();
		c.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** 选中的日期，格式 yyyy-MM-dd */
	public String getTime() {
		// Locale.US keeps ASCII digits whatever the device language; e.g. 2015, 2, 8 gives
		// 2015-02-08.
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}
}
