/*
 * Covers daily sign-in on CheckActivity, the points history, the points mall from list to order,
 * the paged points order list, loading dialogs on failed answers, and quests that award points.
 * Screens are opened by clicking through from the Mine tab. next checks which activity was
 * started, builds it from that intent and keeps its controller in last, so a test can later stop
 * and restart it to reload. login fills the password form on the login screen that was started and
 * hands the result back to the screen that asked for it.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.activity.MyOrderActivity;
import com.ixvira.fftm.model.FreeItemOrderListModel;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Daily sign-in, points history, points mall and quests. */
public class PointsTest extends AppTestBase {

	/**
	 * Controller of the activity most recently built by next. A test copies it before calling next
	 * again when it still needs the earlier one.
	 */
	private ActivityController<?> last;

	private MainActivity mine() {
		// Marks the guide as seen before starting main, then switches to the Mine tab.
		prefs().edit().putBoolean("new_guide", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return tab(main, R.id.main_bootom_mine);
	}

	private static MainActivity tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Idling lets the tab's fragment transaction run before views inside the tab are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		last = Robolectric.buildActivity(cls, i).setup();
		return cls.cast(last.get());
	}

	/** Logs in on the login screen that from opened and hands the result back. */
	private void login(Activity from, String phone) throws Exception {
		LoginActivity l = next(from, LoginActivity.class);
		l.findViewById(R.id.rbt_login_account).performClick();
		type(l, R.id.et_login_telphone, phone);
		type(l, R.id.et_login_passwd, "abc123");
		l.findViewById(R.id.btn_login).performClick();
		waitFor(l::isFinishing);
		// Delivers the login screen's result code to from with the login intent, the way a return
		// from that screen would.
		shadowOf(from).receiveResult(l.getIntent(), shadowOf(l).getResultCode(), null);
	}

	private static String tip() {
		// Reads the tip text of the latest dialog, or null when that dialog has no tip view.
		View v = ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/**
	 * Collects every view under v with the given id, depth-first in child order, so repeated list
	 * rows come out top to bottom.
	 */
	private static List<View> views(View v, int id, List<View> out) {
		if (v.getId() == id) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, out);
		return out;
	}

	private static String texts(Activity a, int id) {
		List<String> l = new ArrayList<String>();
		// The texts are joined as a list string such as "[a, b]", which the tests compare whole.
		for (View v : views(a.getWindow().getDecorView(), id, new ArrayList<View>())) l.add(((TextView) v).getText().toString());
		return l.toString();
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper is found by id, and its inner ListView holds the rows.
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	private void order(long itemId) throws Exception {
		// Places a free-item order by POSTing straight to the test server with the session id
		// header, so orders exist without the UI. Any status other than 200 fails.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/ice/order/free_item?name=x&mobile="
				+ app.userPhone + "&userId=" + app.userId + "&freeItemId=" + itemId).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("sid", app.sid);
		assertEquals(200, c.getResponseCode());
	}

	private static String day(Calendar c) {
		return DateFormat.format("yyyy-MM-dd", c).toString();
	}

	/**
	 * A day counts as marked when the calendar cell tagged with its yyyy-MM-dd date has the
	 * focused-date drawable as its background. A missing cell or background counts as unmarked.
	 */
	private static boolean marked(Activity a, String day) {
		View cell = a.findViewById(R.id.popupwindow_calendar).findViewWithTag(day);
		return cell != null && cell.getBackground() != null
				&& shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.calendar_date_focused;
	}

	@Test
	public void dailySignMarksMonthsSignsOnceAndGreysDoneQuests() throws Exception {
		// The first field returned by registerOnServer is parsed as the new user's id for the
		// records added below.
		long id = Long.parseLong(registerOnServer("13600000001")[0]);
		prefs().edit().putBoolean("REGIST", true).commit();
		MainActivity main = mine();
		main.findViewById(R.id.btn_mine_sign).performClick();
		CheckActivity check = next(main, CheckActivity.class);
		ActivityController<?> checkCtl = last;
		// Logged out, the screen shows the no-login hint. Tapping sign opens login, after which
		// the button offers today's +1 and the balance reads 0.
		assertEquals(View.VISIBLE, check.findViewById(R.id.tv_no_login).getVisibility());
		assertEquals("签到赚积分", text(check, R.id.btn_sign));
		check.findViewById(R.id.btn_sign).performClick();
		login(check, "13600000001");
		waitFor(() -> text(check, R.id.btn_sign).equals("今日签到   +1"));
		assertEquals("0", text(check, R.id.tv_my_point));

		// One sign-in must toast success, move the button to tomorrow's +2, raise the balance to
		// 101 and mark today. A first-sign dialog then offers the points history screen.
		check.findViewById(R.id.btn_sign).performClick();
		waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("明日签到   +2", text(check, R.id.btn_sign));
		assertEquals("101", text(check, R.id.tv_my_point));
		Calendar c = Calendar.getInstance();
		assertTrue(marked(check, day(c)));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("首签送积分", shadowOf(first).getTitle().toString());
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PointsListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A second sign-in on the same day only toasts that today is already signed.
		check.findViewById(R.id.btn_sign).performClick();
		waitFor(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));

