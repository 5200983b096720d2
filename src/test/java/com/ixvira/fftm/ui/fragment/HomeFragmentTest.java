package com.ixvira.fftm.ui.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.ixvira.fftm.R;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.BrowseTestBase;
import com.ixvira.fftm.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HomeFragmentTest extends BrowseTestBase {

	@Test
	public void listPagesRefreshesSwitchesGoesTopAndRetriesOffline() throws Exception {
		network(false);
		MainActivity main = startMain();
		View noNet = main.findViewById(R.id.view_no_network);
		assertEquals(View.VISIBLE, noNet.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_list_btn).getVisibility());
		network(true);
		main.findViewById(R.id.tv_no_net_ref).performClick();
		assertEquals(View.GONE, noNet.getVisibility());
		PullToRefreshSwipeListView ref = (PullToRefreshSwipeListView) main.findViewById(R.id.one_line_view);
		ListView list = ref.getRefreshableView();
		await(() -> list.getCount() == 22);
		long first = ((Commodity) list.getItemAtPosition(1)).id;
		list.setSelection(15);
		await(() -> list.getCount() == 42);
		assertNotEquals(first, ((Commodity) list.getItemAtPosition(21)).id);
		ref.setRefreshing();
		await(() -> list.getCount() == 22 && !ref.isRefreshing());
		assertEquals(first, ((Commodity) list.getItemAtPosition(1)).id);

		GridView grid = (GridView) main.findViewById(R.id.two_line_view).findViewById(R.id.gridview);
		main.findViewById(R.id.home_list_btn).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.INVISIBLE, ref.getVisibility());
		main.findViewById(R.id.home_list_btn).performClick();
		assertEquals(View.VISIBLE, ref.getVisibility());

		list.setSelection(12);
		await(() -> list.getFirstVisiblePosition() == 12);
		main.findViewById(R.id.home_go_top_btn).performClick();
		await(() -> list.getFirstVisiblePosition() == 0);
	}
}
