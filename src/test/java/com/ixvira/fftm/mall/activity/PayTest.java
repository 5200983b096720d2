package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.alipay.sdk.auth.AlipaySDK;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ixvira.fftm.R;
import com.ixvira.fftm.service.BaseService;
import com.ixvira.fftm.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Alipay (TaeUtils.pay) and WeChat Pay: the stand-ins answer unpaid unless the test sets them paid. */
public class PayTest extends MallTestBase {

	@Test
	public void unpaidAnswersLeaveOrdersWaitingAndPaidOnesBecomePaid() throws Exception {
		login("13700000501");
		call("address/?userId=" + app.userId, app.sid, ADDRESS);
		RequestQueue old = ReflectionHelpers.getStaticField(BaseService.class, "queue");
		// The URL rewriter replaces WeChat's API host with BASE_SERVER_URL, so the app's WeChat
		// requests reach the test server.
		RequestQueue wx = Volley.newRequestQueue(app, new HurlStack(url -> url.replace("https://api.mch.weixin.qq.com/", BaseService.BASE_SERVER_URL)));
		ReflectionHelpers.setStaticField(BaseService.class, "queue", wx);
		try {
			MallItemDetailActivity d = detail(2);
			MallOrderConfirmActivity c = buy(d, 1);
			click(c, R.id.bt_order_pay);
			waitFor(c::isFinishing);
			String earphone = (String) server.orders(app.userId).get(0).get("orderSN");
			assertEquals("out_trade_no=" + earphone + "&total_fee=129.0", AlipaySDK.orders.get(AlipaySDK.orders.size() - 1));
			assertEquals(101, shadowOf(c).getResultCode());

			MallItemDetailActivity e = detail(1);
			c = buy(e, 1, "蓝色", "L");
			click(c, R.id.rl_pay_wechat);
			int sent = IWXAPI.sent.size();
			click(c, R.id.bt_order_pay);
			waitFor(() -> IWXAPI.sent.size() > sent);
			String dress = (String) server.orders(app.userId).get(1).get("orderSN");
			// The prepay id sent to WeChat is "wx" followed by the dress order's number.
			assertEquals("wx" + dress, ((PayReq) IWXAPI.sent.get(sent)).prepayId);
			next(c, WXEntryActivity.class);
			// Coming back from WeChat resumes the confirm screen, which then sets the same result,
			// 101.
			resume(c);
			assertEquals(101, shadowOf(c).getResultCode());
			back(e, c);
			MyOrderActivity m = next(e, MyOrderActivity.class);
			waitDialogGone();
			assertEquals("等待买家付款", orderRow(m, 0, R.id.tv_order_status));
			assertEquals("等待买家付款", orderRow(m, 1, R.id.tv_order_status));
			// Row 1 is the earphone, and being unpaid it shows 0.0 as paid.
			assertEquals("¥0.0", orderRow(m, 1, R.id.tv_real_pay_right));

			AlipaySDK.paid = true;
			orderRow(m, 1).findViewById(R.id.btn_pay).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_ali).performClick();
			assertEquals("等待卖家发货", orderRow(m, 1, R.id.tv_order_status));
			server.setPaid(earphone);
			// With pay_param failing, the WeChat attempt ends in an error toast and the pay dialog
			// closes.
			server.brokenPath = "wx_pay_callback/pay_param";
			orderRow(m, 0).findViewById(R.id.btn_pay).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_wechat).performClick();
			waitFor(() -> "调起支付错误：null".equals(ShadowToast.getTextOfLatestToast()));
			server.brokenPath = null;
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			IWXAPI.paid = true;
			orderRow(m, 0).findViewById(R.id.btn_pay).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.rl_pay_wechat).performClick();
			// The request at index sent+1 is this second WeChat payment.
			waitFor(() -> IWXAPI.sent.size() > sent + 1);
			next(m, WXEntryActivity.class);
			// The dress is set paid before the screen resumes, so the reload shows row 0 at 99.0
			// and the earphone at 129.0.
			server.setPaid(dress);
			resume(m);
			waitDialogGone();
			assertEquals("等待卖家发货", orderRow(m, 0, R.id.tv_order_status));
			assertEquals("¥99.0", orderRow(m, 0, R.id.tv_real_pay_right));
			assertEquals("¥129.0", orderRow(m, 1, R.id.tv_real_pay_right));
		} finally {
			ReflectionHelpers.setStaticField(BaseService.class, "queue", old);
			wx.stop();
		}
	}
}
