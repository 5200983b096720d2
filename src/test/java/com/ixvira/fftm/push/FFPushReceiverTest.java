/*
 * Sends an Igexin broadcast with action 10001 and a JSON payload, then checks which screen
 * FFPushReceiver starts. push() builds the intent, checks that FFPushReceiver is the first
 * receiver registered for it, idles the main looper so the broadcast is handled, and returns the
 * next started activity. With no main screen running, the push goes through SplashActivity, which
 * after its delay starts MainActivity with the push params. With the main screen running, the
 * returned intent is fed to it through newIntent, which picks a tab or opens a page.
 */
package com.ixvira.fftm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import com.igexin.sdk.PushManager;
import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.SplashActivity;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.activity.CommonWebViewActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.PygActivity;
import com.ixvira.fftm.ui.activity.SpecialSubjectActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** An Igexin push message opens MainActivity with its params, on a cold start and while it runs. */
public class FFPushReceiverTest extends AppTestBase {

	private Intent push(String json) {
		Intent i = new Intent("com.igexin.sdk.action.com.ixvira.fftm").putExtra("action", 10001)
				.putExtra("payload", json.getBytes()).putExtra("taskid", "t5").putExtra("messageid", "m5");
		// Only the first receiver found for the intent is checked.
		assertTrue(shadowOf(app).getReceiversForIntent(i).get(0) instanceof FFPushReceiver);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the push started nothing, which the second test relies on.
		return shadowOf(app).getNextStartedActivity();
	}

	private int checkedTab(ActivityController<MainActivity> main) {
		return ((RadioGroup) main.get().findViewById(R.id.main_bootom_radio)).getCheckedRadioButtonId();
	}

	@Test
	public void coldStartGoesThroughSplashThenRunningMainTakesTheNextPush() {
		prefs().edit().putInt("versionCode", app.appVersion).putBoolean("new_guide", true).commit();
		Intent splash = push("{\"action_type\":\"activity\",\"activity_type\":\"category\",\"value\":\"3\"}");
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// The receiver reports the push back as taskid/messageid followed by 90001.
		assertTrue(PushManager.feedback.contains("t5/m5/90001"));
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// 2500 ms of main looper time lets the splash screen's delay pass, so it starts
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(s).getNextStartedActivity()).setup();
		// MainActivity acts on the params at once: category value 3 opens PygActivity with
		// Category.MAKEUP.
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(PygActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(Category.MAKEUP, list.getSerializableExtra("key_pyg_cat"));

		Intent again = push("{\"action_type\":\"tab\",\"index\":\"2\"}");
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		// A tab push on a running main screen only takes effect through newIntent; index 2 checks
		// the topic tab.
		main.newIntent(again);
		assertEquals(R.id.main_bootom_topic, checkedTab(main));
	}

	@Test
	public void tabOutOfRangeIsDroppedAndTopicsOpen() {
		prefs().edit().putBoolean("new_guide", true).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Index 5 is out of range, so the push is dropped: the default tab stays checked and no
		// activity is started.
		main.newIntent(push("{\"action_type\":\"tab\",\"index\":\"5\"}"));
		assertEquals(R.id.main_bootom_pmm, checkedTab(main));
		assertNull(shadowOf(app).getNextStartedActivity());
		// spe_topic opens the web view with value as its URL and title as its title.
		main.newIntent(push("{\"action_type\":\"activity\",\"activity_type\":\"spe_topic\",\"value\":\"http://t.example/a.html\",\"title\":\"年货节\"}"));
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("年货节", web.getStringExtra("key_activity_title"));
		assertEquals("http://t.example/a.html", web.getStringExtra("key_activity_url"));
		// topic passes value on as the topic path.
		main.newIntent(push("{\"action_type\":\"activity\",\"activity_type\":\"topic\",\"value\":\"t2\"}"));
		Intent topic = shadowOf(app).getNextStartedActivity();
		assertEquals(SpecialSubjectActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("t2", topic.getStringExtra("act_key_topic_path"));
	}
}
