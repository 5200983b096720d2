/*
 * Drives four failure paths through the running app and waits until each one shows up among the
 * logs the test server has received. The four are the default uncaught-exception handler, a reply
 * on the path the server is told to break, a database whose item table is replaced by an index of
 * that name, and a TAE start that fails. The server, app, waitFor and restartApp come from
 * AppTestBase.
 */
package com.ixvira.fftm;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ixvira.fftm.service.BaseService;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.taobao.tae.sdk.TaeSDK;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;

/** A crash, a reply that does not parse, a database error and a TAE start failure reach the server's error log. */
public class ErrorReportTest extends AppTestBase {

	/**
	 * True when at least one single log entry contains every given text. Texts spread over
	 * different entries do not count, and an empty texts array matches as soon as any entry
	 * exists.
	 */
	private static boolean logged(String... texts) {
		for (String log : server.logs()) {
			boolean all = true;
			for (String t : texts) all &= log.contains(t);
			if (all) return true;
		}
		return false;
	}

	@Test
	public void errorsArePostedToTheServerLog() throws Exception {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("崩溃 13800001101"));
		waitFor(() -> logged("IllegalStateException", "崩溃 13800001101", "device_info"));

		// The server breaks replies on this path until the finally block clears it, so the failure
		// cannot leak into the later restarts.
		server.brokenPath = "v2/item";
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> logged("Wi-Fi+login", "classType", "PageResponse", "JsonParseException"));
		} finally {
			server.brokenPath = null;
		}

		// Replacing the item table with an index named item makes the app's own database setup
		// fail on the next restart.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ixvira_fftm.db").getPath(), null, 0);
		db.execSQL("DROP TABLE item");
		db.execSQL("CREATE INDEX item ON item_coll (_id)");
		ReflectionHelpers.setStaticField(BaseService.class, "queue", null);
		restartApp();
		// Points the static base URL at the local test server again after the first restart, so
		// the TAE failure report below reaches it.
		BaseService.BASE_SERVER_URL = "http://127.0.0.1:" + server.getHttpPort() + "/ice/";
		TaeSDK.initFailure = "签名不符 13800001102";
		try {
			restartApp();
		} finally {
			TaeSDK.initFailure = null;
		}
		// Both reports are awaited together: the index-name clash from the first restart, and the
		// TAE failure with its message and the text 1001 from the second.
		waitFor(() -> logged("already an index named item") && logged("TAE初始化失败", "签名不符 13800001102", "1001"));
	}
}
