/*
 * Lays out year, month and day NumberPickers side by side at equal widths. Years run from
 * FIRST_YEAR to the current year. Whenever the year or month changes, updateDays sets the day
 * wheel's maximum to that month's length. getAge measures from the chosen date to today.
 */
package cn.melvirio.colorfulflower.weidgt.date;

import java.util.Calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 年、月、日三个滚轮，月为 1-12，日随年月变化
 */
public class DateWheelView extends LinearLayout {
	private static final int FIRST_YEAR = 1950;
	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;

	public DateWheelView(Context context) {
		this(context, null);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar today = Calendar.getInstance();
		yearPicker = addPicker(FIRST_YEAR, today.get(Calendar.YEAR));
		monthPicker = addPicker(1, 12);
		dayPicker = addPicker(1, 31);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		yearPicker.setOnValueChangedListener(dayRange);
		monthPicker.setOnValueChangedListener(dayRange);
		setToday(true, today.get(Calendar.YEAR));
	}

	private NumberPicker addPicker(int min, int max) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Keeps focus off the picker's text field, so the wheels can only be scrolled, not typed
		// into.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months count from 0, and the day is fixed at 1 so a large day cannot push into
		// the next month; month 2 then gives 29 in a leap year and 28 otherwise.
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		// The picker clamps the current day when the maximum drops, so 31 becomes 30 when the
		// month turns to 4.
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** Shows the given year; with today true, also today's month and day. */
	public void setToday(boolean today, int year) {
		yearPicker.setValue(year);
		if (today) {
			Calendar c = Calendar.getInstance();
			monthPicker.setValue(c.get(Calendar.MONTH) + 1);
			// The days are widened to the current month first, because setValue clamps to whatever
			// maximum is present.
			updateDays();
			dayPicker.setValue(c.get(Calendar.DAY_OF_MONTH));
		}
		// Repeated for the year-only call, where the month stays as it was but the year may change
		// its length.
		updateDays();
	}

	public int getYear() {
		return yearPicker.getValue();
	}

	/** 1 to 12. */
	public int getMonth() {
		return monthPicker.getValue();
	}

	public int getDay() {
		return dayPicker.getValue();
	}

	/** Full years from the chosen date to today. */
	public int getAge() {
		Calendar c = Calendar.getInstance();
		int age = c.get(Calendar.YEAR) - getYear();
		int month = c.get(Calendar.MONTH) + 1;
		// If this year's birthday has not yet come, a year is taken off; someone born on day 10 of
		// month 5 is one year younger on day 9 of month 5.
		if (month < getMonth() || (month == getMonth() && c.get(Calendar.DAY_OF_MONTH) < getDay())) {
			age--;
		}
		// A date later this year would give -1, so the age never goes below 0.
		return Math.max(age, 0);
	}
}
