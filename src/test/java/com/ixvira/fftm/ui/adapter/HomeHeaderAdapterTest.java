package com.ixvira.fftm.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvira.fftm.R;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.BrowseTestBase;
import com.ixvira.fftm.ui.activity.FoodListActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.PygActivity;
import com.ixvira.fftm.ui.activity.PygMoreSortActivity;
import com.ixvira.fftm.ui.activity.SpecialSubjectActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The home header's topic carousel and category shortcuts. */
public class HomeHeaderAdapterTest extends BrowseTestBase {

	private static String topicOf(MainActivity main, View page) {
		page.performClick();
		Intent i = next(main);
		assertEquals(SpecialSubjectActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("act_key_topic_path");
	}

	private static void listOpened(MainActivity main, Class<?> cls, Category cat) {
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(cat, i.getSerializableExtra("key_pyg_cat"));
	}

	/** One drawn frame: the pager's scroll goes on and the clock moves 20 ms. */
	private static void frame(ViewPager pager) {
		pager.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * Lets the clock run until the carousel turns a page, at most a little over its 4 s interval, and then lets the
	 * turn settle. The first turn's distance from the ready pager depends on when the topics came, so this waits for
	 * the turn instead of counting time.
	 */
	private static int turn(ViewPager pager) {
		int from = pager.getCurrentItem();
		for (long t = 0; t < 4400 && pager.getCurrentItem() == from; t += 20) frame(pager);
		for (int i = 0; i < 40; i++) frame(pager);
		return pager.getCurrentItem();
	}

	@Test
	public void carouselAdvancesTopicsOpenAndShortcutsOpenLists() throws Exception {
		MainActivity main = startMain();
		View header = main.findViewById(R.id.one_line_view);
		ViewPager pager = (ViewPager) header.findViewById(R.id.home_spe_view_pager);
		await(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("home_goods", topicOf(main, shownPage(pager)));
		assertEquals(2, turn(pager));
		assertEquals("foodie_party", topicOf(main, shownPage(pager)));
		assertEquals(3, turn(pager));
		assertEquals(1, turn(pager));

		header.findViewById(R.id.btn_m_suit).performClick();
		listOpened(main, PygActivity.class, Category.SUIT);
		header.findViewById(R.id.btn_m_food).performClick();
		listOpened(main, FoodListActivity.class, null);
		header.findViewById(R.id.btn_m_more).performClick();
		IntentForResult more = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PygMoreSortActivity.class.getName(), more.intent.getComponent().getClassName());
		PygMoreSortActivity picker = Robolectric.buildActivity(PygMoreSortActivity.class, more.intent).setup().get();
		picker.findViewById(R.id.rl_pyg_nine).performClick();
		shadowOf(main).receiveResult(more.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		listOpened(main, PygActivity.class, Category.NINE);
	}
}
