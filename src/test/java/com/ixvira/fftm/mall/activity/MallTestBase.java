package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.auth.AlipaySDK;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.service.BaseService;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall screens' tests: follow started screens, hand results back, find views, buy an item, set up orders. */
public abstract class MallTestBase extends AppTestBase {

	private final Map<Activity, Intent> starts = new HashMap<Activity, Intent>();
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@After
	public void unpaid() {
		AlipaySDK.paid = false;
		IWXAPI.paid = false;
	}

	protected void login(String phone) throws Exception {
		storeLogin(phone, System.currentTimeMillis());
		restartApp();
	}

	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		starts.put(c.get(), i);
		controllers.put(c.get(), c);
		return c.get();
	}

	/** The screen comes back to the front, as after another app (a payment) was shown over it. */
	protected void resume(Activity a) {
		controllers.get(a).pause().resume();
	}

	/** The user leaves the screen, for the home screen, and comes back to it. */
	protected void leaveAndReturn(Activity a) {
		controllers.get(a).pause().stop().restart().resume();
	}

	/** The system makes the screen again from the state it saved, as after a rotation; the new screen. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T rotate(T a) {
		ActivityController<?> c = controllers.remove(a).recreate();
		controllers.put(c.get(), c);
		return (T) c.get();
	}

	/** Hands the finished screen's result to the screen that started it. */
	protected void back(Activity to, Activity done) {
		shadowOf(to).receiveResult(starts.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	protected static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	protected static void waitDialogGone() throws Exception {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	protected MallItemDetailActivity detail(long mallId) throws Exception {
		Intent i = new Intent(app, MallItemDetailActivity.class).putExtra(MallItemDetailActivity.KEY_GOODS_ITEM_ID, mallId);
		ActivityController<MallItemDetailActivity> c = Robolectric.buildActivity(MallItemDetailActivity.class, i).setup();
		controllers.put(c.get(), c);
		return loaded(c.get());
	}

	protected static MallItemDetailActivity loaded(MallItemDetailActivity d) throws Exception {
		waitFor(() -> d.findViewById(R.id.tv_shop_goods_title) != null && text(d, R.id.tv_shop_goods_title).length() > 0);
		return d;
	}

	/** Picks the tags and the count on the attribute sheet, buys, and follows the item screen to the order confirm. */
	protected MallOrderConfirmActivity buy(MallItemDetailActivity d, int count, String... tags) throws Exception {
		click(d, R.id.bt_detail_buy_now);
		MallGoodsAttrActivity a = next(d, MallGoodsAttrActivity.class);
		for (String t : tags) find(a.findViewById(R.id.ll_mall_attrs), t).performClick();
		for (int n = 1; n < count; n++) click(a, R.id.tv_mall_buy_count_add);
		click(a, R.id.bt_detail_dialog_buy_now);
		back(d, a);
		MallOrderConfirmActivity c = next(d, MallOrderConfirmActivity.class);
		waitDialogGone();
		return c;
	}

	/** Fills the address screen, the area by the wheel positions in city.json, and taps save. */
	protected void saveAddress(AddAdressActivity a, String name, String phone, String street, int... area) throws Exception {
		type(a, R.id.et_add_adress_name, name);
		type(a, R.id.et_add_adress_phone, phone);
		type(a, R.id.et_add_adress_stre, street);
		type(a, R.id.et_add_adress_postcode, "215000");
		click(a, R.id.ll_add_address_sel_area);
		Dialog wheels = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.id_province, R.id.id_city, R.id.id_area };
		for (int i = 0; i < 3; i++) ((WheelView) wheels.findViewById(ids[i])).setCurrentItem(area[i]);
		wheels.findViewById(R.id.tv_ok_btn).performClick();
		click(a, R.id.bt_confirm_address);
	}

	/** A call to the server replacement as the app makes it, for setting up state. */
	protected static String call(String path, String sid, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BaseService.BASE_SERVER_URL + path).openConnection();
		c.setRequestProperty("sid", sid);
		if (json != null) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(json.getBytes("UTF-8"));
			}
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	protected static ListView orderList(MyOrderActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	protected static BaseAdapter orders(MyOrderActivity a) {
		return (BaseAdapter) ((HeaderViewListAdapter) orderList(a).getAdapter()).getWrappedAdapter();
	}

	protected static View orderRow(MyOrderActivity a, int pos) {
		return orders(a).getView(pos, null, orderList(a));
	}

	protected static String orderRow(MyOrderActivity a, int pos, int id) {
		return ((TextView) orderRow(a, pos).findViewById(id)).getText().toString();
	}

	protected static final String ADDRESS = "{\"consignee\":\"孙七\",\"mobile\":\"13700000999\",\"province\":\"上海市\",\"city\":\"上海\","
			+ "\"district\":\"黄浦区\",\"address\":\"南京路1号\",\"zipcode\":\"200000\",\"isDefault\":1}";

	/** Taps OK on the question shown and waits for the toast that answers it. */
	protected static void confirm(String toast) throws Exception {
		ShadowToast.reset();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected Map<String, Object> last() {
		List<Map<String, Object>> all = server.orders(app.userId);
		return all.get(all.size() - 1);
	}

	/** An order placed on the server for the logged-in user; its id. */
	protected long order(long goodsId, String productId) throws Exception {
		call("order/v1?userId=" + app.userId, app.sid, "{\"goodsModels\":[{\"goodsId\":" + goodsId + ",\"goodsNumber\":1,\"productId\":" + productId
				+ "}],\"remark\":\"下午送\",\"address\":" + ADDRESS + "}");
		return (Long) last().get("id");
	}
}
