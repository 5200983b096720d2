/*
 * ScrollView nested in a scrolling parent that hands the gesture to the parent only at its scroll
 * limits. Each touch compares getScrollY() with the range, which is child height minus own height.
 * The intercept override just defers to ScrollView.
 */
package com.ixvira.fftm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

public class ScrollViewInside extends ScrollView {

	public ScrollViewInside(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ScrollViewInside(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewInside(Context context) {
		super(context);
	}
	@Override  
	public boolean onInterceptTouchEvent(final MotionEvent event) {  
	    return super.onInterceptTouchEvent(event);  
	}  
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// There must be at least one child; with none, getChildAt(0) returns null and the height
		// call throws.
		View childView = getChildAt(0);
		int scrollY = getScrollY();
		// Example: a 1500 px child in a 1000 px view gives a range of 500, so scrollY 0 or 500
		// releases to the parent and 250 keeps the gesture. A shorter child gives a negative range
		// that scrollY never equals.
		int scrollRange = childView.getHeight() - getHeight();
		ViewParent parent = getParent();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 子view长度大于scrollview的高度
			if (scrollRange == scrollY  || scrollY == 0){
				// 到底和到顶，让父布局拦截事件
				parent.requestDisallowInterceptTouchEvent(false);
			}else{
				// 让scrollview自己处理
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_DOWN:
			parent.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:			
			// On up only the bottom releases; at scrollY 0 the view still keeps the gesture.
			if (scrollRange == scrollY){
				// 到底，让父布局拦截事件
				parent.requestDisallowInterceptTouchEvent(false);
			}else{
				// 让scrollview自己处理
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
