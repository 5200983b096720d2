/*
 * Opens each info page from the mine tab, from the settings screen and from the points list,
 * checking the page title, the URL loaded and the web view's visibility. page() taps a button,
 * builds the started CommonWebViewActivity, calls its web view client's onPageFinished directly,
 * and then taps back. next() sets up the started screen fully, so each page comes up as it would
 * in the app.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.ui.fragment.TopicFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Help, disclaimer, about us and points rules in the titled web view. */
public class CommonWebViewActivityTest extends AppTestBase {

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	private static void page(Activity from, int button, String title, String url) {
		from.findViewById(button).performClick();
		CommonWebViewActivity web = next(from, CommonWebViewActivity.class);
		assertEquals(title, ((TextView) web.findViewById(R.id.webview_title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.detail_webview);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// The web view stays invisible until onPageFinished, which is called directly here because
		// no page really loads.
		assertEquals(View.INVISIBLE, view.getVisibility());
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		assertEquals(View.VISIBLE, view.getVisibility());
		web.findViewById(R.id.webview_back_button).performClick();
		// The back button finishes the web screen.
		assertTrue(web.isFinishing());
	}

	@Test
	public void helpDisclaimerAboutUsAndPointsRules() throws Exception {
		storeLogin("13300000181", System.currentTimeMillis());
		restartApp();
		MainActivity main = TopicFragmentTest.openTab(R.id.main_bootom_mine);
		page(main, R.id.rl_more_about_us, "关于我们", "http://topic.shop.example/aboutus.htm");
		main.findViewById(R.id.mine_setting_btn).performClick();
		MineSettingActivity settings = next(main, MineSettingActivity.class);
		page(settings, R.id.rl_more_use_help, "使用帮助", "http://topic.shop.example/help.htm");
		page(settings, R.id.rl_more_avoid_statement, "免责声明", "http://topic.shop.example/Disclaimer.htm");
		main.findViewById(R.id.rl_my_points).performClick();
		// The points rules open from tv_sign_tips on the points list, on a different host from the
		// other pages.
		page(next(main, PointsListActivity.class), R.id.tv_sign_tips, "积分说明", "http://topic.example/score.htm");
	}
}
