/*
 * Supplies a wheel with one text row per whole number from min to max inclusive. The count comes
 * from the bounds, each index maps to min plus that index, and rows are TextViews that are reused
 * when the wheel passes one back. Observers are kept in a list so a wheel can register and
 * unregister itself.
 */
package com.cybero.trader.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items for the whole numbers min..max, each shown with a format (plain "%d" unless given).
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context m_Context;
	private final int m_Min;
	private final int m_Max;
	private final String m_Format;
	private final List<DataSetObserver> m_Observers = new ArrayList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		m_Context = context;
		m_Min = min;
		m_Max = max;
		m_Format = format;
	}

	/**
	 * The range is inclusive, so min 0 and max 59 give 60 items. A max below min gives zero or
	 * less, and then getItemText returns null for every index.
	 */
	public int getItemsCount() {
		return m_Max - m_Min + 1;
	}

	/** The text of item index, e.g. "07" for 7 with the format "%02d". */
	public String getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		// Index 0 is min, so with min 1 and format "%02d", index 6 gives value 7. String.format
		// uses the default locale.
		int value = m_Min + index;
		return m_Format != null ? String.format(m_Format, value) : Integer.toString(value);
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText(getItemText(index));
		return view;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	/**
	 * A TextView passed back is reused with whatever styling it already has. Any other view, or
	 * null, yields a new centred, black, 24sp TextView.
	 */
	private TextView textView(View convertView) {
		if (convertView instanceof TextView)
			return (TextView) convertView;
		TextView view = new TextView(m_Context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(24);
		view.setTextColor(0xFF000000);
		return view;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		m_Observers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		m_Observers.remove(observer);
	}
}
