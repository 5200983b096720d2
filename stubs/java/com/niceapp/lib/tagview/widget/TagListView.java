// Replacement for the TagListView library: tags laid out left to right in wrapping rows.
package com.niceapp.lib.tagview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends ViewGroup {

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	/** layout: a layout whose root is a TagView, inflated once per tag. */
	public static class Adapter {
		final int layout;
		List<Tag> tags = new ArrayList<Tag>();

		public Adapter(int layout) {
			this.layout = layout;
		}

		public void setTags(List<Tag> tags) {
			this.tags = tags;
		}
	}

	private OnTagClickListener listener;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (final Tag tag : adapter.tags) {
			final TagView view = (TagView) LayoutInflater.from(getContext()).inflate(adapter.layout, this, false);
			view.setText(tag.title);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onTagClick(view, tag);
				}
			});
			addView(view);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		for (int i = 0; i < getChildCount(); i++)
			measureChildWithMargins(getChildAt(i), widthSpec, 0, heightSpec, 0);
		int width = MeasureSpec.getSize(widthSpec);
		setMeasuredDimension(width, resolveSize(flow(width, false), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** Walks the tags row by row within width, placing them when layout is set; returns the height used. */
	private int flow(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout)
				child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
						y + lp.topMargin + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
		return y + rowHeight + getPaddingBottom();
	}
}
