/*
 * Holds the RVI period and the colours of the RVI and signal lines, stored under "Period",
 * "RVIColor" and "RVISColor" with defaults 10, red and yellow. It builds a RelativeVigorIndex from
 * itself and names RelativeVigorIndexActivity as its editing screen.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class RelativeVigorIndexSettings  extends IndicatorSettings {
	
	private int m_Period;
	private int m_RVIColor;
	private int m_RVISColor;

	public RelativeVigorIndexSettings() {
		super("CybeRo.RVI", "Relative Vigor Index", false);
	}

	
	@Override
	protected void onLoad(ParamsReader reader) {
		m_Period = reader.getInt("Period", 10);
		m_RVIColor = reader.getInt("RVIColor", Color.RED);
		m_RVISColor = reader.getInt("RVISColor", Color.YELLOW);
	}
	
	@Override
	protected void onSave(ParamsWriter writer) {
		writer.setInt("Period", m_Period);
		writer.setInt("RVIColor", m_RVIColor);
		writer.setInt("RVISColor", m_RVISColor);
	}

	@Override
	protected Indicator onCreate() {
		return new RelativeVigorIndex(this);
	}

	
	
	/**
	 * These accessors are package-private, so only classes in this package read or change the
	 * values.
	 */
	int getPeriod() {
		return m_Period;
	}

	void setPeriod(int v) {
		m_Period = v;
	}

	int getRVIColor() {
		return m_RVIColor;
	}

	void setRVIColor(int v) {
		m_RVIColor = v;
	}

	int getRVISColor() {
		return m_RVISColor;
	}

	void setRVISColor(int v) {
		m_RVISColor = v;
	}	
	
	
	@Override
	protected Class<?> onGetActivityClass() {
		return RelativeVigorIndexActivity.class;
	}
	
}
