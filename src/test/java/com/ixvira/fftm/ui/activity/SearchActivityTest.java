/*
 * Drives the search screen, reached from the category tab, against the test server. open marks the
 * guide as seen before starting the main screen. search types a keyword, taps search and waits
 * until loading ends. history unwraps the history list's adapter from its wrapper. The first test
 * relies on history that screen a stores in prefs being read by screen b. The second test switches
 * the server's replies between searches to check recovery.
 */
package com.ixvira.fftm.ui.activity;

import com.ixvira.fftm.AppTestBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.adapter.SearchAutoData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search from the category tab, paged; history newest first, filtered, reused and cleared. */
public class SearchActivityTest extends AppTestBase {

	/** Opens the search screen from the category tab's search button. */
	static SearchActivity open(SharedPreferences prefs) {
		// Setting new_guide to true before the main activity starts lets it open without the
		// first-run guide, so the tab buttons can be reached.
		prefs.edit().putBoolean("new_guide", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bootom_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_search).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, start).setup().get();
	}

	static ListView search(SearchActivity a, String keyword) throws Exception {
		((EditText) a.findViewById(R.id.tv_search_input)).setText(keyword);
		a.findViewById(R.id.btn_search).performClick();
		// Loading ends for success and failure alike, so callers check results or toasts
		// afterwards.
		waitFor(() -> !a.isLoading());
		return (ListView) a.findViewById(R.id.result_listview);
	}

	static String title(ListView res, int i) {
		return ((Commodity) res.getAdapter().getItem(i)).title;
	}

	/**
	 * The history list has header or footer rows, so its adapter is a HeaderViewListAdapter and
	 * the real entries live in the wrapped adapter.
	 */
	private static Adapter history(SearchActivity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.auto_listview)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void searchPagesKeepsHistoryFiltersReusesAndClears() throws Exception {
		SearchActivity a = open(prefs());
		assertEquals(View.GONE, a.findViewById(R.id.auto_listview).getVisibility());
		ListView res = search(a, "包邮");
		assertEquals(View.VISIBLE, res.getVisibility());
		// The result adapter counts one extra footer row, so 21 items mean a first page of 20.
		assertEquals(20, res.getAdapter().getCount() - 1);
		assertEquals(View.GONE, res.findViewById(R.id.view_end).getVisibility());
		res.setSelection(15);
		// Scrolling near the end loads the next page. For this keyword it adds 2 items, so 20 + 2
		// + the footer gives 22, and the end marker shows because the page is short.
		waitFor(() -> res.getAdapter().getCount() == 22);
		assertEquals(View.VISIBLE, res.findViewById(R.id.view_end).getVisibility());
		assertEquals("静音挂钟", title(res, 20));
		// A new keyword replaces the results rather than appending to them.
		search(a, "纯棉");
		assertEquals(2, res.getAdapter().getCount() - 1);
		assertEquals("婴儿纯棉口水巾 5条", title(res, 0));
		search(a, "包邮");
		// Searching the first keyword again resets paging, so the end marker is hidden again.
		assertEquals(View.GONE, res.findViewById(R.id.view_end).getVisibility());
		search(a, "无此商品");
		assertEquals("未找到相关商品", ShadowToast.getTextOfLatestToast());

		// A new screen on the same prefs reads the saved history newest first. The repeated
		// keyword moves to the front instead of appearing twice, so four searches leave three
		// entries.
		SearchActivity b = open(prefs());
		ListView auto = (ListView) b.findViewById(R.id.auto_listview);
		assertEquals(View.VISIBLE, auto.getVisibility());
		Adapter h = history(b);
		assertEquals(3, h.getCount());
		assertEquals("无此商品", ((SearchAutoData) h.getItem(0)).content);
		assertEquals("包邮", ((SearchAutoData) h.getItem(1)).content);
		assertEquals("纯棉", ((SearchAutoData) h.getItem(2)).content);
		((EditText) b.findViewById(R.id.tv_search_input)).setText("棉");
		assertEquals(View.VISIBLE, b.findViewById(R.id.btn_clear_input).getVisibility());
		// Typing filters the history down to entries containing the text, which leaves one entry
		// here, and shows the clear-input button.
		assertEquals(1, h.getCount());
		// Position 1 lies past one header row, so it is the only remaining history entry. Tapping
		// it fills the input and runs that search.
		auto.performItemClick(null, 1, 0);
		assertEquals("纯棉", ((EditText) b.findViewById(R.id.tv_search_input)).getText().toString());
		waitFor(() -> !b.isLoading());
		ListView res2 = (ListView) b.findViewById(R.id.result_listview);
		assertEquals(View.VISIBLE, res2.getVisibility());
		assertEquals("纯棉短袖T恤", title(res2, 1));

		// Clearing empties the view and the adapter and removes the stored search_history
		// preference.
		b.findViewById(R.id.btn_footer_clear_search).performClick();
		assertEquals(View.GONE, auto.getVisibility());
		assertEquals(0, h.getCount());
		assertNull(prefs().getString("search_history", null));
	}

	@Test
	public void anEmptyAnswerOrAFailedPageDoesNotStopLaterSearches() throws Exception {
		SearchActivity a = open(prefs());
		// An empty 200 body must show the not-found toast and close the loading dialog rather than
		// leave it up.
		server.reply("v2/item", 200, "");
		search(a, "包邮");
		assertEquals("未找到商品", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Switches the server back to its normal answers, as the full page that follows shows.
		server.reply(null, 0, null);
		ListView res = search(a, "包邮");
		assertEquals(20, res.getAdapter().getCount() - 1);
		server.reply("v2/item", 500, "");
		// The toast count is taken before scrolling so the wait can notice the new toast from the
		// failed 500 page.
		int toasts = ShadowToast.shownToastCount();
		res.setSelection(15);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		server.reply(null, 0, null);
		// The selection is set inside the wait so the scroll is retried until the failed page is
		// asked for again and loaded, giving 22 rows.
		waitFor(() -> { res.setSelection(16); return res.getAdapter().getCount() == 22; });
		assertEquals("静音挂钟", title(res, 20));
	}
}
