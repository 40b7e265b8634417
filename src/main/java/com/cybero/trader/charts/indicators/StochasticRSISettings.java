/*
 * Holds the Stochastic RSI period and color, reading and writing them under "Period" and "Color"
 * with defaults of 14 and red. onCreate builds a StochasticRSI from these values, and
 * StochasticRSIActivity is returned as the screen that edits them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class StochasticRSISettings extends IndicatorSettings {
		
	private int m_Period;
	private int m_Color;
	
	public StochasticRSISettings() {		
		super("CybeRo.StochRSI", "StochasticRSI", false);		
	}	
	
	@Override
	protected void onLoad(ParamsReader p) {
		m_Period = p.getInt("Period", 14);
		m_Color = p.getInt("Color", Color.RED);
	}

	@Override
	protected void onSave(ParamsWriter p) {
		p.setInt("Period", m_Period);
		p.setInt("Color", m_Color);
	}
	
	@Override
	protected Indicator onCreate() {
		return new StochasticRSI(this);
	}
	
	/**
	 * These accessors are package-private, so StochasticRSIActivity reaches the fields through
	 * them.
	 */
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
		return StochasticRSIActivity.class;
	}
}
