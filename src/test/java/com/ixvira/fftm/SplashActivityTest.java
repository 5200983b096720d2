/*
 * Starts SplashActivity under Robolectric with a stored versionCode and checks where it leads.
 * With an older stored code the guide pager shows, and only its last page's button opens
 * MainActivity. With the current code the splash opens MainActivity after a delay and passes on
 * push extras or a VIEW intent's action and data. The helpers check the started intent and that
 * the splash is finishing, then start MainActivity from that intent.
 */
package com.ixvira.fftm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvira.fftm.ui.activity.MainActivity;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash goes on to MainActivity, through the guide on a new version. */
public class SplashActivityTest extends AppTestBase {

	/**
	 * Asserts that the splash started MainActivity and is finishing. It then builds MainActivity
	 * from that same intent and returns the intent it holds, so callers can check what was handed
	 * on.
	 */
	private Intent opened(SplashActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get().getIntent();
	}

	/**
	 * Advances the looper by the target minus the current uptime, so successive calls reach
	 * absolute times from one start point. For example, created+2499 and then created+2500 advance
	 * 2499 ms and then 1 ms.
	 */
	private static void idleUntil(long uptime) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	@Test
	public void newVersionShowsTheGuideWhoseLastPageOpensMain() {
		// A stored code of 19 is below the 20 the splash writes back (checked below), so the guide
		// is shown.
		prefs().edit().putInt("versionCode", 19).commit();
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_guide);
		View btn = a.findViewById(R.id.btn_guide);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(20, prefs().getInt("versionCode", -1));
		pager.setCurrentItem(1);
		assertEquals(View.GONE, btn.getVisibility());
		// Five seconds pass on a middle page with no activity started, so the guide never times
		// out into MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(a).getNextStartedActivity());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, btn.getVisibility());
		btn.performClick();
		opened(a);
	}

	@Test
	public void sameVersionOpensMainAfterTheDelayWithThePush() {
		prefs().edit().putInt("versionCode", 20).commit();
		HashMap<String, String> push = new HashMap<String, String>();
		push.put("action_type", "tab");
		push.put("index", "2");
		long created = SystemClock.uptimeMillis();
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class,
				new Intent(app, SplashActivity.class).putExtra("push_params", push)).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.vp_guide).getVisibility());
		// One millisecond before 2500 ms after creation nothing has started; at exactly 2500 the
		// splash hands over, which pins the delay's boundary.
		idleUntil(created + 2499);
		assertNull(shadowOf(a).getNextStartedActivity());
		idleUntil(created + 2500);
		assertEquals(push, opened(a).getSerializableExtra("push_params"));
	}

	@Test
	public void viewIntentHandsOnItsData() {
		prefs().edit().putInt("versionCode", 20).commit();
		Uri uri = Uri.parse("fftm://open?item=5");
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		// Here the looper idles 2500 ms from the current time rather than from creation, which is
		// at least the full delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent main = opened(a);
		assertEquals(Intent.ACTION_VIEW, main.getAction());
		assertEquals(uri, main.getData());
	}
}
