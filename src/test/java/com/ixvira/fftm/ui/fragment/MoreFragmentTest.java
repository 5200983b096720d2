/*
 * Opens the category tab with TopicFragmentTest.openTab. Each tile must start PygActivity with its
 * Category under key_pyg_cat, rl_pyg_lingshi must start FoodListActivity instead, and the search
 * button must start SearchActivity.
 */
package com.ixvira.fftm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.enums.Category;
import com.ixvira.fftm.ui.activity.FoodListActivity;
import com.ixvira.fftm.ui.activity.MainActivity;
import com.ixvira.fftm.ui.activity.PygActivity;
import com.ixvira.fftm.ui.activity.SearchActivity;

import org.junit.Test;

/** The category tab's twelve tiles (snacks open the food list) and its search button. */
public class MoreFragmentTest extends AppTestBase {

	@Test
	public void tilesOpenTheirCategoryListAndSearchOpensSearch() {
		MainActivity main = TopicFragmentTest.openTab(R.id.main_bootom_more);
		// On this tab the back button of the category screen is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.pyg_back_btn).getVisibility());
		// ids and cats are paired by index, eleven each; with rl_pyg_lingshi below they make up
		// the twelve tiles.
		int[] ids = { R.id.rl_pyg_nine, R.id.rl_pyg_jiaju, R.id.rl_pyg_muying, R.id.rl_pyg_nanzhuang, R.id.rl_pyg_nvzhuang,
				R.id.rl_pyg_meizhuang, R.id.rl_pyg_xiebao, R.id.rl_pyg_shuma, R.id.rl_pyg_peishi, R.id.rl_pyg_qita, R.id.rl_pyg_outdoors };
		Category[] cats = { Category.NINE, Category.HOME, Category.MATERNAL_CHILD, Category.MEN, Category.SUIT, Category.MAKEUP,
				Category.SHOE_BAG, Category.DIGITAL, Category.ACC, Category.OTHER, Category.OUTDOORS };
		for (int k = 0; k < ids.length; k++) {
			main.findViewById(ids[k]).performClick();
			// getNextStartedActivity pops one intent, so each tap is checked before the next one
			// is made.
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(PygActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(cats[k], i.getSerializableExtra("key_pyg_cat"));
		}
		main.findViewById(R.id.rl_pyg_lingshi).performClick();
		assertEquals(FoodListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
