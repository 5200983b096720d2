/*
 * Starts the app from its launcher intent in Robolectric, against the server replacement. It lets
 * the splash screen hand over to the next screen and waits until the home list has rows. It then
 * prints every visible text and writes a PNG of the window. NATIVE graphics mode is what makes the
 * drawing produce real pixels.
 */
package com.ixvira.fftm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The start command (not a test): runs the app from its launcher against the server replacement, prints the home screen's texts and writes a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestBase {

	@Test
	public void run() throws Exception {
		// a returning user: no version guide, no new-user dialog
		prefs().edit().putInt("versionCode", app.appVersion).putBoolean("new_guide", true).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher's class is looked up by name, so the run follows whatever activity the
		// manifest marks as launcher.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Advances the main looper's clock by 2.5 seconds so that the splash screen's delayed
		// start of the next activity fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ListView list = ((PullToRefreshSwipeListView) main.findViewById(R.id.one_line_view)).getRefreshableView();
		// More rows than headers and footers means the server's data has arrived in the list.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		long end = System.currentTimeMillis() + 2000;
		// Two more seconds of real time with the looper idled let later answers and images settle
		// before the capture.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = main.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
		// window.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// the build folder, where the build also keeps the server's key
		File png = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "screen.png");
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png);
	}

	private static void print(View v) {
		// A hidden view cuts off its whole subtree; the rest is walked depth-first in child order.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
