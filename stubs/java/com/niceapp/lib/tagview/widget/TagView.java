// Replacement for the TagListView library: one tag; a tap toggles its checked state before its click listener runs.
package com.niceapp.lib.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class TagView extends CompoundButton {

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
