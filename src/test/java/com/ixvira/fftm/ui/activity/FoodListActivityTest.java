/*
 * Opens the food list from the food tab's second topic button, then checks tag filtering, paging
 * and go to top against the test server, followed by failing loads. ids() collects the Commodity
 * ids of the list, skipping header and footer positions. await from BrowseTestBase runs the main
 * looper clock while it polls, so the answers get laid out.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.BrowseTestBase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The food list's tag buttons, paging and go to top. */
public class FoodListActivityTest extends BrowseTestBase {

	private static List<Long> ids(ListView list) {
		List<Long> l = new ArrayList<Long>();
		// getCount includes header and footer positions, so each item is checked for being a
		// Commodity.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Commodity) l.add(((Commodity) list.getItemAtPosition(i)).id);
		return l;
	}

	@Test
	public void tagsFilterPagesAndGoTop() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.main_bootom_pym).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		await(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
		((ViewGroup) main.findViewById(R.id.ll_food_topic1)).getChildAt(1).performClick();
		// The second child of the first topic row is tapped, and the main screen starts the list
		// for a result, so the intent is taken from the for-result record.
		FoodListActivity a = touched(Robolectric.buildActivity(FoodListActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get());
		ListView list = (ListView) a.findViewById(R.id.list);
		await(() -> ids(list).equals(Arrays.asList(202L, 208L, 214L, 220L)));
		// The selected tag's button is disabled, and high tea starts out selected.
		assertFalse(a.findViewById(R.id.tag_high_tea).isEnabled());
		a.findViewById(R.id.tag_nut).performClick();
		await(() -> ids(list).equals(Arrays.asList(204L, 210L, 216L, 222L)));
		assertTrue(a.findViewById(R.id.tag_high_tea).isEnabled());
		assertFalse(a.findViewById(R.id.tag_nut).isEnabled());

		a.findViewById(R.id.tag_all).performClick();
		// All loads a first page of 20 items, and the end view stays hidden while more may follow.
		await(() -> ids(list).size() == 20);
		View end = list.findViewById(R.id.view_end);
		assertEquals(View.GONE, end.getVisibility());
		list.setSelection(15);
		// Scrolling to row 15 loads the last 2 items, 22 in all, and shows the end view.
		await(() -> ids(list).size() == 22);
		assertEquals(222L, (long) ids(list).get(21));
		assertEquals(View.VISIBLE, end.getVisibility());
		assertTrue(list.getFirstVisiblePosition() > 0);
		a.findViewById(R.id.btn_go_top).performClick();
		await(() -> list.getFirstVisiblePosition() == 0);
	}

	@Test
	public void failedLoadsCloseTheDialogAndTheFailedPageIsAskedAgain() throws Exception {
		// Every v2/item request gets an error status, yet the loading dialog still closes.
		server.reply("v2/item", 200, "{\"status\":\"error\",\"error\":\"server busy\"}");
		FoodListActivity a = touched(Robolectric.buildActivity(FoodListActivity.class).setup().get());
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// reply(null, 0, null) clears the canned answer, so normal answers return.
		server.reply(null, 0, null);
		a.findViewById(R.id.tag_nut).performClick();
		ListView list = (ListView) a.findViewById(R.id.list);
		await(() -> ids(list).size() == 4);
		a.findViewById(R.id.tag_all).performClick();
		await(() -> ids(list).size() == 20);
		// With v2/item answering 500, the next page load shows a toast.
		server.reply("v2/item", 500, "");
		int toasts = ShadowToast.shownToastCount();
		list.setSelection(15);
		await(() -> ShadowToast.shownToastCount() > toasts);
		server.reply(null, 0, null);
		// Each poll scrolls again, so the failed page is asked for again until it arrives.
		await(() -> { list.setSelection(16); return ids(list).size() == 22; });
		assertEquals(222L, (long) ids(list).get(21));
	}
}
