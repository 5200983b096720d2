/*
 * Searches through SearchActivityTest's helpers, taps the star on the first two result rows, and
 * checks the toast, the icon and where the ids are kept. Logged out, the ids go to the local
 * table; logged in, they go to the test server's favourites. The second test uses an expired
 * session, so the items are kept in the local table instead, which also happens when favorite/add
 * answers 500.
 */
package com.ixvira.fftm.ui.activity;

import com.ixvira.fftm.AppTestBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;

import com.ixvira.fftm.R;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.ServiceFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The collect star on search result rows, logged out (local database) and logged in (server). */
public class CollectToggleTest extends AppTestBase {

	private static Set<Long> ids(Long... ids) {
		return new HashSet<Long>(Arrays.asList(ids));
	}

	private static Set<Long> local() {
		return ServiceFactory.createInstance(CollectionService.class).getAllCollId();
	}

	/** Taps the star of the row and returns the icon it shows then. */
	private static int tap(ListView res, int row, String toast) {
		ImageView star = (ImageView) res.getChildAt(row).findViewById(R.id.iv_goods_item_collect);
		star.performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// The icon is compared by the resource id its drawable was made from.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starKeepsItemsLocallyLoggedOutAndOnTheServerLoggedIn() throws Exception {
		ListView res = SearchActivityTest.search(SearchActivityTest.open(prefs()), "纯棉");
		assertEquals(R.drawable.ic_collected, tap(res, 0, "收藏成功"));
		assertEquals(R.drawable.ic_collected, tap(res, 1, "收藏成功"));
		// The first two rows of the "纯棉" search have ids 401 and 501.
		assertEquals(ids(401L, 501L), local());
		assertEquals(R.drawable.ic_uncollect, tap(res, 0, "取消成功"));
		assertEquals(ids(501L), local());

		storeLogin("13400000001", System.currentTimeMillis());
		restartApp();
		res = SearchActivityTest.search(SearchActivityTest.open(prefs()), "天猫");
		assertEquals(R.drawable.ic_collected, tap(res, 0, "收藏成功"));
		assertEquals(R.drawable.ic_collected, tap(res, 1, "收藏成功"));
		waitFor(() -> server.favorites(app.userId).size() == 2);
		assertEquals(ids(102L, 204L), server.favorites(app.userId));
		assertEquals(R.drawable.ic_uncollect, tap(res, 0, "取消成功"));
		waitFor(() -> server.favorites(app.userId).size() == 1);
		assertEquals(ids(204L), server.favorites(app.userId));
		// Server favourites leave the local set alone, and it still holds 501 from the logged-out
		// part.
		assertEquals(ids(501L), local());
	}

	@Test
	public void serverErrorKeepsTheItemLocallyUntilUncollected() throws Exception {
		storeLogin("13400000002", System.currentTimeMillis());
		// With the session id replaced by "expired", collecting ends in the local table rather
		// than on the server.
		prefs().edit().putString("LOGIN_SESSION_ID", "expired").commit();
		restartApp();
		ListView res = SearchActivityTest.search(SearchActivityTest.open(prefs()), "天猫");
		tap(res, 0, "收藏成功");
		tap(res, 1, "收藏成功");
		// The items reach the local table only after the server answers, so the test waits for
		// them.
		waitFor(() -> local().size() == 2);
		assertEquals(ids(102L, 204L), local());
		assertEquals(R.drawable.ic_uncollect, tap(res, 0, "取消成功"));
		assertEquals(ids(204L), local());
		// A 500 from favorite/add also leaves the tapped item in the local table.
		server.reply("favorite/add", 500, "");
		tap(res, 0, "收藏成功");
		waitFor(() -> local().size() == 2);
		assertEquals(ids(102L, 204L), local());
	}
}
