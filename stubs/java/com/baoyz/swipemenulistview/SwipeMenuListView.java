// Replacement for the SwipeMenuListView library: a ListView whose rows show their menu on a horizontal swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private final int slop;
	private float downX, downY;
	private boolean swiped;
	private Row openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** A horizontal move past the touch slop opens (leftwards) or closes (rightwards) the touched row's menu. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiped = false;
		} else if (swiped) {
			return true;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			if (row instanceof Row && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				// The menu is shown or hidden at once, unlike the library, which slides the row's
				// menu in and out.
				swiped = true;
				((Row) row).open(dx < 0);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** A list row: the user's row view, then the menu buttons, hidden until swiped. */
	private class Row extends LinearLayout {
		int position = -1;
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView;

		Row(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			// The creator runs once per built row, and the menu has no view type, unlike the
			// library, where each menu carries its row's item view type for the creator to read.
			if (creator != null)
				creator.create(menu);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundResource(item.background);
				button.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
				button.setText(item.title);
				button.setTextColor(item.titleColor);
				button.setTextSize(item.titleSize);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuListener == null || !menuListener.onMenuItemClick(position, menu, index))
							open(false);
					}
				});
				menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			menuView.setVisibility(GONE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void open(boolean show) {
			if (show && openRow != null && openRow != this)
				openRow.open(false);
			menuView.setVisibility(show ? VISIBLE : GONE);
			if (show)
				openRow = this;
			else if (openRow == this)
				openRow = null;
		}
	}

	/** Hands the user's rows out wrapped in a Row; positions and items stay the user's adapter's. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			View old = row.getChildCount() > 1 ? row.getChildAt(0) : null;
			View content = inner.getView(position, old, parent);
			if (content != old) {
				if (old != null)
					row.removeViewAt(0);
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				row.addView(content, 0, new LinearLayout.LayoutParams(0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height, 1));
			}
			if (row.position != position)
				row.open(false);
			row.position = position;
			return row;
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}
	}
}
