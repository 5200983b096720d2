/*
 * Handles taps on swipe-menu items of a commodity list. Index 0, the single share item added by
 * FFViewUtils.createShareMenu, opens the share screen for the commodity in the tapped row; other
 * indexes do nothing.
 */
package com.ixvira.fftm.ui.listener;

import android.app.Activity;
import android.content.Intent;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixvira.fftm.model.Commodity;
import com.ixvira.fftm.ui.activity.UmengShareActivity;
import com.ixvira.fftm.ui.adapter.CategoryViewAdapter;

public class MyShareMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
	
	private CategoryViewAdapter adapter;
	
	private Activity act;
	
	public MyShareMenuItemClickListener (CategoryViewAdapter adapter,Activity act){
		this.adapter = adapter;
		this.act = act;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			Commodity commodity = adapter.getItem(position);
			// share
			Intent shareIntent = new Intent(act,
					UmengShareActivity.class);
			// Passes the whole commodity as an extra, which requires Commodity to be Serializable
			// or Parcelable for this putExtra overload.
			shareIntent.putExtra("share_com", commodity);
			act.startActivity(shareIntent);
			break;
		}
		return false;
	}

}
