/*
 * Checks the share panel in three flows. The app is shared from the mine tab. A home-list item is
 * shared to QQ with a short link that redirects to the item page. A category-list item is shared
 * with the download page link. share builds the panel from a started intent, taps a platform and
 * waits until UMSocialService.shared holds the expected count, so the count grows 1, 2, 3 across
 * the first test. clearShared empties that list after each test.
 */
package com.ixvira.fftm.ui.activity;

import com.ixvira.fftm.AppTestBase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The share panel for the app (mine tab) and for items (the home list's swipe "分享"), through the Umeng stand-in. */
public class UmengShareActivityTest extends AppTestBase {

	/**
	 * The download page link expected for the app share and for the category-list item share.
	 */
	private static final String DOWNLOAD = "http://flash.shop.example/ice/r/v_download?source=share";

	@After
	public void clearShared() {
		// shared is static, so without clearing it a later test would see earlier shares and its
		// expected counts would be off.
		UMSocialService.shared.clear();
	}

	private static UmengShareActivity share(Intent i, int platform, int count) throws Exception {
		assertEquals(UmengShareActivity.class.getName(), i.getComponent().getClassName());
		UmengShareActivity a = Robolectric.buildActivity(UmengShareActivity.class, i).setup().get();
		a.findViewById(platform).performClick();
		// The share completes asynchronously, so the check waits on the count rather than reading
		// it right after the click.
		waitFor(() -> UMSocialService.shared.size() == count);
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		// A finished share shows the success toast and closes the panel.
		assertTrue(a.isFinishing());
		return a;
	}

	private static Intent swipeShare(Activity main, ListView list, int row) {
		list.setSelection(row);
		// The row is scrolled into view and the looper idled so the swipe acts on a laid-out row.
		shadowOf(Looper.getMainLooper()).idle();
		// Swipes the row open and taps its share action. The started intent is read from the
		// activity that owns the list.
		MyCollectionActivityTest.swipeAndTap(list, row);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void sharesTheAppAndItemsWithAShortLinkForQq() throws Exception {
		prefs().edit().putBoolean("new_guide", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_bootom_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_more_share_friend).performClick();
		share(shadowOf(main).getNextStartedActivity(), R.id.rl_share_weixin, 1);
		BaseShareContent app = UMSocialService.shared.get(0);
		assertEquals(SHARE_MEDIA.WEIXIN, app.platform);
		assertEquals("纷纷特卖", app.title);
		assertEquals(DOWNLOAD, app.targetUrl);
		assertEquals(R.drawable.ic_launcher_share, app.image.resId);

		main.findViewById(R.id.main_bootom_pmm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshSwipeListView) main.findViewById(R.id.one_line_view)).getRefreshableView();
		waitFor(() -> list.getCount() > 20);
		// The first item row sits right after the header rows.
		int first = list.getHeaderViewsCount();
		Intent item = swipeShare(main, list, first);
		assertEquals(101, ((Commodity) item.getSerializableExtra("share_com")).id);
		share(item, R.id.rl_share_qq, 2);
		BaseShareContent qq = UMSocialService.shared.get(1);
		assertEquals(SHARE_MEDIA.QQ, qq.platform);
		// The QQ text is built from the item's price and title and ends with a space.
		assertEquals("仅售29.9元，北欧风棉麻抱枕。 ", qq.content);
		HttpURLConnection c = (HttpURLConnection) new URL(qq.targetUrl).openConnection();
		// Redirects are turned off so the 302 and its Location header, which must be the item's
		// detail page, can be checked.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		assertEquals("http://item.taobao.com/item.htm?id=40000000101", c.getHeaderField("Location"));

		main.findViewById(R.id.main_bootom_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_pyg_nvzhuang).performClick();
		PygActivity pyg = Robolectric.buildActivity(PygActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView suits = ((PullToRefreshSwipeListView) pyg.findViewById(R.id.one_line_view)).getRefreshableView();
		// Waits for at least one item row beyond the headers and footers.
		waitFor(() -> suits.getCount() > suits.getHeaderViewsCount() + suits.getFooterViewsCount());
		Intent mall = swipeShare(pyg, suits, suits.getHeaderViewsCount());
		assertEquals(601, ((Commodity) mall.getSerializableExtra("share_com")).id);
		share(mall, R.id.rl_share_qzone, 3);
		assertEquals(SHARE_MEDIA.QZONE, UMSocialService.shared.get(2).platform);
		// Unlike the home-list item, this item is shared with the download link rather than a
		// short link.
		assertEquals(DOWNLOAD, UMSocialService.shared.get(2).targetUrl);
	}

	@Test
	public void anAnswerWithoutShortLinksSharesTheLongLink() throws Exception {
		// The item is built by hand so the panel can be opened without any list.
		Commodity c = new Commodity();
		c.id = 101;
		c.title = "北欧风棉麻抱枕";
		c.price = 29.9;
		c.detailUrl = "http://item.taobao.com/item.htm?id=40000000101";
		// A short_url answer with an empty urls array gives no short link, so the share falls back
		// to the item's detailUrl.
		server.reply("short_url", 200, "{\"urls\":[]}");
		share(new Intent(app, UmengShareActivity.class).putExtra(UmengShareActivity.KEY_SHARE_COM, c), R.id.rl_share_qq, 1);
		assertEquals(c.detailUrl, UMSocialService.shared.get(0).targetUrl);
	}
}
