// Replacement for the SwipeMenuListView library: fills the swipe menu of one list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
