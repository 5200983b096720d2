/*
 * A ScrollView meant to sit inside another scrolling parent. On each touch event it compares its
 * scroll offset with the largest reachable offset to decide whether the parent may intercept, then
 * hands the event to normal ScrollView handling.
 */
package com.ixvira.fftm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

public class ScrollViewForTop extends ScrollView {
    public ScrollViewForTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewForTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewForTop(Context context) {
        super(context);
    }

    // Keeps the parent from intercepting touches unless this view is scrolled to its top or bottom edge
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View view = getChildAt(0);
        int scrollY = getScrollY();
        // The largest scroll offset, which needs a first child: a 1500 px child in a 1000 px view
        // gives 500, so scrollY equals 500 at the bottom.
        int height = view.getHeight() - getHeight();
        ViewParent parent;
        parent = getParent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // On release, only the bottom edge lets the parent intercept; at the top the
                // parent stays blocked.
                if (height == scrollY)
                    parent.requestDisallowInterceptTouchEvent(false);
                else
                    parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // While dragging, either edge hands further movement to the parent.
                if ((height == scrollY) || scrollY == 0)
                    parent.requestDisallowInterceptTouchEvent(false);
                else
                    parent.requestDisallowInterceptTouchEvent(true);
                break;
            default:
                parent.requestDisallowInterceptTouchEvent(true);
                break;
        }
        // Scrolling itself is unchanged; only the parent's interception is set.
        return super.onTouchEvent(ev);
    }
}
