/*
 * Tests the topic tab: the first load, paging when the list is scrolled to its end, opening a
 * topic, and recovery from failed loads. List counts include a header and a footer row. So 5 + 2
 * is a first page of five topics, and 6 + 2 means a second page added one topic. openTab and
 * tapTopic are static so that other tab tests can reuse them.
 */
package com.ixvira.fftm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.TopicItem;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.SpecialSubjectActivity;
import com.ixvira.fftm.utils.PhoneUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The topic tab pages its topics; a tap opens the topic detail. */
public class TopicFragmentTest extends AppTestBase {

	/** Opens MainActivity (guide already seen) on the given bottom tab. */
	public static MainActivity openTab(int tabId) {
		// commit, not apply, so the flag is written before MainActivity is created and reads it.
		PhoneUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("new_guide", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the topic at a list position (header counted) and returns the started intent. */
	public static Intent tapTopic(MainActivity main, int pos) {
		ListView list = (ListView) main.findViewById(R.id.lv_topic_set);
		// No row view is passed and the id is 0, so the click handler has to go by position alone.
		list.performItemClick(null, pos, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void topicsArePagedAndATapOpensTheTopic() throws Exception {
		MainActivity main = openTab(R.id.main_bootom_topic);
		ListView list = (ListView) main.findViewById(R.id.lv_topic_set);
		waitFor(() -> list.getCount() == 5 + 2);
		assertEquals("居家好物", ((TopicItem) list.getItemAtPosition(1)).listTitle);
		// Selecting position 5, the last topic of page one, makes the list ask for the next page.
		list.setSelection(5);
		waitFor(() -> list.getCount() == 6 + 2);
		assertEquals("sports", ((TopicItem) list.getItemAtPosition(6)).path);
		// Position 1 is the first topic and position 6 the one from page two, so an item from each
		// page is tapped.
		for (int pos : new int[] { 1, 6 }) {
			Intent i = tapTopic(main, pos);
			assertEquals(SpecialSubjectActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(((TopicItem) list.getItemAtPosition(pos)).path, i.getStringExtra("act_key_topic_path"));
		}
	}

	@Test
	public void failedLoadsCloseTheDialogAndAreAskedAgain() throws Exception {
		String error = "{\"status\":\"error\",\"error\":\"server busy\"}";
		server.reply("v1/topics", 200, error);
		MainActivity main = openTab(R.id.main_bootom_topic);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.reply(null, 0, null);
		// Leaving for the main_bootom_pmm tab and coming back makes the topic tab load again after
		// the failure.
		main.findViewById(R.id.main_bootom_pmm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_bootom_topic).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_topic_set);
		waitFor(() -> list.getCount() == 5 + 2);
		server.reply("v1/topics", 200, error);
		int toasts = ShadowToast.shownToastCount();
		list.setSelection(5);
		// A failed next page is reported with a toast.
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		server.reply(null, 0, null);
		// The selection is repeated on each poll until the failed page is asked for again and
		// arrives.
		waitFor(() -> { list.setSelection(5); return list.getCount() == 6 + 2; });
		assertEquals("sports", ((TopicItem) list.getItemAtPosition(6)).path);
	}
}
