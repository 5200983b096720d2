/*
 * Opens mall items from a search and checks item 601: prices, discount, location, the picture
 * carousel with its page dots, and the detail pager with three tabs. It also checks sales rows
 * with masked phones, collecting and uncollecting through both check boxes against the local
 * store, and the QQ contact. Item 901 shows a picture tip instead of dots. When logged in, a
 * collect that the server fails with 500 still lands locally. The second test loads item 3's sales
 * rows, opens its attributes and keeps the title across a rotation.
 */
package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.service.CollectionService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.ui.activity.SearchActivity;
import com.tencent.open.wpa.WPA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A mall item opened from a list: carousel, prices, sales, the three tabs, collect, QQ contact. */
public class MallItemDetailActivityTest extends MallTestBase {

	@Test
	public void mallItemsFromSearchShowPicturesPricesTabsCollectAndQq() throws Exception {
		SearchActivity s = Robolectric.setupActivity(SearchActivity.class);
		((EditText) s.findViewById(R.id.tv_search_input)).setText("商城");
		click(s, R.id.btn_search);
		ListView res = s.findViewById(R.id.result_listview);
		// Results arrive asynchronously; three is the count this search gets from the test server.
		waitFor(() -> res.getAdapter().getCount() == 3);
		// The local collection store, read to see what a collect or an uncollect wrote.
		CollectionService local = ServiceFactory.createInstance(CollectionService.class);

		MallItemDetailActivity d = open(s, res, 601);
		assertEquals("雪纺碎花连衣裙", text(d, R.id.tv_shop_goods_title));
		assertEquals("¥99.0", text(d, R.id.tv_shop_goods_price));
		assertEquals("¥199.0", text(d, R.id.tv_shop_goods_noprice));
		// The original price is struck through by its paint flag, not by its text.
		assertTrue((((TextView) d.findViewById(R.id.tv_shop_goods_noprice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("已售380件", text(d, R.id.tv_shop_goods_volume));
		assertEquals("5.0折", text(d, R.id.tv_shop_goods_ratio));
		assertEquals("浙江 杭州", text(d, R.id.tv_shop_goods_location));
		assertEquals(5, ((ViewPager) d.findViewById(R.id.vp_shop_goods_pics)).getAdapter().getCount());
		// The pager holds five pictures but there are three dots, so the dot count is not the
		// picture count.
		assertEquals(3, ((LinearLayout) d.findViewById(R.id.ll_point_group)).getChildCount());
		click(d, R.id.rl_show_pics);
		// Tapping the pictures moves the outer pager to its second page. The back button below
		// first returns it to page 0, and only a second back finishes the activity.
		assertEquals(1, d.mainPager.getCurrentItem());
		assertEquals(2, ((ListView) d.findViewById(R.id.ll_shop_goods_detail)).getAdapter().getCount());
		click(d, R.id.rb2);
		assertEquals(View.VISIBLE, d.findViewById(R.id.wv_goods_args).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.view_pics).getVisibility());
		click(d, R.id.rb3);
		assertEquals(View.VISIBLE, d.findViewById(R.id.view_sell).getVisibility());
		ListView sells = d.findViewById(R.id.list);
		assertTrue(sells.getAdapter().getCount() >= 2);
		// Reads the second-to-last sales row, so the check does not depend on how many rows come
		// before it.
		View row = sells.getAdapter().getView(sells.getAdapter().getCount() - 2, null, sells);
		assertEquals("138****5678", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals("¥99.0 x 1", ((TextView) row.findViewById(R.id.tv_price_count)).getText().toString());
		click(d, R.id.bt_mall_goods_back);
		assertEquals(0, d.mainPager.getCurrentItem());

		click(d, R.id.cb_coll_below);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) d.findViewById(R.id.cb_detail_coll)).isChecked());
		// Collecting while logged out writes the item id to the local store. Uncollecting from the
		// other check box empties it, and each box mirrors the other.
		assertTrue(local.getAllCollId().contains(601L));
		click(d, R.id.cb_detail_coll);
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(!((CheckBox) d.findViewById(R.id.cb_coll_below)).isChecked());
		assertTrue(local.getAllCollId().isEmpty());
		click(d, R.id.tv_qq_contact1);
		// WPA records each chat it is asked to open; the last one is the item's QQ number.
		assertEquals("123456789", WPA.chats.get(WPA.chats.size() - 1));
		click(d, R.id.bt_mall_goods_back);
		assertTrue(d.isFinishing());

		MallItemDetailActivity e = open(s, res, 901);
		assertEquals("入耳式蓝牙耳机", text(e, R.id.tv_shop_goods_title));
		// Item 901 hides the dots and shows the picture tip instead.
		assertEquals(View.GONE, e.findViewById(R.id.ll_point_group).getVisibility());
		assertEquals(View.VISIBLE, e.findViewById(R.id.tv_pic_tips).getVisibility());

		// logged in, a collect the server does not take for lack of network is kept locally
		login("13400000035");
		// From here on, favorite adds fail with status 500. The collect must still appear locally,
		// and that is waited for because it happens after the request.
		server.reply("favorite/add", 500, "");
		click(open(s, res, 601), R.id.cb_coll_below);
		waitFor(() -> local.getAllCollId().contains(601L));
	}

	@Test
	public void anItemWithoutPicturesShowsItsSalesOpensItsAttributesAndOutlivesARotation() throws Exception {
		MallItemDetailActivity d = detail(3);
		ListView sells = d.findViewById(R.id.list);
		// The sales adapter is set only after its data has loaded.
		waitFor(() -> sells.getAdapter() != null);
		View row = sells.getAdapter().getView(0, null, sells);
		assertEquals("长度 : 1米", ((TextView) row.findViewById(R.id.tv_attr)).getText().toString());
		// Rebinding row 0's view to row 1 clears the attribute text, so a reused view does not
		// keep the previous row's attributes.
		sells.getAdapter().getView(1, row, sells);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_attr)).getText().toString());
		click(d, R.id.bt_detail_buy_now);
		assertEquals("数据线 3条装", text(next(d, MallGoodsAttrActivity.class), R.id.tv_detail_dialog_goods_title));
		assertEquals("数据线 3条装", text(loaded(rotate(d)), R.id.tv_shop_goods_title));
	}

	/**
	 * Scans the search results for the commodity with this id, clicks its row and waits for the
	 * detail to finish loading.
	 */
	private MallItemDetailActivity open(SearchActivity s, ListView res, long id) throws Exception {
		int pos = 0;
		while (((Commodity) res.getAdapter().getItem(pos)).id != id) pos++;
		res.performItemClick(null, pos, id);
		MallItemDetailActivity d = next(s, MallItemDetailActivity.class);
		// Loading is done when the tip view exists and is either visible or the sales list has an
		// adapter, which covers items with and without sales.
		waitFor(() -> d.findViewById(R.id.tv_tips_no) != null
				&& (d.findViewById(R.id.tv_tips_no).getVisibility() == View.VISIBLE || ((ListView) d.findViewById(R.id.list)).getAdapter() != null));
		return d;
	}
}
