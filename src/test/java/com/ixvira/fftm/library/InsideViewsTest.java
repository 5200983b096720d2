/*
 * Builds the two nested-scroll widgets directly and feeds them synthetic touch events. One test
 * checks that a down/up pair on ScrollViewInside still reaches the child button's click listener.
 * The other wraps ListViewInside in a FrameLayout that records each
 * requestDisallowInterceptTouchEvent call. It scrolls the list to a middle row and then to the
 * top, and checks the last recorded value after each move.
 */
package com.ixvira.fftm.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scroll views nested in another scroller: taps reach their rows, and the list keeps a drag in its middle. */
@RunWith(RobolectricTestRunner.class)
public class InsideViewsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Every disallow value the wrapping parent receives, in order; the assertions read only the
	 * last one.
	 */
	private final List<Boolean> disallowed = new ArrayList<Boolean>();

	@Test
	public void scrollViewPassesTapsToItsChild() {
		ScrollViewInside scroll = new ScrollViewInside(context);
		final List<View> clicked = new ArrayList<View>();
		Button button = new Button(context);
		button.setOnClickListener(v -> clicked.add(v));
		scroll.addView(button, new ViewGroup.LayoutParams(200, 100));
		Robolectric.setupActivity(Activity.class).setContentView(scroll);
		shadowOf(Looper.getMainLooper()).idle();
		touch(scroll, MotionEvent.ACTION_DOWN, 50);
		touch(scroll, MotionEvent.ACTION_UP, 50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicked.size());
	}

	@Test
	public void listKeepsTheDragInItsMiddleAndHandsItOnAtItsEdges() {
		ListViewInside list = new ListViewInside(context);
		// Records the flag instead of calling super, so the parent's own handling never runs.
		FrameLayout parent = new FrameLayout(context) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed.add(disallow);
			}
		};
		parent.addView(list);
		// Only one down is sent, before the list has an adapter or a layout, and both later moves
		// follow it without a new down. All events share y = 50, so any difference in outcome
		// comes from the scroll position, not from finger travel.
		touch(list, MotionEvent.ACTION_DOWN, 50);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 50; i++) rows.add("行" + i);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		layout(parent, 200, 300);
		// With row 20 at the top of a 300-pixel list of 50 rows, there are rows above and below,
		// so the list is in its middle; the second layout applies the selection.
		list.setSelectionFromTop(20, 0);
		layout(parent, 200, 300);
		touch(list, MotionEvent.ACTION_MOVE, 50);
		assertTrue(disallowed.get(disallowed.size() - 1));
		// Back at row 0 the list is at its top edge, and the move is expected to let the parent
		// intercept again.
		list.setSelectionFromTop(0, 0);
		layout(parent, 200, 300);
		touch(list, MotionEvent.ACTION_MOVE, 50);
		assertEquals(false, disallowed.get(disallowed.size() - 1));
	}

	/**
	 * Measures with EXACTLY specs and lays the view out at the origin, so it gets exactly the
	 * given size regardless of its content.
	 */
	private static void layout(View v, int width, int height) {
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	/**
	 * Each event has x = 50, the given y, and the same down and event time; it is recycled once
	 * dispatched.
	 */
	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
