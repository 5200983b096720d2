package com.ixvira.fftm.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.ui.activity.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts the main screen and follows what the browse screens start. */
public abstract class BrowseTestBase extends AppTestBase {

	protected ActivityController<MainActivity> mainController;

	protected MainActivity startMain() {
		prefs().edit().putBoolean("new_guide", true).commit();
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		return touched(mainController.get());
	}

	/** Puts the window in touch mode, as a finger on the screen does, so that lists keep no selection. */
	protected static <A extends Activity> A touched(A a) {
		frames();
		ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getViewRootImpl(), "ensureTouchModeLocally", ClassParameter.from(boolean.class, true));
		return a;
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected void network(boolean on) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Like waitFor, but the clock runs, so frames are drawn; then one more frame lays the answer out. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			frames();
			Thread.sleep(20);
		}
		frames();
	}

	protected static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A finger drags the pull-to-refresh view down by 600 px and lets go, once its header is laid out. */
	protected static void pullDown(View v) throws Exception {
		// a header of no height yet can never be pulled past, so no refresh would start
		await(() -> (int) ReflectionHelpers.callInstanceMethod(v, "getHeaderSize") > 0);
		for (int y = 0; y <= 600; y += 30)
			v.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 20 + y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 620, 0));
	}

	/** The page the pager shows now. */
	protected static View shownPage(ViewPager p) {
		for (int i = 0; i < p.getChildCount(); i++)
			if (Math.abs(p.getChildAt(i).getLeft() - p.getScrollX()) < 2) return p.getChildAt(i);
		throw new AssertionError("no page at " + p.getScrollX());
	}
}
