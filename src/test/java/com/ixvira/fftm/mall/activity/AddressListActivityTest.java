/*
 * Walks the address book from a logged-in user's order confirm. One address is created on the
 * server first, and a second is added through AddAdressActivity after an empty phone is rejected.
 * The first is then edited, and the edit shows back on the confirm. A later order starts with the
 * new default. Deleting the first address must remove that one even though its row view was
 * reused, and a delete after logout fails and leaves the list as it was.
 */
package com.ixvira.fftm.mall.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.fftm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book reached from the order confirm: list, add with the area picker, edit, delete, default. */
public class AddressListActivityTest extends MallTestBase {

	@Test
	public void addressesAreListedAddedEditedDeletedAndTheDefaultIsTaken() throws Exception {
		login("13700000401");
		// Created through the server API with isDefault 0, which is why its row below shows no
		// default mark.
		call("address/?userId=" + app.userId, app.sid, "{\"consignee\":\"王五\",\"mobile\":\"13700000401\",\"province\":\"北京市\","
				+ "\"city\":\"北京\",\"district\":\"东城区\",\"address\":\"长安街1号\",\"zipcode\":\"100000\",\"isDefault\":0}");
		MallOrderConfirmActivity c = buy(detail(2), 1);
		assertEquals("王五", text(c, R.id.tv_order_concat_user));
		click(c, R.id.lv_address_sel);
		AddressListActivity l = next(c, AddressListActivity.class);
		waitDialogGone();
		ListView rows = l.findViewById(R.id.lv_mall_address);
		assertEquals("北京市北京东城区", row(rows, 0, R.id.tv_addr_area));
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.iv_default).getVisibility());

		click(l, R.id.btn_add);
		AddAdressActivity a = next(l, AddAdressActivity.class);
		// The save with an empty phone is refused with a toast, and nothing is saved.
		saveAddress(a, "赵六", "", "解放路3号", 3, 0, 1);
		assertEquals("请填写正确的电话号码", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.cb_default)).performClick();
		saveAddress(a, "赵六", "13700000402", "解放路3号", 3, 0, 1);
		waitFor(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		back(l, a);
		// The new address is listed second and is the one marked default.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("浙江省杭州西湖区", row(rows, 1, R.id.tv_addr_area));
		assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.iv_default).getVisibility());

		row(rows, 0).findViewById(R.id.btn_addr_edit).performClick();
		a = next(l, AddAdressActivity.class);
		assertEquals("编辑地址", text(a, R.id.tv_title));
		assertEquals("长安街1号", text(a, R.id.et_add_adress_stre));
		type(a, R.id.et_add_adress_stre, "长安街9号");
		click(a, R.id.bt_confirm_address);
		waitFor(a::isFinishing);
		back(l, a);
		assertEquals("长安街9号", row(rows, 0, R.id.tv_addr_street));
		click(l, R.id.btn_back);
		back(c, l);
		// The confirm's address line joins the fields differently from the list's area text, so
		// the two expected strings differ.
		assertEquals("北京市北京市东城区长安街9号", text(c, R.id.tv_order_concat_adress));

		// The next order starts with the address ticked as default rather than the first one
		// listed.
		c = buy(detail(1), 1, "蓝色", "L");
		assertEquals("赵六", text(c, R.id.tv_order_concat_user));
		click(c, R.id.lv_address_sel);
		l = next(c, AddressListActivity.class);
		waitDialogGone();
		ListView left = l.findViewById(R.id.lv_mall_address);
		View first = row(left, 0);
		first.findViewById(R.id.btn_addr_delete).performClick();
		// Cleared so that the wait below only sees the toast from this delete.
		ShadowToast.reset();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list scrolls while the delete is sent, and the row's view shows another address.
		left.getAdapter().getView(1, first, left);
		// Afterwards one row is left and the server lists one consignee, so the deleted address is
		// the first one, not the one the reused view now shows.
		waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, left.getAdapter().getCount());
		assertEquals("赵六", row(left, 0, R.id.tv_addr_name));
		// Splitting the server's reply on consignee and subtracting one gives the number of
		// addresses stored.
		assertEquals(1, call("address/?userId=" + app.userId, app.sid, null).split("consignee").length - 1);
		// Logged out on another phone: the server refuses the delete and the address stays.
		call("user/v2/logout", app.sid, null);
		row(left, 0).findViewById(R.id.btn_addr_delete).performClick();
		confirm("操作失败，no login");
		assertEquals(1, left.getAdapter().getCount());
		l.onBackPressed();
		back(c, l);
		assertEquals("赵六", text(c, R.id.tv_order_concat_user));
	}

	/**
	 * Builds a fresh row view with no convert view, so it reflects the adapter's current data
	 * rather than what is on screen.
	 */
	private static View row(ListView rows, int pos) {
		return rows.getAdapter().getView(pos, null, rows);
	}

	private static String row(ListView rows, int pos, int id) {
		return ((TextView) row(rows, pos).findViewById(id)).getText().toString();
	}
}
