/*
 * Opens the food tab through the main screen and checks its parts against the test server. The
 * banner opens a topic, and hot items open the in-app web page or a TAE page. Topic tiles open the
 * food list or a web page, and the item list pages on scroll and retries a failed page. A second
 * test trims the served food page to one hot item. A third starts offline, retries after the
 * network returns and checks that the header was built once. tile and title read tiles by child
 * position within the tile rows.
 */
package com.ixvira.fftm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.fftm.FFApplication;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.BrowseTestBase;
import com.ixvira.fftm.ui.activity.CommonWebViewActivity;
import com.ixvira.fftm.ui.activity.FoodListActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.SpecialSubjectActivity;
import com.ixvira.fftm.ui.activity.WebViewActivity;
import com.taobao.tae.sdk.TaeSDK;

import java.net.URL;
import java.time.Duration;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The food tab's banner, hot items, topic tiles and paged food items. */
public class FoodFragmentTest extends BrowseTestBase {

	/**
	 * Tiles are the direct children of a row layout, indexed from 0.
	 */
	private static View tile(MainActivity main, int rowId, int i) {
		return ((ViewGroup) main.findViewById(rowId)).getChildAt(i);
	}

	private static String title(View tile) {
		// The title is the first child of the tile's second child, so changing the tile layout
		// breaks this lookup.
		return ((TextView) ((ViewGroup) ((ViewGroup) tile).getChildAt(1)).getChildAt(0)).getText().toString();
	}

	@Test
	public void bannerHotItemsTilesAndPagedItems() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.main_bootom_pym).performClick();
		// Idling 50 ms lets the tab switch and its first requests start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ListView list = (ListView) main.findViewById(R.id.food_item_view);
		ViewPager hot = (ViewPager) main.findViewById(R.id.viewpager);
		// 22 rows are one header, 20 items and the footer.
		await(() -> hot.getAdapter() != null && list.getCount() == 22);
		// The loading dialog must be closed once both loads have finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		main.findViewById(R.id.iv_food_header_main).performClick();
		Intent i = next(main);
		assertEquals(SpecialSubjectActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("foodie_party", i.getStringExtra("act_key_topic_path"));

		// The hot-item pager holds the item count plus 3 pages: 4 + 3 here, and 1 + 3 in the
		// one-item test.
		assertEquals(4 + 3, hot.getAdapter().getCount());
		shownPage(hot).performClick();
		i = next(main);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(206, ((Commodity) i.getSerializableExtra("key_item_detail")).id);
		hot.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		shownPage(hot).performClick();
		// remove returns true only if the TAE SDK recorded this item page, so the page shown at
		// index 3 must open through the SDK.
		assertTrue(TaeSDK.pages.remove("item:AAEm7yUAAeGwJedwSnHr4bb:" + FFApplication.TAOKE_PID));

		View candy = tile(main, R.id.ll_food_topic1, 0), guide = tile(main, R.id.ll_food_topic2, 2);
		assertEquals("糖果", title(candy));
		candy.performClick();
		i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FoodListActivity.class.getName(), i.getComponent().getClassName());
		// The candy tile opens the food list for a result with tag id 1.
		assertEquals("1", i.getStringExtra("key_tag_id"));
		assertEquals("美食攻略", title(guide));
		guide.performClick();
		i = next(main);
		assertEquals(CommonWebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("美食攻略", i.getStringExtra("key_activity_title"));
		assertEquals("http://topic.example/food.htm", i.getStringExtra("key_activity_url"));

		View end = list.findViewById(R.id.view_end);
		assertEquals(View.GONE, end.getVisibility());
		// a failed page is asked for again by the next scroll
		server.reply("v2/item", 200, "{\"status\":\"error\",\"error\":\"server busy\"}");
		// The toast count is taken before scrolling so the wait sees the failure's new toast.
		int toasts = ShadowToast.shownToastCount();
		list.setSelection(14);
		await(() -> ShadowToast.shownToastCount() > toasts);
		server.reply(null, 0, null);
		// Setting the selection inside the wait keeps scrolling until the page loads. 2 more items
		// make 24 rows, with the last item at 22 and the footer at 23, and the end marker then
		// shows.
		await(() -> { list.setSelection(15); return list.getCount() == 24; });
		assertEquals(222, ((Commodity) list.getItemAtPosition(22)).id);
		assertEquals(View.VISIBLE, end.getVisibility());
	}

	@Test
	public void oneHotItemFillsTheWholePager() throws Exception {
		// Reads the server's normal food page, keeps only its first hot item and serves the
		// trimmed page in its place.
		ObjectNode page = (ObjectNode) new ObjectMapper().readTree(new URL("http://127.0.0.1:" + server.getHttpPort() + "/ice/food_page/v1"));
		ArrayNode hotItems = (ArrayNode) page.get("data").get("hotItems");
		while (hotItems.size() > 1) hotItems.remove(1);
		server.reply("food_page/v1", 200, page.toString());
		MainActivity main = startMain();
		main.findViewById(R.id.main_bootom_pym).performClick();
		frames();
		ListView list = (ListView) main.findViewById(R.id.food_item_view);
		ViewPager hot = (ViewPager) main.findViewById(R.id.viewpager);
		await(() -> hot.getAdapter() != null && list.getCount() == 22);
		// One hot item still gives 3 extra pages, 4 in all, and the page shown opens that one
		// item.
		assertEquals(1 + 3, hot.getAdapter().getCount());
		shownPage(hot).performClick();
		assertEquals(206, ((Commodity) next(main).getSerializableExtra("key_item_detail")).id);
	}

	@Test
	public void aRetryAfterNoNetworkBuildsOnceAndAFailedLoadClosesTheDialog() throws Exception {
		// Starting offline makes the tab show its no-network view with the retry button.
		network(false);
		MainActivity main = startMain();
		main.findViewById(R.id.main_bootom_pym).performClick();
		frames();
		// The FoodFragment is taken from the fragment manager so the lookups below stay inside its
		// own view.
		Fragment food = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof FoodFragment) food = f;
		View page = food.getView();
		ListView list = (ListView) page.findViewById(R.id.food_item_view);
		network(true);
		// Items fail after the retry while the pager still loads, so the dialog must close on the
		// failed load.
		server.reply("v2/item", 200, "{\"status\":\"error\",\"error\":\"server busy\"}");
		page.findViewById(R.id.tv_no_net_ref).performClick();
		await(() -> ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		// Pausing and resuming must not rebuild the list, so after the retry and the resume the
		// header count stays 1.
		mainController.pause().resume();
		frames();
		assertEquals(1, list.getHeaderViewsCount());
	}
}
