/*
 * Holds a caption's text and color; the color starts at -1, the ARGB int for opaque white.
 */
package com.cybero.trader.charts;

public class ChartCaption {
	private String m_Text;
	private int m_Color = -1;

	public String getText() {
		return m_Text;
	}

	public void setText(String value) {
		m_Text = value;
	}

	public int getColor() {
		return m_Color;
	}

	public void setColor(int value) {
		if (m_Color != value)
			m_Color = value;
	}
}
