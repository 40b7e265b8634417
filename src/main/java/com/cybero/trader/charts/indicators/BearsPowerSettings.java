/*
 * Holds the Bears Power period and colour, loads and saves them through the base class's parameter
 * reader and writer, and builds the indicator and its editing activity from them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class BearsPowerSettings extends IndicatorSettings {
	private int m_Period;
	private int m_Color;

	public BearsPowerSettings() {
		// The false flag matches the setEmbedded(false) call in BearsPower.
		super("CybeRo.Bears", "Bears Power", false);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		// Missing keys give period 13 and red.
		m_Period = reader.getInt("Period", 13);
		m_Color = reader.getInt("Color", Color.RED);
	}

	@Override
	protected void onSave(ParamsWriter writer) {
		writer.setInt("Period", m_Period);
		writer.setInt("Color", m_Color);
	}

	@Override
	protected Indicator onCreate() {
		return new BearsPower(this);
	}

	int getPeriod() {
		return m_Period;
	}

	void setPeriod(int value) {
		m_Period = value;
	}

	int getColor() {
		return m_Color;
	}

	void setColor(int value) {
		m_Color = value;
	}

	@Override
	protected Class<?> onGetActivityClass() {
		return BearsPowerActivity.class;
	}
}
