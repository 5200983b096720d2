/*
 * Tests the collections screen, which shows locally stored favourites and the logged-in user's
 * server favourites in one list. open seeds both sides, logs in, restarts the app and then opens
 * the screen from the Mine tab as a user would, keeping the start intent so a result can be fed
 * back to main. The tests cover swipe and batch deletion on each side, the prompt that uploads
 * local items, and the loading dialog closing on empty or failed answers.
 */
package com.ixvira.fftm.ui.activity;

import com.ixvira.fftm.AppTestBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.listener.BaseVollyListener;
import com.ixvira.fftm.utils.PhoneCacheUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My collections from the mine tab: local and server items merged, synced, deleted; go shopping. */
public class MyCollectionActivityTest extends AppTestBase {

	/**
	 * Kept from open so that tests can hand the result back to main, rebuild the screen from the
	 * same intent and inspect the local table.
	 */
	private MainActivity main;
	private Intent start;
	private CollectionService service;

	/** Keeps local favourites, logs in with server favourites, then opens the collections from the mine tab. */
	private MyCollectionActivity open(String phone, long[] local, long... remote) throws Exception {
		// Local items are saved before login, and titles are prefixed with their id so the rows
		// can be recognised.
		service = ServiceFactory.createInstance(CollectionService.class);
		for (long id : local) {
			Commodity c = new Commodity();
			c.id = id;
			c.title = "本地" + id;
			service.collect(c);
		}
		// The stored ids are copied into PhoneCacheUtil's cache as well.
		PhoneCacheUtil.fillCache(service.getAllCollId(), true);
		// After storeLogin and restartApp the app starts logged in, so app.userId and app.sid are
		// set for the server calls below.
		storeLogin(phone, System.currentTimeMillis());
		restartApp();
		for (long id : remote)
			service.collect(app.userId, app.sid, id, new BaseVollyListener() {
				public void onResponse(String result) {
				}
			});
		// Server favourites are added asynchronously with an empty listener, so the test waits
		// until the server holds all of them.
		waitFor(() -> server.favorites(app.userId).size() == remote.length);
		prefs().edit().putBoolean("new_guide", true).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bootom_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_my_collection).performClick();
		// The Mine tab starts the screen for a result, and its intent is kept for receiveResult
		// later.
		start = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MyCollectionActivity.class, start).setup().get();
	}

	private static String title(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_goods_item_title)).getText().toString();
	}

	/** Swipes the row leftwards and taps the first button of the menu it shows. */
	static void swipeAndTap(ListView list, int row) {
		shadowOf(Looper.getMainLooper()).idle();
		// row is an adapter position and is turned into a child index by subtracting the first
		// visible position.
		View r = list.getChildAt(row - list.getFirstVisiblePosition());
		// The touch starts at 80% of the row width and the vertical centre, moves 200 px left and
		// lifts. The row's second child must then be visible as its menu.
		float x = r.getWidth() * 0.8f, y = r.getTop() + r.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 200, y, 0));
		View menu = ((ViewGroup) r).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
	}

	private static HashSet<Long> ids(Long... ids) {
		return new HashSet<Long>(Arrays.asList(ids));
	}

	@Test
	public void mergedListDeletesLocallyOrOnTheServerAndGoesShopping() throws Exception {
		MyCollectionActivity a = open("13400000011", new long[] { 101, 102 }, 201, 202);
		ListView list = (ListView) a.findViewById(R.id.list);
		// Two local and two server items give four rows. Declining the prompt leaves the local
		// table as it is.
		waitFor(() -> list.getCount() == 4);
		AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到本地有收藏，是否同步？", shadowOf(sync).getMessage().toString());
		sync.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The local items come first, newest collected first, followed by the server items with
		// titles from the server data.
		assertEquals("本地102", title(list, 0));
		assertEquals("本地101", title(list, 1));
		assertEquals("英式下午茶点心礼盒", title(list, 2));
		// The first swipe deletes local 101. Row 1 is then the first server item, so the second
		// swipe removes 202 on the server and leaves 201.
		swipeAndTap(list, 1);
		assertEquals(ids(102L), service.getAllCollId());
		swipeAndTap(list, 1);
		waitFor(() -> server.favorites(app.userId).size() == 1);
		assertEquals(ids(201L), server.favorites(app.userId));
		// Two rows remain: local 102 and server 201.
		assertEquals(2, list.getCount());

		a.findViewById(R.id.btn_edit).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_edit_check).getVisibility());
		// Select-all followed by delete removes the remaining item on each side. With nothing
		// left, the list and edit bar hide and the empty footer shows.
		a.findViewById(R.id.btn_check_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_to_del)).isChecked());
		a.findViewById(R.id.btn_del_check).performClick();
		waitFor(() -> server.favorites(app.userId).isEmpty());
		assertTrue(service.getAllCollId().isEmpty());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ll_edit_check).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_footer).getVisibility());

		a.findViewById(R.id.btn_go_shopping).performClick();
		assertTrue(a.isFinishing());
		// Go-shopping finishes with 4097, and feeding that result to main must select the first
		// bottom tab.
		assertEquals(4097, shadowOf(a).getResultCode());
		shadowOf(main).receiveResult(start, 4097, null);
		assertEquals(R.id.main_bootom_pmm, ((RadioGroup) main.findViewById(R.id.main_bootom_radio)).getCheckedRadioButtonId());
	}

	@Test
	public void syncUploadsLocalItemsAndEmptiesTheTable() throws Exception {
		// 103 is both local and on the server, so the merged list has three rows, not four.
		// Accepting the prompt uploads 101 and empties the local table, while the in-memory set of
		// collected ids keeps both.
		MyCollectionActivity a = open("13400000012", new long[] { 101, 103 }, 103, 201);
		ListView list = (ListView) a.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> service.getAllCollId().isEmpty());
		assertEquals(ids(101L, 103L, 201L), server.favorites(app.userId));
		assertTrue(PhoneCacheUtil.collMap.containsAll(ids(101L, 103L)));
		assertTrue(PhoneCacheUtil.dbColl.isEmpty());
	}

	@Test
	public void anEmptyOrFailedAnswerClosesTheDialog() throws Exception {
		// Neither remote ids nor local ids are passed, so the favourites wait in open passes at
		// once. An empty 200 body and then a 500 must each close the loading dialog.
		server.reply("favorite/get", 200, "");
		open("13400000013", new long[0]);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.reply("favorite/get", 500, "");
		Robolectric.buildActivity(MyCollectionActivity.class, start).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
