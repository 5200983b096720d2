// Replacement for the SimpleSideDrawer library: a left drawer laid over the activity's content.
package com.navdrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Covers the activity with a shade holding the drawer at its left; a tap on the shade closes it. */
public class SimpleSideDrawer extends FrameLayout {

	public SimpleSideDrawer(Activity act, int id) {
		super(act);
		setId(id);
		setVisibility(GONE);
		setBackgroundColor(0x80000000);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLeftSide();
			}
		});
		((ViewGroup) act.findViewById(android.R.id.content)).addView(this,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The layout's own layout_width is the drawer's width. */
	public View setLeftBehindContentView(int layout) {
		removeAllViews();
		View behind = LayoutInflater.from(getContext()).inflate(layout, this, false);
		behind.setClickable(true);
		addView(behind);
		return behind;
	}

	public boolean isClosed() {
		return getVisibility() != VISIBLE;
	}

	public void toggleLeftDrawer() {
		setVisibility(isClosed() ? VISIBLE : GONE);
	}

	public void closeLeftSide() {
		setVisibility(GONE);
	}
}
