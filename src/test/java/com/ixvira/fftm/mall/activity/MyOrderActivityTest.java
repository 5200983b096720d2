/*
 * Drives the orders screen, opened from the main screen's mine tab, against the test server. It
 * places 21 cancelled orders, one unpaid order and one paid order, then checks paging in pages of
 * 20, the status tabs, cancel and refund from a row, opening a row's detail, a failing list
 * request, pull to refresh and the two link rows. MallTestBase helpers hand each started screen on
 * to the next step, and last() reads the user's last order on the server.
 */
package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.model.OrderModel;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.PointsOrderListActivity;
import com.taobao.tae.sdk.TaeSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My orders from the mine tab: status tabs, paging, pull to refresh, cancel on a row, a row's detail, the two links. */
public class MyOrderActivityTest extends MallTestBase {

	@Test
	public void ordersArePagedFilteredRefreshedCancelledAndOpened() throws Exception {
		login("13700000601");
		// Each pass places an order and cancels it at once, giving 21 cancelled orders. With the
		// unpaid order and the paid dress that makes 23, more than one page of 20 can hold.
		for (int i = 0; i < 21; i++) call("order/v1/cancel", app.sid, "userId=" + app.userId + "&orderId=" + order(2, null));
		order(2, null);
		long dress = order(1, "4");
		// At this point last() is the dress order just placed, so only that order is marked paid.
		server.setPaid((String) last().get("orderSN"));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.doTransaction(4);
		// The main looper is idled so the tab switch is carried out before the order row on that
		// tab is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.rl_my_order);
		MyOrderActivity m = next(main, MyOrderActivity.class);
		waitDialogGone();
		// The three asserts after the count show the order: row 0 is the paid dress, row 1 the
		// unpaid order and row 2 the last cancelled one.
		assertEquals(20, orders(m).getCount());
		assertEquals("等待卖家发货", orderRow(m, 0, R.id.tv_order_status));
		assertEquals("等待买家付款", orderRow(m, 1, R.id.tv_order_status));
		assertEquals("交易取消", orderRow(m, 2, R.id.tv_order_status));
		// Scrolling to the last of the 20 rows asks for the next page, which adds the 3 remaining
		// orders.
		orderList(m).setSelection(19);
		waitFor(() -> orders(m).getCount() == 23);

		// The position passed includes the list's header views, so this taps the first order row,
		// which is the dress.
		orderList(m).performItemClick(null, orderList(m).getHeaderViewsCount(), 0);
		assertEquals(dress, next(m, MallOrderDetailActivity.class).getIntent().getLongExtra("order_id", 0));

		click(m, R.id.type_cancle);
		click(m, R.id.type_no_pay);
		waitDialogGone();
		assertEquals(1, orders(m).getCount());
		assertEquals("等待买家付款", orderRow(m, 0, R.id.tv_order_status));
		// On an unpaid order the cancel button asks a question, and confirm taps OK and waits for
		// the toast.
		orderRow(m, 0).findViewById(R.id.btn_cancle).performClick();
		confirm("操作成功");
		assertEquals("交易取消", orderRow(m, 0, R.id.tv_order_status));
		click(m, R.id.type_payed);
		waitDialogGone();
		// On a paid order the same button starts a refund, and the server's last order, the dress,
		// turns REFUNDING.
		orderRow(m, 0).findViewById(R.id.btn_cancle).performClick();
		confirm("操作成功");
		assertEquals("退款处理中...", orderRow(m, 0, R.id.tv_order_status));
		assertEquals("REFUNDING", last().get("userOrderComState"));
		click(m, R.id.type_wait_rec);
		waitDialogGone();
		// No order is waiting for receipt, so the tips view is shown.
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_tips).getVisibility());
		click(m, R.id.type_cancle);
		waitDialogGone();
		assertEquals(20, orders(m).getCount());
		// The server fails this path, so loading the done tab ends in a toast; the finally block
		// clears it for the later steps.
		server.brokenPath = "order/v1/list";
		try {
			click(m, R.id.type_done);
			waitDialogGone();
			assertEquals("获取订单列表失败", ShadowToast.getTextOfLatestToast());
		} finally {
			server.brokenPath = null;
		}

		click(m, R.id.type_all);
		waitDialogGone();
		// An order placed directly on the server only shows after a refresh, and the list is
		// scrolled to the top first.
		long added = order(2, null);
		orderList(m).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(m.findViewById(R.id.list));
		waitFor(() -> ((OrderModel) orders(m).getItem(0)).id == added);
		// The refresh reloads page one, so the count is back to 20, with the new order first.
		assertEquals(20, orders(m).getCount());

		click(m, R.id.rl_go_taobao);
		assertEquals("orders", TaeSDK.pages.get(TaeSDK.pages.size() - 1));
		click(m, R.id.rl_go_points);
		assertEquals(PointsOrderListActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pull(View list) {
		// Six events 20 ms apart at x=100: a down at y=50, moves to 70, 100, 300 and 600, and an
		// up at 600, which is a drag of 550 px.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 50, 70, 100, 300, 600, 600 };
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, 100, ys[i], 0));
	}
}
