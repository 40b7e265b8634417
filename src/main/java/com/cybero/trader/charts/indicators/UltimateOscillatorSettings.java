/*
 * Holds the three Ultimate Oscillator periods and the line color. They are read and written under
 * "PeriodA", "PeriodB", "PeriodC" and "Color", with defaults of 7, 14, 28 and red. onCreate builds
 * an UltimateOscillator from these values, and UltimateOscillatorActivity is named as the screen
 * that edits them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class UltimateOscillatorSettings extends IndicatorSettings {
		
	private int m_PeriodA;
	private int m_PeriodB;
	private int m_PeriodC;
	private int m_Color;
	
	public UltimateOscillatorSettings() {		
		super("CybeRo.Ultimate", "Ultimate Oscillator", false);		
	}	
	
	@Override
	protected void onLoad(ParamsReader p) {
		m_PeriodA = p.getInt("PeriodA", 7);
		m_PeriodB = p.getInt("PeriodB", 14);
		m_PeriodC = p.getInt("PeriodC", 28);
		m_Color = p.getInt("Color", Color.RED);
	}

	@Override
	protected void onSave(ParamsWriter p) {
		p.setInt("PeriodA", m_PeriodA);
		p.setInt("PeriodB", m_PeriodB);
		p.setInt("PeriodC", m_PeriodC);
		p.setInt("Color", m_Color);
	}
	
	@Override
	protected Indicator onCreate() {
		return new UltimateOscillator(this);
	}
	
	/**
	 * These accessors are package-private; UltimateOscillatorActivity and UltimateOscillator use
	 * them to read and set the fields.
	 */
	int getPeriodA() {
		return m_PeriodA;
	}
	void setPeriodA(int value) {
		m_PeriodA = value;
	}
	int getPeriodB() {
		return m_PeriodB;
	}
	void setPeriodB(int value) {
		m_PeriodB = value;
	}
	int getPeriodC() {
		return m_PeriodC;
	}
	void setPeriodC(int value) {
		m_PeriodC = value;
	}
	int getColor() {
		return m_Color;
	}
	void setColor(int value) {
		m_Color = value;
	}
	
	@Override
	protected Class<?> onGetActivityClass() {
		return UltimateOscillatorActivity.class;
	}
}
