/*
 * Builds a fixed grid of one header row of weekday names and six rows of seven day cells, then
 * fills the cells for the month held in a Calendar. Moving the month and setting a day background
 * both redraw through showMonth. Only moveMonth notifies the listener, with the 1-based month.
 */
package com.ixvira.fftm.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Month grid, weeks from Sunday; each day cell carries its date "yyyy-MM-dd" as its tag. */
public class KCalendar extends LinearLayout {

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	private final Calendar shown = Calendar.getInstance();
	/**
	 * 42 cells are six rows of seven, enough for a 31-day month that starts late in the week.
	 */
	private final TextView[] cells = new TextView[42];
	private final Map<String, Integer> dayBgs = new HashMap<String, Integer>();
	private OnCalendarDateChangedListener listener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Pinning to day 1 makes DAY_OF_WEEK give the weekday of the month's first day, and keeps
		// month steps from clamping the day.
		shown.set(Calendar.DAY_OF_MONTH, 1);
		String weekDays = "日一二三四五六";
		// Row -1 is the header; only rows 0 to 5 are stored in cells, at row * 7 + col.
		for (int row = -1; row < 6; row++) {
			LinearLayout week = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 16, 0, 16);
				cell.setTextColor(row < 0 ? Color.GRAY : Color.BLACK);
				if (row < 0)
					cell.setText(weekDays.substring(col, col + 1));
				else
					cells[row * 7 + col] = cell;
				week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		showMonth();
	}

	public int getCalendarYear() {
		return shown.get(Calendar.YEAR);
	}

	public int getCalendarMonth() {
		return shown.get(Calendar.MONTH) + 1;
	}

	/**
	 * Returns the current moment, not a day of the shown month.
	 */
	public Date getThisday() {
		return new Date();
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.listener = listener;
	}

	/** date is "yyyy-MM-dd"; bgRes a drawable (or colour) resource. */
	public void setCalendarDayBgColor(String date, int bgRes) {
		// The key must use the same "yyyy-MM-dd" form that showMonth builds for its tags, or it
		// never matches.
		dayBgs.put(date, bgRes);
		showMonth();
	}

	public void setCalendarDayBgColor(Date date, int bgRes) {
		setCalendarDayBgColor(android.text.format.DateFormat.format("yyyy-MM-dd", date).toString(), bgRes);
	}

	public void lastMonth() {
		moveMonth(-1);
	}

	public void nextMonth() {
		moveMonth(1);
	}

	private void moveMonth(int step) {
		shown.add(Calendar.MONTH, step);
		showMonth();
		if (listener != null)
			listener.onCalendarDateChanged(getCalendarYear(), getCalendarMonth());
	}

	private void showMonth() {
		// For a month starting on Wednesday, first is 3. Cell 3 gets day 1 and cells 0 to 2 stay
		// blank with a null tag. With 31 days, cells 34 and later are blank as well.
		int first = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			int day = i - first + 1;
			String date = day >= 1 && day <= days ? String.format(Locale.US, "%04d-%02d-%02d",
					getCalendarYear(), getCalendarMonth(), day) : null;
			Integer bg = date == null ? null : dayBgs.get(date);
			cells[i].setText(date == null ? "" : String.valueOf(day));
			cells[i].setTag(date);
			// Resource 0 clears any background left from the previous month.
			cells[i].setBackgroundResource(bg == null ? 0 : bg);
		}
	}
}
