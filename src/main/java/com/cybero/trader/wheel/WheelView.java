package com.cybero.trader.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel of items: the current item in the middle, its neighbours above and below.
 * Dragging moves it item by item; a tap on an item reports the click. A cyclic wheel that wraps
 * past its last item tells its action listeners onScrollDown, past its first one onScrollUp, so
 * that the wheel before it can carry. The wheel's count is its index among the wheels of its
 * screen.
 */
public class WheelView extends LinearLayout {

	private final int m_Count;
	private WheelViewAdapter m_Adapter;
	private int m_CurrentItem;
	private int m_VisibleItems = 5;
	private boolean m_Cyclic;

	private final List<OnWheelScrollListener> m_ScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> m_ClickingListeners = new ArrayList<OnWheelClickedListener>();
	private final List<OnWheelActionListener> m_ActionListeners = new ArrayList<OnWheelActionListener>();

	private final int m_TouchSlop;
	private float m_LastY;
	private float m_DownY;
	private boolean m_Scrolling;

	private final DataSetObserver m_Observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public WheelView(Context context, int count) {
		super(context);
		m_Count = count;
		setOrientation(VERTICAL);
		m_TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** This wheel's index among the wheels of its screen. */
	public int getCount() {
		return m_Count;
	}

	public void setVisibleItems(int count) {
		m_VisibleItems = Math.max(1, count);
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (m_Adapter != null)
			m_Adapter.unregisterDataSetObserver(m_Observer);
		m_Adapter = adapter;
		if (m_Adapter != null)
			m_Adapter.registerDataSetObserver(m_Observer);
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		m_Cyclic = cyclic;
		rebuild();
	}

	public int getCurrentItem() {
		return m_CurrentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves to item index; a cyclic wheel wraps an index out of range, another one ignores it. */
	public void setCurrentItem(int index, boolean animated) {
		int n = itemsCount();
		if (n == 0)
			return;
		if (index < 0 || index >= n) {
			if (!m_Cyclic)
				return;
			index = ((index % n) + n) % n;
		}
		if (index == m_CurrentItem)
			return;
		m_CurrentItem = index;
		rebuild();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		m_ScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		m_ClickingListeners.add(listener);
	}

	public void addActionListener(OnWheelActionListener listener) {
		m_ActionListeners.add(listener);
	}

	/** Scrolls by steps items (negative: back), wrapping a cyclic wheel and telling the carry. */
	public void scroll(int steps) {
		int n = itemsCount();
		if (n == 0 || steps == 0)
			return;
		int step = steps > 0 ? 1 : -1;
		for (int i = 0; i != steps; i += step) {
			int next = m_CurrentItem + step;
			if (next >= n) {
				if (!m_Cyclic)
					return;
				setCurrentItem(0);
				for (OnWheelActionListener l : new ArrayList<OnWheelActionListener>(m_ActionListeners))
					l.onScrollDown(this);
			} else if (next < 0) {
				if (!m_Cyclic)
					return;
				setCurrentItem(n - 1);
				for (OnWheelActionListener l : new ArrayList<OnWheelActionListener>(m_ActionListeners))
					l.onScrollUp(this);
			} else {
				setCurrentItem(next);
			}
		}
	}

	private int itemsCount() {
		return m_Adapter == null ? 0 : m_Adapter.getItemsCount();
	}

	/** The item shown at row position row (0 = the middle), or -1 for an empty row. */
	private int itemAt(int row) {
		int n = itemsCount();
		int index = m_CurrentItem + row;
		if (index >= 0 && index < n)
			return index;
		if (!m_Cyclic || n == 0)
			return -1;
		return ((index % n) + n) % n;
	}

	private void rebuild() {
		removeAllViews();
		if (m_Adapter == null)
			return;
		int half = m_VisibleItems / 2;
		for (int row = -half; row < m_VisibleItems - half; row++) {
			int index = itemAt(row);
			View item = index < 0 ? m_Adapter.getEmptyItem(null, this)
					: m_Adapter.getItem(index, null, this);
			if (item == null)
				continue;
			item.setAlpha(row == 0 ? 1f : 0.4f);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
			addView(item, lp);
		}
	}

	private int itemHeight() {
		int h = getHeight() / Math.max(1, m_VisibleItems);
		return h > 0 ? h : 50;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || m_Adapter == null)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_DownY = m_LastY = event.getY();
			m_Scrolling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!m_Scrolling && Math.abs(event.getY() - m_DownY) > m_TouchSlop) {
				m_Scrolling = true;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(m_ScrollingListeners))
					l.onScrollingStarted(this);
			}
			if (m_Scrolling) {
				int steps = (int) ((m_LastY - event.getY()) / itemHeight());
				if (steps != 0) {
					scroll(steps);
					m_LastY -= steps * itemHeight();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_Scrolling) {
				m_Scrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(m_ScrollingListeners))
					l.onScrollingFinished(this);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int row = (int) (event.getY() / itemHeight()) - m_VisibleItems / 2;
				int index = itemAt(row);
				if (index >= 0)
					for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(m_ClickingListeners))
						l.onItemClicked(this, index);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
