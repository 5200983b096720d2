/*
 * Drives KCalendar back from the current month to January, then across the year boundary both
 * ways. It checks the year and month getters and the listener's last reported year-month. It also
 * checks that a day background set by date tag shows only while that month is displayed, and comes
 * back when the month returns.
 */
package com.ixvira.fftm.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KCalendarTest {

	@Test
	public void movesAcrossTheYearAndMarksDays() {
		KCalendar calendar = new KCalendar(RuntimeEnvironment.getApplication(), null);
		final List<String> changes = new ArrayList<String>();
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				changes.add(year + "-" + month);
			}
		});
		// Steps back until January whatever month the test runs in, so the next lastMonth always
		// crosses into December of the previous year.
		while (calendar.getCalendarMonth() != 1)
			calendar.lastMonth();
		int year = calendar.getCalendarYear();

		calendar.lastMonth();
		assertEquals(year - 1, calendar.getCalendarYear());
		assertEquals(12, calendar.getCalendarMonth());
		// The listener reports the month unpadded, for example 2023-12 or 2024-1.
		assertEquals((year - 1) + "-12", changes.get(changes.size() - 1));

		String christmas = (year - 1) + "-12-25";
		calendar.setCalendarDayBgColor(christmas, android.R.drawable.star_on);
		View cell = calendar.findViewWithTag(christmas);
		assertEquals("25", ((TextView) cell).getText().toString());
		assertEquals(android.R.drawable.star_on, shadowOf(cell.getBackground()).getCreatedFromResId());
		// The neighbouring day has no background, so the marking applies to the one tagged cell
		// only.
		assertNull(((View) calendar.findViewWithTag((year - 1) + "-12-24")).getBackground());

		calendar.nextMonth();
		assertEquals(year, calendar.getCalendarYear());
		assertEquals(1, calendar.getCalendarMonth());
		assertEquals(year + "-1", changes.get(changes.size() - 1));
		// In January the December cells are no longer found by their tag.
		assertNull(calendar.findViewWithTag(christmas));

		// Returning to December restores the background, so the marking outlives the month change.
		calendar.lastMonth();
		assertEquals(android.R.drawable.star_on,
				shadowOf(calendar.findViewWithTag(christmas).getBackground()).getCreatedFromResId());
	}
}
