package com.ixvira.fftm.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.ui.activity.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Starts the main screen and follows what the browse screens start. */
public abstract class BrowseTestBase extends AppTestBase {

	protected MainActivity startMain() {
		prefs().edit().putBoolean("new_guide", true).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected void network(boolean on) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Like waitFor, but lets the clock run, since a list's smooth scroll keeps the looper busy. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** The page the pager shows now. */
	protected static View shownPage(ViewPager p) {
		for (int i = 0; i < p.getChildCount(); i++)
			if (Math.abs(p.getChildAt(i).getLeft() - p.getScrollX()) < 2) return p.getChildAt(i);
		throw new AssertionError("no page at " + p.getScrollX());
	}
}
