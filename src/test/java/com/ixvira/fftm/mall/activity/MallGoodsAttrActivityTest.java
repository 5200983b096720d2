/*
 * Follows item 1 from its detail into MallGoodsAttrActivity. Buying checks that every attribute is
 * picked and that the count fits the chosen product's stock; the choice survives leaving and
 * returning. A user who is not logged in goes to LoginActivity first, and then the order confirm
 * receives the chosen product. Item 2, opened through the attribute line, has no attribute rows
 * and passes count and stock on. An item with one product and an empty attribute string is sent
 * straight back as the result.
 */
package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.model.OrderGoodsModel;
import com.ixvira.fftm.mall.model.ShopItem;
import com.ixvira.fftm.mall.model.ShopProduct;
import com.ixvira.fftm.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Every attribute picked, count within stock, login when needed, then the order confirm. */
public class MallGoodsAttrActivityTest extends MallTestBase {

	@Test
	public void attributesAndCountAreCheckedThenLoginLeadsToConfirm() throws Exception {
		MallItemDetailActivity d = detail(1);
		click(d, R.id.bt_detail_buy_now);
		MallGoodsAttrActivity a = next(d, MallGoodsAttrActivity.class);
		assertEquals("立即购买", text(a, R.id.bt_detail_dialog_buy_now));
		click(a, R.id.bt_detail_dialog_buy_now);
		assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
		View attrs = a.findViewById(R.id.ll_mall_attrs);
		find(attrs, "红色").performClick();
		find(attrs, "M").performClick();
		// The selection tip lists the chosen values, each followed by a space.
		assertEquals("红色 M ", text(a, R.id.tv_attr_sel_tips));
		// After leaving and returning, the attribute rows are not added twice, and the choice and
		// stock stay as they were.
		leaveAndReturn(a);
		assertEquals(2, ((ViewGroup) attrs).getChildCount());
		assertEquals("红色 M ", text(a, R.id.tv_attr_sel_tips));
		assertEquals("5", text(a, R.id.tv_mall_goods_nums));
		// Five taps push against the stock of 5 and the last one is refused. The count stays at 5,
		// since two decrements later leave the 3 that are ordered below.
		for (int i = 0; i < 5; i++) click(a, R.id.tv_mall_buy_count_add);
		assertEquals("已到最大库存", ShadowToast.getTextOfLatestToast());
		// Switching size keeps the count of 5 while the stock drops to 3, so buying is refused
		// until two decrements bring the count to 3.
		find(attrs, "L").performClick();
		assertEquals("3", text(a, R.id.tv_mall_goods_nums));
		click(a, R.id.bt_detail_dialog_buy_now);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		click(a, R.id.tv_mall_buy_count_mina);
		click(a, R.id.tv_mall_buy_count_mina);
		click(a, R.id.bt_detail_dialog_buy_now);

		LoginActivity l = next(a, LoginActivity.class);
		// The account is created on the server only now, while the login screen is already open.
		registerOnServer("13700000101");
		((EditText) l.findViewById(R.id.et_login_telphone)).setText("13700000101");
		((EditText) l.findViewById(R.id.et_login_passwd)).setText("abc123");
		click(l, R.id.btn_login);
		waitFor(l::isFinishing);
		back(a, l);
		// A successful login returns to the attribute screen, which finishes and hands the order
		// to the detail, and the detail opens the confirm.
		assertTrue(a.isFinishing());
		back(d, a);
		OrderGoodsModel g = (OrderGoodsModel) next(d, MallOrderConfirmActivity.class).getIntent().getSerializableExtra("order_goods_info");
		assertEquals("颜色 : 红色\n尺码 : L", g.goodsAttr);
		// The ids of the chosen attribute values are joined by a vertical bar.
		assertEquals("11|22", g.goodsAttrIds);
		assertEquals(Long.valueOf(2), g.productId);
		assertEquals(3, g.goodsNumber);
		assertEquals(9900, g.goodsPrice);

		MallItemDetailActivity e = detail(2);
		click(e, R.id.tv_mall_goods_show_attrs);
		a = next(e, MallGoodsAttrActivity.class);
		// Opened from the attribute line, the button reads differently and the attribute rows stay
		// hidden for this item.
		assertEquals("确定", text(a, R.id.bt_detail_dialog_buy_now));
		assertEquals(View.GONE, a.findViewById(R.id.ll_mall_attrs).getVisibility());
		String stock = text(a, R.id.tv_mall_goods_nums);
		click(a, R.id.tv_mall_buy_count_add);
		click(a, R.id.bt_detail_dialog_buy_now);
		back(e, a);
		MallOrderConfirmActivity c = next(e, MallOrderConfirmActivity.class);
		g = (OrderGoodsModel) c.getIntent().getSerializableExtra("order_goods_info");
		assertEquals(2, g.goodsNumber);
		assertEquals(null, g.goodsAttr);
		// The stock shown on the attribute screen is passed on as a long extra alongside the
		// goods.
		assertEquals(Long.parseLong(stock), c.getIntent().getLongExtra("order_goods_storage", 0));
		// Two pieces give this total; the confirm test sees the same amount for two of item 2.
		assertEquals("¥258.00", text(c, R.id.tv_mall_order_price_count));

		// An item sold as one product, with no sale attributes.
		ShopItem one = (ShopItem) a.getIntent().getSerializableExtra(MallGoodsAttrActivity.KEY_GOODS_ITEM);
		// Reuses the item from the intent, with its products replaced by a single one whose
		// attribute string is empty.
		one.products = new ShopProduct[] { new ShopProduct() };
		one.products[0].id = 9;
		one.products[0].goodsAttr = "";
		a = Robolectric.buildActivity(MallGoodsAttrActivity.class, new Intent(app, MallGoodsAttrActivity.class)
				.putExtra(MallGoodsAttrActivity.KEY_GOODS_ITEM, one)).setup().get();
		click(a, R.id.bt_detail_dialog_buy_now);
		// With no attribute to pick, buying succeeds at once and the goods come back as the
		// activity's result intent.
		g = (OrderGoodsModel) shadowOf(a).getResultIntent().getSerializableExtra("order_goods_info");
		assertEquals(Long.valueOf(9), g.productId);
	}
}
