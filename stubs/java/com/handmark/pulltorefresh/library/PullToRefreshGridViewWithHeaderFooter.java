// Stand-in for the app's PullToRefresh grid: pull-to-refresh around a GridViewWithHeaderAndFooter.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class PullToRefreshGridViewWithHeaderFooter extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridViewWithHeaderFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		GridViewWithHeaderAndFooter gv = new GridViewWithHeaderAndFooter(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}
}
