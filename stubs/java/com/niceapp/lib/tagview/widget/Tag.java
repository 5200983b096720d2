// Replacement for the TagListView library: one tag's title and data.
package com.niceapp.lib.tagview.widget;

public class Tag {
	public String title;
	public Object data;
	public int index;
}
