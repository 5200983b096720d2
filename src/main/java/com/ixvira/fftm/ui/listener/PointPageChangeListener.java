/*
 * Keeps a looping ViewPager and its row of indicator dots in step. Real pages sit at positions 1
 * through length, with one extra page at each end. Selecting an extra page records the matching
 * real page, and once scrolling stops the pager is moved there. Each selection also moves the
 * enabled state from the previous dot to the current one.
 */
package com.ixvira.fftm.ui.listener;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

public class PointPageChangeListener implements ViewPager.OnPageChangeListener {

	private LinearLayout pointGroup;

	private ViewPager mViewPager;

	// 图片切换的索引，由于要实现无限轮播，所以必须去掉前后两个多余的点
	private static final int FIRST_ITEM_INDEX = 1;

	/**
	 * Set on each selection and cleared on the next idle state, so the position correction runs
	 * once per page change rather than on every idle.
	 */
	private boolean mIsChanged;

	private int currentPosition = FIRST_ITEM_INDEX;

	private int lastIndex;

	private int pointLength;

	private int realLength;

	public PointPageChangeListener(LinearLayout pointGroup, ViewPager viewPager, int realLength, int length) {
		this.pointGroup = pointGroup;
		this.mViewPager = viewPager;
		this.pointLength = length;
		this.realLength = realLength;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// 滚动停止后跳到修正后的位置，首尾位置不做动画
		if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
			mIsChanged = false;

			// Example with length 5: a currentPosition of 2 or 3 scrolls smoothly, while 1, 4 and
			// 5 jump without animation.
			if (currentPosition > FIRST_ITEM_INDEX
					&& currentPosition < pointLength - 1) {
				// 不是第一张，也不是最后一张，平滑的翻页
				mViewPager.setCurrentItem(currentPosition, true);
			} else {
				mViewPager.setCurrentItem(currentPosition, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mIsChanged = true;

		// Example with length 5: selecting page 6 records real page 1, and selecting page 0
		// records real page 5.
		if (position > pointLength) {
			currentPosition = FIRST_ITEM_INDEX;
		} else if (position < FIRST_ITEM_INDEX) {
			currentPosition = pointLength;
		} else {
			currentPosition = position;
		}

		setCurrentDot();
	}

	private void setCurrentDot() {
		if (pointGroup != null) {
			int index = currentPosition - FIRST_ITEM_INDEX;
			// realLength bounds the dot index, and lastIndex starts at 0 to match the first dot
			// that FFViewUtils.fillPointGroup enables.
			if (index >= 0 && index <= realLength - 1 && lastIndex != index) {
				pointGroup.getChildAt(lastIndex).setEnabled(false);
				pointGroup.getChildAt(index).setEnabled(true);
				lastIndex = index;
			}
		}
	}

}
