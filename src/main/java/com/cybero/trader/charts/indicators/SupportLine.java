/*
 * Draws a level line at a fixed value taken from SupportLineSettings, in that settings' color. The
 * caption is "SupLine(value)", with the value formatted by the base class's number format.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;

public class SupportLine extends Indicator {

	private ChartLine m_Caption = new ChartLine();
	private int m_Pen;
	private double m_Value;

	public SupportLine(SupportLineSettings set) {

		m_Value = set.getValue();
		m_Pen = set.getColor();
		m_Caption.setColor(set.getColor());

		super.setEmbedded(true);
	}

	@Override
	protected void onPaint(int index) {
		// Both value arguments are m_Value, so the line is level, and the index argument is not
		// used.
		DrawLine(m_Pen, -1, m_Value, 0, m_Value, null);
	}

	@Override
	public String getCaption() {
		String v = this.getFormat().format(m_Value);
		return String.format("SupLine(%s)",	v);
	}
}
