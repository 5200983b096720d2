/*
 * Places two orders for one user, marks the later one paid on the test server, and opens each from
 * MyOrderActivity. The unpaid order shows its amounts, address and remark, and keeps its status
 * when payment is cancelled. It is then cancelled through the confirm dialog, which hides the user
 * actions. The paid order takes an after-sales request and a refund, and the refund state is
 * checked on the server and in the list rows after going back.
 */
package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixvira.fftm.R;
import com.tencent.open.wpa.WPA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An order's detail from its row: status, pay (unpaid), cancel, refund and after-sales requests, contact. */
public class MallOrderDetailActivityTest extends MallTestBase {

	@Test
	public void detailShowsTheOrderAndCancelsOrAsksRefundAndAfterSales() throws Exception {
		login("13700000701");
		order(2, null);
		order(1, "4");
		// Only the most recently placed order is marked paid.
		server.setPaid((String) last().get("orderSN"));
		MyOrderActivity m = Robolectric.setupActivity(MyOrderActivity.class);
		waitDialogGone();

		// Row 1 holds the unpaid order and row 0 the paid one.
		MallOrderDetailActivity o = open(m, 1);
		assertEquals("等待买家付款", text(o, R.id.tv_trade_status));
		assertEquals("应付款：¥129.00", text(o, R.id.tv_payed_money));
		assertEquals("订单金额(含运费)：¥129.00", text(o, R.id.tv_order_total_price));
		assertEquals("入耳式蓝牙耳机", text(o, R.id.tv_goods_title));
		assertEquals("数量：x1", text(o, R.id.tv_my_order_goods_num));
		assertEquals("上海市上海市黄浦区南京路1号", text(o, R.id.tv_order_concat_adress));
		assertEquals("下午送", text(o, R.id.tv_remark));
		assertEquals(View.VISIBLE, o.findViewById(R.id.bt_mall_pay).getVisibility());
		click(o, R.id.bt_mall_pay);
		// Choosing ali in the pay dialog ends here with a cancel toast, and the status stays
		// unpaid.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_ali).performClick();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertEquals("等待买家付款", text(o, R.id.tv_trade_status));
		click(o, R.id.bt_mall_cancle_order);
		confirm("取消成功");
		assertEquals("交易取消", text(o, R.id.tv_trade_status));
		assertEquals("实付款：¥0.00", text(o, R.id.tv_payed_money));
		assertEquals(View.GONE, o.findViewById(R.id.ll_user_operation).getVisibility());
		click(o, R.id.btn_contact);
		assertEquals("1000000000", WPA.chats.get(WPA.chats.size() - 1));

		o = open(m, 0);
		assertEquals("等待卖家发货", text(o, R.id.tv_trade_status));
		assertEquals("实付款：¥99.00", text(o, R.id.tv_payed_money));
		assertEquals("雪纺碎花连衣裙", text(o, R.id.tv_goods_title));
		click(o, R.id.btn_apply_after_sales);
		confirm("确定成功");
		click(o, R.id.btn_apply_reback);
		confirm("操作成功");
		assertEquals("退款处理中...", text(o, R.id.tv_trade_status));
		// The refund reaches the server's copy of the order as REFUNDING.
		assertEquals("REFUNDING", last().get("userOrderComState"));
		click(o, R.id.btn_back);
		back(m, o);
		// The list refreshes after going back, so the new status is waited for; the cancelled
		// order keeps its status.
		waitFor(() -> orderRow(m, 0, R.id.tv_order_status).equals("退款处理中..."));
		assertEquals("交易取消", orderRow(m, 1, R.id.tv_order_status));
	}

	/**
	 * Adds the list's header count to the row, because performItemClick positions include headers.
	 */
	private MallOrderDetailActivity open(MyOrderActivity m, int row) throws Exception {
		orderList(m).performItemClick(null, orderList(m).getHeaderViewsCount() + row, 0);
		MallOrderDetailActivity o = next(m, MallOrderDetailActivity.class);
		waitDialogGone();
		return o;
	}
}
