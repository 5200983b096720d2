// Replacement for the android-wheel library: a vertical picker showing its adapter's items around the current one.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/** The current item sits in the middle row; a vertical drag moves one item per row height, a tap picks the row tapped. */
public class WheelView extends LinearLayout {
	private ArrayWheelAdapter<?> adapter;
	private int current, visible = 5;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final int slop;
	private float downY, lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		fill();
	}

	public void setVisibleItems(int count) {
		visible = count;
		fill();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == current)
			return;
		int old = current;
		current = index;
		fill();
		for (OnWheelChangedListener listener : listeners)
			listener.onChanged(this, old, current);
	}

	private void fill() {
		removeAllViews();
		for (int i = current - visible / 2; i <= current + visible / 2; i++) {
			TextView item = new TextView(getContext());
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 12, 0, 12);
			item.setTextColor(i == current ? Color.BLACK : Color.GRAY);
			item.setText(adapter != null && i >= 0 && i < adapter.getItemsCount() ? adapter.getItemText(i) : "");
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int rowHeight = getChildCount() == 0 ? 0 : getHeight() / getChildCount();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = lastY = ev.getY();
		} else if (adapter != null && rowHeight > 0) {
			// Unlike the library's animated scroll with fling, the wheel here moves only while the
			// finger drags, one item per whole row height, and stops when the finger lifts.
			int steps = (int) ((lastY - ev.getY()) / rowHeight);
			lastY -= steps * rowHeight;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - downY) < slop)
				steps = (int) (ev.getY() / rowHeight) - visible / 2;
			if (steps != 0)
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, current + steps)));
		}
		return true;
	}
}
