package com.ixvira.fftm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixvira.fftm.service.BaseService;
import com.ixvira.fftm.service.ServiceFactory;
import com.ixvira.fftm.utils.LogUtils;
import com.ixvira.fftm.utils.PhoneCacheUtil;
import com.ixvira.fftm.utils.PhoneUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Starts the server replacement once, points the app at it and starts FFApplication afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;
	protected FFApplication app;

	@Before
	public void startApp() throws Exception {
		if (server == null) server = StubServer.start(0, 0);
		server.reply(null, 0, null);
		// A new request queue each test: Volley holds back a request while one to the same url, left by an
		// earlier test, awaits delivery.
		RequestQueue queue = ReflectionHelpers.getStaticField(BaseService.class, "queue");
		if (queue != null) queue.stop();
		ReflectionHelpers.setStaticField(BaseService.class, "queue", null);
		ReflectionHelpers.setStaticField(PhoneUtils.class, "preferences", null);
		ReflectionHelpers.setStaticField(LogUtils.class, "basicUrl", null);
		ServiceFactory.clearService();
		PhoneCacheUtil.collMap.clear();
		PhoneCacheUtil.dbColl.clear();
		app = (FFApplication) RuntimeEnvironment.getApplication();
		restartApp();
		BaseService.BASE_SERVER_URL = "http://127.0.0.1:" + server.getHttpPort() + "/ice/";
		BaseService.BASE_HTTPS_URL = "https://127.0.0.1:" + server.getHttpsPort() + "/ice/";
	}

	/** Runs FFApplication's set-up again, as a new process start would, on what is stored now. */
	protected void restartApp() {
		FFApplication.instance = null;
		app.onCreate();
	}

	protected SharedPreferences prefs() {
		return PhoneUtils.getPreferences(app);
	}

	/** Registers a user on the server replacement with an SMS code; returns its id and sid. */
	protected static String[] registerOnServer(String phone) throws Exception {
		call("user/v2/registVCode?phone=" + phone + "&type=reg");
		HttpURLConnection c = call("user/v2/register?phone=" + phone + "&passwd=abc123&deviceNum=d&vCode=" + server.lastCode(phone));
		String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		return new String[] { body.replaceAll(".*\"id\":(\\d+).*", "$1"), c.getHeaderField("sid") };
	}

	/** Stores a login as the app keeps it, so that the next start finds it. */
	protected void storeLogin(String phone, long loginTime) throws Exception {
		String[] user = registerOnServer(phone);
		prefs().edit().putLong("LOGIN_USER_ID", Long.parseLong(user[0])).putString("LOGIN_USER_PHONE", phone)
				.putString("LOGIN_SESSION_ID", user[1]).putLong("LOGIN_TIME", loginTime).commit();
	}

	private static HttpURLConnection call(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/ice/" + path).openConnection();
		c.getResponseCode();
		return c;
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, as answers from the server arrive on it. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
