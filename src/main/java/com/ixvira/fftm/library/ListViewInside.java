/*
 * ListView for use inside another scrolling parent, deciding on each touch whether the parent may
 * intercept. While the list can still scroll both ways, it claims the gesture with
 * requestDisallowInterceptTouchEvent(true). At the top or bottom it releases the gesture so the
 * parent scrolls instead. Normal list handling always follows through super.onTouchEvent.
 */
package com.ixvira.fftm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewInside extends ListView {

	public ListViewInside(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ListViewInside(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewInside(Context context) {
		super(context);
	}
	
	public AbsListView.OnScrollListener mScrollListener;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	
		// A list keeps no scrollY: it asks its rows whether it can move further up or down.
		boolean atTop = !canScrollVertically(-1);
		boolean atBottom = !canScrollVertically(1);
		ViewParent parent = getParent();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A list whose rows fit on screen is both at top and at bottom, so every move and up
			// goes to the parent.
			if (atBottom || atTop){
				// 到底和到顶，让父布局拦截事件
				parent.requestDisallowInterceptTouchEvent(false);
			}else{
				// 让listview自己处理
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		// Down always claims the gesture, so the parent cannot take it before the first move is
		// judged.
		case MotionEvent.ACTION_DOWN:
			parent.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:			
			if (atBottom || atTop){
				// 到底和到顶，让父布局拦截事件
				parent.requestDisallowInterceptTouchEvent(false);
			}else{
				// 让listview自己处理
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			parent.requestDisallowInterceptTouchEvent(true);
			break;
		}
		return super.onTouchEvent(ev);
	}

}
