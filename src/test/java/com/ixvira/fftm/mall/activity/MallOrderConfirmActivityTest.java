/*
 * Logs in a new user, makes two orders from the confirm screen, then reads them back from the test
 * server. The first order has no address, so paying is refused until one is added through
 * AddAdressActivity; the count, remark and pay type are then set. The second starts from the saved
 * address, adds another from the address list and picks it. It then pays with the ali option after
 * trying wechat.
 */
package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixvira.fftm.R;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The order confirm with a new, the only or a chosen address, count, remark and pay type; the order is created. */
public class MallOrderConfirmActivityTest extends MallTestBase {

	@Test
	public void ordersAreCreatedWithTheAddressCountRemarkAndPayTypeGiven() throws Exception {
		login("13700000301");
		MallItemDetailActivity d = detail(2);
		MallOrderConfirmActivity c = buy(d, 1);
		assertEquals(View.VISIBLE, c.findViewById(R.id.rl_mall_order_adress_add).getVisibility());
		click(c, R.id.bt_order_pay);
		// With no address, the pay button only shows a toast.
		assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
		click(c, R.id.lv_address_sel);
		AddAdressActivity a = next(c, AddAdressActivity.class);
		saveAddress(a, "张三", "13700000301", "人民路1号", 4, 1, 2);
		waitFor(a::isFinishing);
		back(c, a);
		assertEquals("张三", text(c, R.id.tv_order_concat_user));
		assertEquals("江苏省苏州市吴中区人民路1号", text(c, R.id.tv_order_concat_adress));
		click(c, R.id.tv_mall_buy_count_add);
		assertEquals("2", text(c, R.id.tv_mall_buy_count));
		// Two pieces at 129.00 give this total, and the server later records the same amount as
		// 25800 in hundredths.
		assertEquals("共计2件商品，¥258.00", text(c, R.id.tv_price_num_count));
		type(c, R.id.et_mall_order_remark, "周末送货");
		// The first tap on the ali row unticks it, so paying is refused until a second tap ticks
		// it again.
		click(c, R.id.rl_pay_ali);
		click(c, R.id.bt_order_pay);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		click(c, R.id.rl_pay_ali);
		click(c, R.id.bt_order_pay);
		waitFor(c::isFinishing);
		// The confirm finishes with result code 101; the detail behind it then finishes and opens
		// MyOrderActivity.
		assertEquals(101, shadowOf(c).getResultCode());
		back(d, c);
		assertTrue(d.isFinishing());
		assertEquals(MyOrderActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		List<Map<String, Object>> orders = server.orders(app.userId);
		assertEquals(25800, orders.get(0).get("orderAmount"));
		assertEquals("周末送货", orders.get(0).get("remark"));
		assertEquals("WAITINGFORPAY", orders.get(0).get("userOrderComState"));

		c = buy(detail(1), 1, "蓝色", "L");
		assertEquals("张三", text(c, R.id.tv_order_concat_user));
		click(c, R.id.lv_address_sel);
		AddressListActivity l = next(c, AddressListActivity.class);
		waitDialogGone();
		click(l, R.id.btn_add);
		a = next(l, AddAdressActivity.class);
		saveAddress(a, "李四", "13700000302", "中山路2号", 2, 1, 2);
		waitFor(a::isFinishing);
		back(l, a);
		ListView rows = l.findViewById(R.id.lv_mall_address);
		assertEquals(2, rows.getAdapter().getCount());
		// Picks the second row, which is the address just added, and the list returns to the
		// confirm.
		rows.performItemClick(null, 1, 0);
		back(c, l);
		assertEquals("李四", text(c, R.id.tv_order_concat_user));
		assertEquals("广东省深圳市南山区中山路2号", text(c, R.id.tv_order_concat_adress));
		click(c, R.id.rl_pay_wechat);
		// The two pay boxes exclude each other: ticking wechat unticks ali.
		assertTrue(((CheckBox) c.findViewById(R.id.cb_wechat_pay)).isChecked());
		assertTrue(!((CheckBox) c.findViewById(R.id.cb_ali_pay)).isChecked());
		click(c, R.id.rl_pay_ali);
		click(c, R.id.bt_order_pay);
		waitFor(c::isFinishing);
		Map<String, Object> o = server.orders(app.userId).get(1);
		assertEquals(9900, o.get("orderAmount"));
		assertEquals("李四", ((JsonNode) o.get("address")).get("consignee").getTextValue());
		// The stored order carries the chosen address and product 4, the one for the attributes
		// passed to buy; 9900 is the price of one piece.
		assertEquals(4, ((JsonNode) ((List<?>) o.get("goodsModels")).get(0)).get("productId").getIntValue());
	}
}
