/*
 * Checks that the category picker, opened for a result from a category list, puts the category of
 * each tapped tile in its result intent under key_pyg_cat. Its back button and system back return
 * NONE, and its search button starts the search screen while the picker stays open.
 */
package com.ixvira.fftm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.ixvira.fftm.AppTestBase;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.enums.Category;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The category picker returns the chosen category; back returns none; its search button. */
public class PygMoreSortActivityTest extends AppTestBase {

	private PygMoreSortActivity open(PygActivity pyg) {
		pyg.findViewById(R.id.btn_pyg_search_more).performClick();
		return Robolectric.buildActivity(PygMoreSortActivity.class, shadowOf(pyg).getNextStartedActivityForResult().intent).setup().get();
	}

	private Category result(PygMoreSortActivity more) {
		return (Category) shadowOf(more).getResultIntent().getSerializableExtra("key_pyg_cat");
	}

	@Test
	public void returnsTheChosenCategoryOrNoneAndOpensSearch() {
		PygActivity pyg = PygActivityTest.openPyg(R.id.rl_pyg_qita);
		// ids and cats are parallel arrays: the tile at index k must yield cats[k], and the back
		// button maps to NONE.
		int[] ids = { R.id.rl_pyg_lingshi, R.id.rl_pyg_nine, R.id.rl_pyg_outdoors, R.id.pyg_back_btn };
		Category[] cats = { Category.FOOD, Category.NINE, Category.OUTDOORS, Category.NONE };
		for (int k = 0; k < ids.length; k++) {
			// A fresh picker is built each round, so each result comes from a single tap.
			PygMoreSortActivity more = open(pyg);
			more.findViewById(ids[k]).performClick();
			assertEquals(cats[k], result(more));
		}
		PygMoreSortActivity more = open(pyg);
		more.findViewById(R.id.btn_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertFalse(more.isFinishing());
		more.onBackPressed();
		assertEquals(Category.NONE, result(more));
	}
}
