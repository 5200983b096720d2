/*
 * Exercises the home fragment's commodity list against a scripted server: the offline panel and
 * its retry, paging on scroll, the go-top button, pull-to-refresh, the list and grid toggle, and
 * recovery from failed loads. List counts include a header row and a footer row. So 22 is one page
 * of 20 items, and 42, 62 and 74 hold 40, 60 and 72 items, the last page being a short one of 12.
 * Frames are paused around each test, and each step waits on a condition through await.
 */
package com.ixvira.fftm.ui.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.BrowseTestBase;
import com.ixvira.fftm.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home list, offline first. */
public class HomeFragmentTest extends BrowseTestBase {

	/** Frames come only as the clock runs: under Robolectric the hidden grid's smooth scroll never settles and would keep idle() busy. */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void resumeFrames() {
		// The pause is a static setting, so it is undone here; otherwise it would carry into later
		// tests in the same process.
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void listPagesRefreshesSwitchesGoesTopAndRetriesOffline() throws Exception {
		network(false);
		MainActivity main = startMain();
		View noNet = main.findViewById(R.id.view_no_network);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_list_btn).getVisibility());
		network(true);
		main.findViewById(R.id.tv_no_net_ref).performClick();
		assertEquals(View.GONE, noNet.getVisibility());
		PullToRefreshSwipeListView ref = (PullToRefreshSwipeListView) main.findViewById(R.id.one_line_view);
		ListView list = ref.getRefreshableView();
		await(() -> list.getCount() == 22);
		// Position 0 is the header, so position 1 holds the first commodity and position 21 the
		// first of page two.
		long first = ((Commodity) list.getItemAtPosition(1)).id;
		for (int i = 0; i < 8; i++) list.scrollListBy(300);
		await(() -> list.getCount() == 42);
		assertNotEquals(first, ((Commodity) list.getItemAtPosition(21)).id);
		assertTrue(list.getFirstVisiblePosition() > 10);
		// Each pass scrolls until the count reaches the next page total; the fourth page adds only
		// 12 items, and the footer then shows the end marker.
		for (int count : new int[] { 62, 74 })
			await(() -> { list.scrollListBy(300); return list.getCount() == count; });
		// Position 73 is the footer of a 74-row list. The same view object is checked again after
		// the refresh, so the adapter updates that one footer view rather than making a new one.
		View foot = list.getAdapter().getView(73, null, list);
		assertEquals(View.VISIBLE, foot.findViewById(R.id.view_end).getVisibility());
		main.findViewById(R.id.home_go_top_btn).performClick();
		await(() -> !list.canScrollVertically(-1));
		pullDown(ref);
		assertTrue(ref.isRefreshing());
		// A refresh drops the later pages and reloads page one, so the count goes back to 22 with
		// the same first item.
		await(() -> list.getCount() == 22 && !ref.isRefreshing());
		assertEquals(first, ((Commodity) list.getItemAtPosition(1)).id);
		// page 1 of several again: the footer shows the loading view, not the end marker
		assertEquals(View.VISIBLE, foot.findViewById(R.id.view_loading).getVisibility());
		assertEquals(View.GONE, foot.findViewById(R.id.view_end).getVisibility());

		GridView grid = (GridView) main.findViewById(R.id.two_line_view).findViewById(R.id.gridview);
		main.findViewById(R.id.home_list_btn).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The list is made INVISIBLE, not GONE, while the grid shows.
		assertEquals(View.INVISIBLE, ref.getVisibility());
		// The grid counts two rows more than the list: 24 against 22 here.
		assertEquals(list.getCount() + 2, grid.getCount());
		main.findViewById(R.id.home_list_btn).performClick();
		assertEquals(View.VISIBLE, ref.getVisibility());
		// a later return to the screen must not build the list again
		mainController.pause().resume();
		frames();
		assertEquals(22, list.getCount());
	}

	@Test
	public void failedLoadsCloseTheDialogAndSpinnerAndAreAskedAgain() throws Exception {
		server.reply("v2/item", 200, "{\"status\":\"error\",\"error\":\"server busy\"}");
		MainActivity main = startMain();
		// A reply with HTTP 200 but an error status still counts as a failure, and the loading
		// dialog is closed.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		PullToRefreshSwipeListView ref = (PullToRefreshSwipeListView) main.findViewById(R.id.one_line_view);
		ListView list = ref.getRefreshableView();
		pullDown(ref);
		assertTrue(ref.isRefreshing());
		await(() -> !ref.isRefreshing());
		server.reply(null, 0, null);
		// Waits for the pull header to settle back at the top before the second pull.
		await(() -> ref.getScrollY() == 0);
		pullDown(ref);
		await(() -> list.getCount() == 22 && !ref.isRefreshing());
		// A 500 on the next page is expected to raise a toast, so scrolling goes on until one
		// appears.
		server.reply("v2/item", 500, "");
		int toasts = ShadowToast.shownToastCount();
		await(() -> { list.scrollListBy(300); return ShadowToast.shownToastCount() > toasts; });
		server.reply(null, 0, null);
		// every page comes, the failed one too: 72 items with the header and footer
		for (int count : new int[] { 42, 62, 74 })
			await(() -> { list.scrollListBy(300); return list.getCount() == count; });
	}
}
