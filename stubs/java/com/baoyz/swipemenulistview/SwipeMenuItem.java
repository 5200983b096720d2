// Replacement for the SwipeMenuListView library: one button of a swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
	int background, width, icon, titleColor, titleSize;
	String title;

	/**
	 * Ignores the context; the library's item keeps it.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(int resId) {
		background = resId;
	}

	public void setWidth(int px) {
		width = px;
	}

	public void setIcon(int resId) {
		icon = resId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}

	public void setTitleSize(int sp) {
		titleSize = sp;
	}
}