		// Picks day 1 of this month, or day 2 when today is the 1st, so the added record never
		// lands on today. The second record falls on the same day one month earlier.
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		String thisMonth = day(c);
		server.addRecord(id, 0, "每日签到", 0, c.getTimeInMillis());
		c.add(Calendar.MONTH, -1);
		String lastMonth = day(c);
		server.addRecord(id, 0, "每日签到", 0, c.getTimeInMillis());
		// A 20-point search-quest record is added for the quest checks after the reload.
		server.addRecord(id, 102, "完成任务：搜索商品", 20, System.currentTimeMillis());
		// Going back one month must show that month's year-month title and mark last month's day.
		// Going forward again must mark both the added day and today.
		check.findViewById(R.id.calendar_last_month).performClick();
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月", text(check, R.id.calendar_month));
		waitFor(() -> marked(check, lastMonth));
		check.findViewById(R.id.calendar_next_month).performClick();
		waitFor(() -> marked(check, thisMonth));
		assertTrue(marked(check, day(Calendar.getInstance())));

		// Stopping and restarting the screen makes it load again. Quest 1 then shows done with its
		// points label hidden, quest 5 shows undone, and a toast reports the quests still open.
		checkCtl.pause().stop().restart().start().resume();
		waitFor(() -> text(check, R.id.tv_act_point_ri1).equals("√已完成"));
		assertEquals(View.GONE, check.findViewById(R.id.tv_act_point1).getVisibility());
		assertEquals("未完成", text(check, R.id.tv_act_point_ri5));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("有个4新手任务还未完成："));
	}

	@Test
	public void pointsHistoryShowsAllIncomeAndSpendingWithTheTotal() throws Exception {
		prefs().edit().putBoolean("REGIST", true).commit();
		storeLogin("13600000002", System.currentTimeMillis());
		restartApp();
		long now = System.currentTimeMillis();
		// The records are two hours old, one hour old and current. The list shows them newest
		// first, with a total of 500 + 1 - 200 = 301.
		server.addRecord(app.userId, 300, "活动奖励", 500, now - 7200000);
		server.addRecord(app.userId, 0, "每日签到", 1, now - 3600000);
		server.addRecord(app.userId, 200, "兑换精美帆布袋", -200, now);
		MainActivity main = mine();
		main.findViewById(R.id.rl_my_points).performClick();
		PointsListActivity pl = next(main, PointsListActivity.class);
		waitFor(() -> texts(pl, R.id.tv_detail).equals("[兑换精美帆布袋, 每日签到, 活动奖励]") && text(pl, R.id.tv2).equals("301"));
		assertEquals("[-200, +1, +500]", texts(pl, R.id.tv_points));
		// Only the newest row's time is checked, against now in 24-hour form.
		assertTrue(texts(pl, R.id.tv_time).startsWith("[" + DateFormat.format("yyyy-MM-dd kk:mm:ss", now)));
		List<View> points = views(pl.getWindow().getDecorView(), R.id.tv_points, new ArrayList<View>());
		// Spending is drawn in black and income in red.
		assertEquals(pl.getResources().getColor(R.color.black), ((TextView) points.get(0)).getCurrentTextColor());
		assertEquals(pl.getResources().getColor(R.color.red), ((TextView) points.get(1)).getCurrentTextColor());
		// The income and spending filters each narrow the list, and "all" brings back the three
		// rows.
		pl.findViewById(R.id.type_in).performClick();
		waitFor(() -> texts(pl, R.id.tv_detail).equals("[每日签到, 活动奖励]"));
		pl.findViewById(R.id.type_out).performClick();
		waitFor(() -> texts(pl, R.id.tv_detail).equals("[兑换精美帆布袋]"));
		pl.findViewById(R.id.type_all).performClick();
		waitFor(() -> texts(pl, R.id.tv_points).equals("[-200, +1, +500]"));
	}

	@Test
	public void pointsMallExchangesAfterLoginAndTipsOnASmallBalance() throws Exception {
		long id = Long.parseLong(registerOnServer("13600000003")[0]);
		// 600 points covers the 500-point item, but the 100 left afterwards is short of the
		// 200-point bag.
		server.addRecord(id, 300, "活动奖励", 600, System.currentTimeMillis());
		MainActivity main = mine();
		main.findViewById(R.id.btn_mine_point_goods).performClick();
		PointsMallGoodsActivity mall = next(main, PointsMallGoodsActivity.class);
		waitFor(() -> texts(mall, R.id.tv_goods_title).equals("[精美帆布袋, 支付宝红包 5元, 定制马克杯]"));
		assertEquals("[200, 500, 300]", texts(mall, R.id.tv_goods_price));
		ListView l = list(mall);
		// The second row is clicked through the list, so the item click listener runs with the
		// real position and id.
		View row = views(l, R.id.tv_goods_title, new ArrayList<View>()).get(1);
		int pos = l.getPositionForView(row);
		l.performItemClick(row, pos, l.getItemIdAtPosition(pos));
		PointsMallGoodsDetailActivity detail = next(mall, PointsMallGoodsDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_need).equals("500分"));
		assertEquals("支付宝红包 5元", text(detail, R.id.tv_goods_title));
		// Buying while logged out shows a login tip. After the login result returns, the detail
		// screen starts the order confirmation by itself, so the test waits for that start.
		detail.findViewById(R.id.btn_buy_now).performClick();
		assertEquals("请先登陆，才能兑换商品。", tip());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		login(detail, "13600000003");
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		PointsOrderConfirmActivity confirm = next(detail, PointsOrderConfirmActivity.class);
		// For this item the confirm form shows the rl_alipay row and prefills the logged-in phone.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.rl_alipay).getVisibility());
		assertEquals("13600000003", text(confirm, R.id.et_phone));
		type(confirm, R.id.et_name, "张三");
		type(confirm, R.id.et_alipay, "zhangsan@example.com");
		confirm.findViewById(R.id.btn_buy_now).performClick();
		// A successful exchange finishes the confirm screen, toasts success and opens the order
		// list, where the new order shows as pending.
		waitFor(confirm::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		PointsOrderListActivity orders = next(confirm, PointsOrderListActivity.class);
		waitFor(() -> texts(orders, R.id.tv_name).equals("[支付宝红包 5元]"));
		assertEquals("[待处理]", texts(orders, R.id.tv_status));

		// The get button on the order list leads back to the mall. The buy button in the first row
		// opens the bag's detail.
		orders.findViewById(R.id.btn_get).performClick();
		PointsMallGoodsActivity mall2 = next(orders, PointsMallGoodsActivity.class);
		waitFor(() -> texts(mall2, R.id.tv_goods_title).startsWith("[精美帆布袋"));
		views(list(mall2), R.id.btn_buy, new ArrayList<View>()).get(0).performClick();
		PointsMallGoodsDetailActivity bag = next(mall2, PointsMallGoodsDetailActivity.class);
		waitFor(() -> text(bag, R.id.tv_need).equals("200分"));
		bag.findViewById(R.id.btn_buy_now).performClick();
		// With 100 points left, the bag is refused with a balance tip. Cancelling closes the tip
		// without starting any screen.
		waitFor(() -> "您当前积分不足，赚积分再来参加活动吧！".equals(tip()));
		android.app.Dialog poor = ShadowDialog.getLatestDialog();
		poor.findViewById(R.id.btn_cancle).performClick();
		assertFalse(poor.isShowing());
		assertNull(shadowOf(bag).getNextStartedActivity());
	}

	@Test
	public void pointsOrderListPagesAndShowsOrdersAfterAnEmptyAnswer() throws Exception {
		prefs().edit().putBoolean("REGIST", true).commit();
		storeLogin("13600000004", System.currentTimeMillis());
		restartApp();
		MainActivity main = mine();
		main.findViewById(R.id.rl_my_order).performClick();
		MyOrderActivity my = next(main, MyOrderActivity.class);
		my.findViewById(R.id.rl_go_points).performClick();
		PointsOrderListActivity orders = next(my, PointsOrderListActivity.class);
		// Logged in with no orders, the list shows its empty view first.
		waitFor(() -> orders.findViewById(R.id.no_order).getVisibility() == View.VISIBLE);
		// The record is sized as 21 × 200 + 300 = 4500 points, covering the 21 orders of item 1
		// and the later order of item 3.
		server.addRecord(app.userId, 300, "活动奖励", 21 * 200 + 300, System.currentTimeMillis());
		for (int i = 0; i < 21; i++) order(1);
		last.pause().stop().restart().start().resume();
		ListView l = list(orders);
		// After a reload the first page holds 20 orders. The adapter reports two more rows than
		// orders.
		waitFor(() -> l.getAdapter().getCount() == 20 + 2);
		assertEquals(View.VISIBLE, l.getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.no_order).getVisibility());
		// Selecting position 20 loads the next page, which brings in the 21st order.
		l.setSelection(20);
		waitFor(() -> l.getAdapter().getCount() == 21 + 2);
		l.setSelection(21);
		shadowOf(Looper.getMainLooper()).idle();
		// A newer order of item 3 must appear at adapter position 1 after another reload.
		order(3);
		last.pause().stop().restart().start().resume();
		waitFor(() -> "定制马克杯".equals(((FreeItemOrderListModel) l.getItemAtPosition(1)).title));
	}

	@Test
	public void pointsDetailAndOrderListCloseTheirLoadingOnAFailedAnswer() throws Exception {
		prefs().edit().putBoolean("REGIST", true).commit();
		storeLogin("13600000006", System.currentTimeMillis());
		restartApp();
		try {
			// brokenPath makes the request for item 2 fail. The loading dialog must close with a
			// toast, and buy must then fail the same way without starting a screen.
			server.brokenPath = "free_item/2";
			Intent i = new Intent(app, PointsMallGoodsDetailActivity.class).putExtra(PointsMallGoodsDetailActivity.KEY_ITEM_ID, 2L);
			PointsMallGoodsDetailActivity detail = Robolectric.buildActivity(PointsMallGoodsDetailActivity.class, i).setup().get();
			android.app.Dialog loading = ShadowDialog.getLatestDialog();
			waitFor(() -> "获取商品信息失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(loading.isShowing());
			// Clearing the toast makes the next wait need a fresh toast, not the one from loading.
			ShadowToast.reset();
			detail.findViewById(R.id.btn_buy_now).performClick();
			waitFor(() -> "获取商品信息失败".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing());
			assertNull(shadowOf(detail).getNextStartedActivity());

			// The order list is checked first with a broken path and then with a 500 reply, each
			// expecting its own toast. The finally undoes both settings even if an assertion
			// fails.
			server.brokenPath = "order/free_item";
			Robolectric.buildActivity(PointsOrderListActivity.class).setup();
			android.app.Dialog orders = ShadowDialog.getLatestDialog();
			waitFor(() -> "获取积分订单失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(orders.isShowing());
			server.brokenPath = null;
			server.reply("order/free_item", 500, "");
			Robolectric.buildActivity(PointsOrderListActivity.class).setup();
			android.app.Dialog failed = ShadowDialog.getLatestDialog();
			waitFor(() -> app.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(failed.isShowing());
		} finally {
			server.brokenPath = null;
			server.reply(null, 0, null);
		}
	}

	private void search(MainActivity main) throws Exception {
		// Searches from the More tab and waits until loading ends. The first search runs logged
		// out and must not award points.
		tab(main, R.id.main_bootom_more).findViewById(R.id.btn_search).performClick();
		SearchActivity a = next(main, SearchActivity.class);
		type(a, R.id.tv_search_input, "包邮");
		a.findViewById(R.id.btn_search).performClick();
		waitFor(() -> !a.isLoading());
	}

	private void earned(String quest) throws Exception {
		// Waits for the quest's flag, checks the award toast and clears toasts, so each quest
		// needs its own toast.
		waitFor(() -> prefs().getBoolean(quest, false));
		assertEquals("完成任务，积分+20", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void questsEarnPointsOnceWhenLoggedIn() throws Exception {
		registerOnServer("13600000005");
		MainActivity main = mine();
		search(main);
		tab(main, R.id.main_bootom_mine).findViewById(R.id.btn_mine_go_login).performClick();
		login(main, "13600000005");
		// The first award after logging in is for REGIST.
		earned("REGIST");
		search(main);
		earned("QUERY");
		tab(main, R.id.main_bootom_more).findViewById(R.id.rl_pyg_jiaju).performClick();
		next(main, PygActivity.class);
		earned("VIEWCATEGORY");
		ListView topics = (ListView) tab(main, R.id.main_bootom_topic).findViewById(R.id.lv_topic_set);
		waitFor(() -> topics.getCount() > 2);
		// Clicks the item at position 1 with a null view. Waiting for more than two rows first
		// makes sure that item exists.
		topics.performItemClick(null, 1, 0);
		SpecialSubjectActivity topic = next(main, SpecialSubjectActivity.class);
		earned("VIEWTOPIC");
		waitFor(() -> topic.findViewById(R.id.iv_goods_item_collect) != null);
		topic.findViewById(R.id.iv_goods_item_collect).performClick();
		earned("ADDFAVORITE");
		tab(main, R.id.main_bootom_mine).findViewById(R.id.btn_mine_sign).performClick();
		CheckActivity check = next(main, CheckActivity.class);
		// Five quests at 20 points each give 100 points, and every quest row must show done.
		waitFor(() -> text(check, R.id.tv_my_point).equals("100"));
		waitFor(() -> texts(check, R.id.tv_act_point_ri5).equals("[√已完成]"));
		for (int row : new int[] { R.id.tv_act_point_ri1, R.id.tv_act_point_ri2, R.id.tv_act_point_ri3, R.id.tv_act_point_ri4 })
			assertEquals("√已完成", text(check, row));
	}
}
