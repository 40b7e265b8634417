/*
 * Holds the Bollinger Bands period, deviation, colour and displace, loads and saves them through
 * the base class's parameter reader and writer, and builds the indicator and its editing activity
 * from them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class BollingerBandsSettings extends IndicatorSettings {
	private int m_Period, m_Color, m_Displace;
	private float m_Deviation;

	public BollingerBandsSettings() {
		// The true flag matches the setEmbedded(true) call in BollingerBands, unlike the two
		// oscillator settings classes.
		super("CybeRo.Bands", "Bollinger Bands", true);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		m_Period = reader.getInt("Period", 20);
		// Defaults are period 20, deviation 2, blue and no displacement; deviation is the only
		// float value.
		m_Deviation = reader.getFloat("Deviation", 2);
		m_Color = reader.getInt("Color", Color.BLUE);
		m_Displace = reader.getInt("Displace", 0);
	}

	@Override
	protected void onSave(ParamsWriter writer) {
		writer.setInt("Period", m_Period);
		writer.setFloat("Deviation", m_Deviation);
		writer.setInt("Color", m_Color);
		writer.setInt("Displace", m_Displace);
	}

	@Override
	protected Indicator onCreate() {
		return new BollingerBands(this);
	}

	float getDeviation() {
		return m_Deviation;
	}

	void setDeviation(float value) {
		m_Deviation = value;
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

	int getDisplace() {
		return m_Displace;
	}

	void setDisplace(int value) {
		m_Displace = value;
	}

	@Override
	protected Class<?> onGetActivityClass() {
		return BollingerBandsActivity.class;
	}
}
