/*
 * Walks the settings screen opened from the Mine tab: the version and cache size, the push switch,
 * cache clearing, the update check, the two help pages and the back button. The cache size is
 * delivered by calling the activity's private stats observer from a separate thread. The display
 * must therefore update correctly from off the main thread, and the test waits for it instead of
 * reading it at once.
 */
package com.ixvira.fftm.ui.activity;

import static com.ixvira.fftm.ui.fragment.MineFragmentTest.next;
import static com.ixvira.fftm.ui.fragment.MineFragmentTest.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.CheckBox;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen from the Mine tab. */
public class MineSettingActivityTest extends AppTestBase {

	@Test
	public void versionCachePushUpdateAndPages() throws Exception {
		MainActivity main = openMine();
		click(main, R.id.mine_setting_btn);
		MineSettingActivity set = next(main, MineSettingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.0", text(set, R.id.tv_mine_setting_version));
		// Before any stats arrive, the cache shows zero bytes, formatted by the same Formatter the
		// test uses.
		assertEquals(Formatter.formatFileSize(app, 0), text(set, R.id.tv_mine_setting_cache));
		// On a device the size arrives on a binder thread.
		PackageStats stats = new PackageStats("com.ixvira.fftm");
		stats.cacheSize = 2048;
		// Reflection reads the private field, so renaming myStatsObserver breaks this test.
		IPackageStatsObserver observer = ReflectionHelpers.getField(set, "myStatsObserver");
		// An exception on the worker thread would not fail the test by itself, so it is captured
		// here. join makes sure the null check sees the final value.
		Throwable[] thrown = new Throwable[1];
		Thread binder = new Thread(() -> {
			try {
				observer.onGetStatsCompleted(stats, true);
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		binder.start();
		binder.join();
		assertNull(thrown[0]);
		waitFor(() -> text(set, R.id.tv_mine_setting_cache).equals(Formatter.formatFileSize(app, 2048)));

		CheckBox push = set.findViewById(R.id.cb_mine_setting_messagepush);
		assertTrue(push.isChecked());
		push.performClick();
		// Unchecking must write false. The read defaults to true, so a missing key also fails.
		assertFalse(prefs().getBoolean("umeng_auto_push", true));

		click(set, R.id.rl_mine_setting_clear);
		assertEquals("0.0KB", text(set, R.id.tv_mine_setting_cache));
		assertEquals("清理成功！", ShadowToast.getTextOfLatestToast());

		click(set, R.id.rl_mine_setting_update);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		// Titles and URLs are paired by index with the row ids below. Each row must open the web
		// view with that URL extra and show that title.
		String[][] pages = { { "使用帮助", "http://topic.shop.example/help.htm" }, { "免责声明", "http://topic.shop.example/Disclaimer.htm" } };
		int[] ids = { R.id.rl_more_use_help, R.id.rl_more_avoid_statement };
		for (int i = 0; i < 2; i++) {
			click(set, ids[i]);
			CommonWebViewActivity web = next(set, CommonWebViewActivity.class);
			assertEquals(pages[i][1], web.getIntent().getStringExtra("key_activity_url"));
			assertEquals(pages[i][0], text(web, R.id.webview_title));
		}
		click(set, R.id.setting_back_btn);
		assertTrue(set.isFinishing());
	}
}
