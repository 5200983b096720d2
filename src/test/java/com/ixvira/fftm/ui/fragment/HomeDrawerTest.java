/*
 * Walks MainActivity's side drawer, opened by home_title_show_cat, through its entries, and checks
 * the drawer's visibility and the radio group's checked button as it goes. Category buttons start
 * PygActivity for result with a Category under key_pyg_cat, and rb_lf_food starts
 * FoodListActivity. rb_lf_more and the collection button start a screen whose answer main then
 * acts on. Two helpers split that round trip: opened pops the next screen started for result and
 * checks its class, and answer runs that screen from the same intent and hands its result back.
 */
package com.ixvira.fftm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.ixvira.fftm.R;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.BrowseTestBase;
import com.ixvira.fftm.ui.activity.FoodListActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.MyCollectionActivity;
import com.ixvira.fftm.ui.activity.PygActivity;
import com.ixvira.fftm.ui.activity.PygMoreSortActivity;
import com.ixvira.fftm.ui.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The home drawer opens category lists, the picker, collections and search, and goes back home. */
public class HomeDrawerTest extends BrowseTestBase {

	private static Intent opened(MainActivity main, Class<?> cls) {
		// Each call consumes one started-for-result entry, so the calls must follow the order in
		// which main started the screens.
		IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return r.intent;
	}

	/** Starts the screen from its intent, clicks a view there and hands its result back to the main screen. */
	private static void answer(MainActivity main, Class<? extends Activity> cls, Intent i, int viewId) {
		Activity a = Robolectric.buildActivity(cls, i).setup().get();
		a.findViewById(viewId).performClick();
		// The request intent has to be the one main started, because receiveResult matches it to
		// find the request code.
		shadowOf(main).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void drawerOpensCategoriesPickerCollectionsSearchAndHome() throws Exception {
		MainActivity main = startMain();
		View drawer = main.findViewById(R.id.ly_nav_shadle);
		RadioGroup cats = (RadioGroup) drawer.findViewById(R.id.cat_nav_radio_left);
		main.findViewById(R.id.home_title_show_cat).performClick();
		assertEquals(View.VISIBLE, drawer.getVisibility());

		drawer.findViewById(R.id.rb_lf_baby).performClick();
		assertEquals(Category.MATERNAL_CHILD, opened(main, PygActivity.class).getSerializableExtra("key_pyg_cat"));
		// The tapped category button does not stay checked; the group falls back to rb_lf_clear.
		assertEquals(R.id.rb_lf_clear, cats.getCheckedRadioButtonId());
		drawer.findViewById(R.id.rb_lf_food).performClick();
		opened(main, FoodListActivity.class);
		drawer.findViewById(R.id.rb_lf_more).performClick();
		// The rl_pyg_jiaju tile in the sort screen comes back as HOME, the same pairing of tile
		// and category that the category tab uses.
		answer(main, PygMoreSortActivity.class, opened(main, PygMoreSortActivity.class), R.id.rl_pyg_jiaju);
		assertEquals(Category.HOME, opened(main, PygActivity.class).getSerializableExtra("key_pyg_cat"));

		drawer.findViewById(R.id.go_search_page).performClick();
		assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());
		drawer.findViewById(R.id.bt_left_collect).performClick();
		answer(main, MyCollectionActivity.class, opened(main, MyCollectionActivity.class), R.id.btn_go_shopping);
		// Coming back from the collection screen through btn_go_shopping leaves the drawer hidden.
		assertEquals(View.GONE, drawer.getVisibility());

		main.findViewById(R.id.home_title_show_cat).performClick();
		drawer.findViewById(R.id.rb_lf_home_page).performClick();
		assertEquals(View.GONE, drawer.getVisibility());
		assertEquals(R.id.rb_lf_clear, cats.getCheckedRadioButtonId());
	}
}
