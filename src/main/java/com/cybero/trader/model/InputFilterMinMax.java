package com.cybero.trader.model;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit through only when the text it makes is a whole number in min..max; an emptied
 * field is allowed, so that the user can type a new number.
 */
public class InputFilterMinMax implements InputFilter {

	private final int m_Min;
	private final int m_Max;

	public InputFilterMinMax(int min, int max) {
		m_Min = min;
		m_Max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (result.isEmpty())
			return null;
		try {
			long value = Long.parseLong(result);
			if (value >= m_Min && value <= m_Max)
				return null;
		} catch (NumberFormatException e) {
			// not a whole number: rejected below
		}
		return "";
	}
}
