/*
 * Drives the category list screen end to end under Robolectric. openPyg reaches the screen through
 * the main screen's category tab. items reads whatever the pull-to-refresh list holds right now,
 * and waitIds polls until the one-column list shows exactly a given id order. The single test
 * walks through the sort buttons, the column toggle, the picker round trip through pick and the
 * 9.9 list, and each step relies on the state the previous step left. openPyg and waitIds are also
 * called from other test classes.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.fragment.TopicFragmentTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The category list's sorts, the 9.9 list, one/two columns and the category picker. */
public class PygActivityTest extends AppTestBase {

	/** Opens the category list from the category tab's tile. */
	public static PygActivity openPyg(int tileId) {
		MainActivity main = TopicFragmentTest.openTab(R.id.main_bootom_more);
		main.findViewById(tileId).performClick();
		// The tile click only records the started intent. Building the activity from that intent
		// with setup runs it through create, start and resume, so its views exist.
		return Robolectric.buildActivity(PygActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The items the list on screen shows. */
	public static List<Commodity> items(Activity a, int viewId) {
		// Both list views are pull-to-refresh wrappers, so the real AbsListView is fetched from
		// getRefreshableView before counting.
		AbsListView list = (AbsListView) ((PullToRefreshBase<?>) a.findViewById(viewId)).getRefreshableView();
		List<Commodity> l = new ArrayList<Commodity>();
		// Header and footer positions hold non-Commodity items, so the instanceof check keeps only
		// item rows and preserves their on-screen order.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Commodity) l.add((Commodity) list.getItemAtPosition(i));
		return l;
	}

	/**
	 * Polls through waitFor until the one-column list's ids equal ids in the same order and
	 * length. The two-column list is never checked here.
	 */
	static void waitIds(Activity a, Long... ids) throws Exception {
		waitFor(() -> {
			List<Long> l = new ArrayList<Long>();
			for (Commodity c : items(a, R.id.one_line_view)) l.add(c.id);
			// List.equals compares element by element, so the wait ends only on an exact match.
			// For example, 901, 903, 902 does not satisfy 901, 902, 903.
			return l.equals(Arrays.asList(ids));
		});
	}

	@Test
	public void sortsColumnsNineAndPicker() throws Exception {
		PygActivity pyg = openPyg(R.id.rl_pyg_shuma);
		assertEquals("数码电器", ((TextView) pyg.findViewById(R.id.tv_pyg_title)).getText().toString());
		// The order on opening is 901, 902, 903. Each later wait checks the order the served data
		// gives for that sort.
		waitIds(pyg, 901L, 902L, 903L);
		pyg.findViewById(R.id.cat_order_time).performClick();
		waitIds(pyg, 901L, 903L, 902L);
		pyg.findViewById(R.id.cat_order_sales).performClick();
		waitIds(pyg, 903L, 902L, 901L);
		pyg.findViewById(R.id.cat_order_default).performClick();
		waitIds(pyg, 901L, 902L, 903L);
		// Tapping price twice reverses the order, so a second tap flips between the two directions
		// rather than repeating one.
		pyg.findViewById(R.id.cat_order_price).performClick();
		waitIds(pyg, 903L, 902L, 901L);
		pyg.findViewById(R.id.cat_order_price).performClick();
		waitIds(pyg, 901L, 902L, 903L);

		// The list button toggles columns: the two-column view becomes visible with the same three
		// items and the one-column view turns INVISIBLE. A second tap brings the one-column view
		// back.
		pyg.findViewById(R.id.title_list_btn).performClick();
		assertEquals(View.VISIBLE, pyg.findViewById(R.id.two_line_view).getVisibility());
		assertEquals(View.INVISIBLE, pyg.findViewById(R.id.one_line_view).getVisibility());
		assertEquals(3, items(pyg, R.id.two_line_view).size());
		pyg.findViewById(R.id.title_list_btn).performClick();
		assertEquals(View.VISIBLE, pyg.findViewById(R.id.one_line_view).getVisibility());

		// Picking a category reloads this same activity with the new title and items rather than
		// opening another list.
		pick(pyg, R.id.rl_pyg_jiaju);
		waitIds(pyg, 102L, 101L, 103L);
		assertEquals("居家", ((TextView) pyg.findViewById(R.id.tv_pyg_title)).getText().toString());
		// The snack tile makes the list start the food list activity instead.
		pick(pyg, R.id.rl_pyg_lingshi);
		assertEquals(FoodListActivity.class.getName(), shadowOf(pyg).getNextStartedActivity().getComponent().getClassName());

		PygActivity nine = openPyg(R.id.rl_pyg_nine);
		// Waiting for more than five items keeps the price check below from passing on an empty or
		// partly loaded list.
		waitFor(() -> items(nine, R.id.one_line_view).size() > 5);
		assertEquals("9.9包邮", ((TextView) nine.findViewById(R.id.tv_pyg_title)).getText().toString());
		for (Commodity c : items(nine, R.id.one_line_view)) assertTrue(c.retainPrice <= 9.9);
	}

	/** Opens the picker from the list, taps a tile and hands its result back. */
	static void pick(PygActivity pyg, int tileId) {
		pyg.findViewById(R.id.btn_pyg_search_more).performClick();
		// The picker is started for a result, so its intent is read from the for-result queue. The
		// same intent is handed back to receiveResult so it matches the request.
		Intent i = shadowOf(pyg).getNextStartedActivityForResult().intent;
		PygMoreSortActivity more = Robolectric.buildActivity(PygMoreSortActivity.class, i).setup().get();
		more.findViewById(tileId).performClick();
		assertTrue(more.isFinishing());
		shadowOf(pyg).receiveResult(i, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		// Idling the main looper lets the list act on the result, such as starting its reload,
		// before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
