/*
 * Holds the Awesome Oscillator's two pen colours, reads and writes them through the base class's
 * parameter reader and writer, and builds the indicator and its editing activity class from them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class AwesomeOscillatorSettings extends IndicatorSettings {

	private int m_DecPen;
	private int m_IncPen;

	public AwesomeOscillatorSettings() {
		super("CybeRo.Awesome", "Awesome Oscillator", false);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		// Missing keys give red for DecPen and green for IncPen, matching the activity's default
		// spinner positions 0 and 1.
		m_DecPen = reader.getInt("DecPen", Color.RED);
		m_IncPen = reader.getInt("IncPen", Color.GREEN);
	}

	@Override
	protected void onSave(ParamsWriter writer) {
		writer.setInt("DecPen", m_DecPen);
		writer.setInt("IncPen", m_IncPen);
	}

	@Override
	protected Indicator onCreate() {
		return new AwesomeOscillator(this);
	}

	int getDecPen() {
		return m_DecPen;
	}

	void setDecPen(int value) {
		m_DecPen = value;
	}

	int getIncPen() {
		return m_IncPen;
	}

	void setIncPen(int value) {
		m_IncPen = value;
	}

	@Override
	protected Class<?> onGetActivityClass() {
		return AwesomeOscillatorActivity.class;
	}
}
