/*
 * Opens the digital category list and taps three items to check that each kind opens a different
 * page. 901 opens the mall goods detail, 902 opens a TAE item page without starting an activity,
 * and 903 opens the in-app web page. The web page part feeds page-finished events to the
 * WebViewClient by hand to build a history. It then checks that back steps through that history
 * without finishing, that share passes the item on, and that close finishes the activity.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.mall.activity.MallItemDetailActivity;
import com.ixvira.fftm.model.Commodity;
import com.taobao.tae.sdk.TaeSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** Tapping an item opens the mall goods detail, the TAE item page or the in-app item web page. */
public class WebViewActivityTest extends AppTestBase {

	/**
	 * Clicks every row whose item has the given id and returns the next started intent, which is
	 * null when the tap started no activity.
	 */
	private Intent tap(PygActivity pyg, long id) {
		ListView list = (ListView) ((PullToRefreshBase<?>) pyg.findViewById(R.id.one_line_view)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Commodity && ((Commodity) list.getItemAtPosition(i)).id == id) list.performItemClick(null, i, 0);
		return shadowOf(pyg).getNextStartedActivity();
	}

	@Test
	public void eachKindOfItemOpensItsPage() throws Exception {
		PygActivity pyg = PygActivityTest.openPyg(R.id.rl_pyg_shuma);
		PygActivityTest.waitIds(pyg, 901L, 902L, 903L);

		MallItemDetailActivity mall = Robolectric.buildActivity(MallItemDetailActivity.class, tap(pyg, 901)).setup().get();
		// The title view may not exist until the detail loads, so the wait checks for null before
		// reading its text.
		waitFor(() -> mall.findViewById(R.id.tv_shop_goods_title) != null && "入耳式蓝牙耳机".equals(text(mall, R.id.tv_shop_goods_title)));

		// TaeSDK.pages records opened pages. Clearing it first leaves only the page from this tap.
		TaeSDK.pages.clear();
		// The TAE item opens through the SDK, so no activity intent is recorded.
		assertEquals(null, tap(pyg, 902));
		assertEquals("[item:AAJ5ckDAAeGwJedwSnHz7jj:mm_0_0_0]", TaeSDK.pages.toString());

		Intent i = tap(pyg, 903);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals("9.9", ((TextView) web.findViewById(R.id.price_txt)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.detail_webview);
		ShadowWebView sv = shadowOf(view);
		String item = "http://item.taobao.com/item.htm?id=40000000903", shop = "http://shop.example.com/", other = "http://item.taobao.com/item.htm?id=5";
		assertEquals(item, sv.getLastLoadedUrl());
		WebViewClient client = sv.getWebViewClient();
		// Reporting three finished pages builds a history of item, shop and then other.
		for (String url : new String[] { item, shop, other }) client.onPageFinished(view, url);
		// Back from other loads the previous page, shop. After shop is reported finished, system
		// back loads item, and the activity stays open.
		web.findViewById(R.id.webview_back_btn).performClick();
		assertEquals(shop, sv.getLastLoadedUrl());
		client.onPageFinished(view, shop);
		web.onBackPressed();
		assertEquals(item, sv.getLastLoadedUrl());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.webview_share_btn).performClick();
		Intent share = shadowOf(web).getNextStartedActivity();
		assertEquals(UmengShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(903, ((Commodity) share.getSerializableExtra("share_com")).id);
		web.findViewById(R.id.webview_close_btn).performClick();
		assertTrue(web.isFinishing());
	}
}
