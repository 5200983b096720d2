/*
 * Checks MainActivity's bottom navigation, its back-button handling together with the home drawer,
 * and the first-start dialog that leads into GuideActivity. start stores the new_guide flag that
 * the first-start test expects the app to write, so the tab and back tests begin as a repeat
 * start. page finds a tab's fragment by class among those the support fragment manager holds, or
 * returns null.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.ui.dialog.NewActDialog;
import com.ixvira.fftm.ui.fragment.FoodFragment;
import com.ixvira.fftm.ui.fragment.HomeFragment;
import com.ixvira.fftm.ui.fragment.MineFragment;
import com.ixvira.fftm.ui.fragment.MoreFragment;
import com.ixvira.fftm.ui.fragment.TopicFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The five tabs, back, and the new-user dialog with its guide. */
public class MainActivityTest extends AppTestBase {

	/**
	 * Parallel arrays: the button at index i must show the fragment at index i.
	 */
	private static final int[] TABS = { R.id.main_bootom_pmm, R.id.main_bootom_pym, R.id.main_bootom_topic, R.id.main_bootom_more, R.id.main_bootom_mine };
	private static final Class<?>[] PAGES = { HomeFragment.class, FoodFragment.class, TopicFragment.class, MoreFragment.class, MineFragment.class };

	private MainActivity start() {
		prefs().edit().putBoolean("new_guide", true).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Fragment page(MainActivity a, Class<?> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f)) return f;
		return null;
	}

	@Test
	public void bottomBarSwitchesTheFiveTabs() {
		MainActivity a = start();
		// Visits every tab, returns to the first and revisits one. The looper is idled after each
		// click so the fragment transaction runs. Exactly the selected fragment must then be
		// visible, and a fragment never added counts as not visible.
		for (int t : new int[] { 1, 2, 3, 4, 0, 3 }) {
			a.findViewById(TABS[t]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < TABS.length; i++) {
				Fragment f = page(a, PAGES[i]);
				// The fragment's simple name is the failure message, which names the tab in the
				// wrong state.
				assertEquals(PAGES[i].getSimpleName(), i == t, f != null && f.isVisible());
			}
		}
	}

	@Test
	public void backClosesTheDrawerThenLeavesOnTheSecondPress() {
		MainActivity a = start();
		HomeFragment home = (HomeFragment) page(a, HomeFragment.class);
		// Opens the category drawer. The first back press must only close it, the second shows the
		// exit toast without finishing, and only the third finishes the activity.
		home.getView().findViewById(R.id.home_title_show_cat).performClick();
		assertFalse(home.navLayoutSlide.isClosed());
		a.onBackPressed();
		assertTrue(home.navLayoutSlide.isClosed());
		a.onBackPressed();
		assertEquals("再按一次就退出纷纷特卖", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void firstStartShowsTheNewUserDialogThatOpensTheGuide() {
		// No flag is set beforehand, so this is a first start: the dialog shows and the flag is
		// already written.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog d = newUserDialogs().get(0);
		assertTrue(d.isShowing());
		assertTrue(prefs().getBoolean("new_guide", false));
		d.findViewById(R.id.btn).performClick();
		assertFalse(d.isShowing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) g.findViewById(R.id.vp_guide);
		View nextBtn = g.findViewById(R.id.btn_next), confirm = g.findViewById(R.id.btn_confirm);
		// Two clicks on next reach page 2, where the next button hides and confirm appears.
		for (int i = 1; i <= 2; i++) {
			nextBtn.performClick();
			assertEquals(i, pager.getCurrentItem());
		}
		assertEquals(View.GONE, nextBtn.getVisibility());
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.performClick();
		assertTrue(g.isFinishing());
		// A second start must not add another NewActDialog, so the count of shown ones stays at
		// one.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, newUserDialogs().size());
	}

	private static List<Dialog> newUserDialogs() {
		// Filters the shown dialogs down to NewActDialog instances, so other dialogs do not affect
		// the count.
		List<Dialog> l = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof NewActDialog) l.add(d);
		return l;
	}
}
