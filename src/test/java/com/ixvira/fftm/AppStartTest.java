/*
 * Checks what FFApplication sets up at start: manifest values, database tables and a uuid that
 * persists across a restart. It also checks how a stored login is handled, using AppTestBase to
 * store the login and to restart the application.
 */
package com.ixvira.fftm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** What FFApplication sets up when the process starts. */
public class AppStartTest extends AppTestBase {

	@Test
	public void startReadsMetaDataMakesTablesAndKeepsUuid() {
		// The expected values come from the test build's manifest setup.
		assertEquals("default", app.channel);
		assertEquals("127.0.0.1", app.serviceHost);
		assertTrue(app.isDebug);
		assertEquals(20, app.appVersion);
		assertEquals("mm_0_0_0", FFApplication.TAOKE_PID);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ixvira_fftm.db").getPath(), null, 0);
		// Counting both names in sqlite_master proves that both tables exist, and 2 means neither
		// is missing.
		Cursor c = db.rawQuery("select count(*) from sqlite_master where name in ('item', 'item_coll')", null);
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		String uuid = app.uuid;
		assertEquals(uuid, prefs().getString("uuid", null));
		// The restart must read the stored uuid back instead of making a new one.
		restartApp();
		assertEquals(uuid, app.uuid);
	}

	@Test
	public void storedLoginAsksTheRegistQuest() throws Exception {
		storeLogin("13800000001", System.currentTimeMillis());
		restartApp();
		assertTrue(app.userId > 0);
		// The REGIST flag is set only once the server's answer has been handled on the main
		// looper, so the test waits for it.
		waitFor(() -> prefs().getBoolean("REGIST", false));
		assertEquals("完成任务，积分+20", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginOlderThan30DaysIsDropped() throws Exception {
		// The long literals keep the product in long: 31 × 24 × 3600 × 1000 is 2,678,400,000 ms,
		// which would overflow int. The login is 31 days old, past the 30-day limit.
		storeLogin("13800000002", System.currentTimeMillis() - 31 * 24L * 3600L * 1000L);
		restartApp();
		assertEquals(-1, app.userId);
		// The dropped login is also removed from storage, not only from the field in memory.
		assertEquals(-1, prefs().getLong("LOGIN_USER_ID", -1));
	}
}
