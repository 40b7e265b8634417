/*
 * Holds a color together with the value text, which is formatted once at construction with up to
 * five decimals and no trailing zeros, so 1.23450 becomes "1.2345".
 */
package com.cybero.trader.charts.indicators;

import java.text.DecimalFormat;

public class IndicatorValue {
	
	private DecimalFormat m_Format = new DecimalFormat("0.#####");
	private String m_Value;
	private int m_Color;
	
	public IndicatorValue(int color, double value) {
		m_Color = color;
		m_Value = getFormat().format(value);
	}
	
	public String getValue() {
		return m_Value;
	}
	
	public DecimalFormat getFormat() {
		return m_Format;
	}
	
	public int getColor() {
		return m_Color;
	}
}
