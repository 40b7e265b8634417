/*
 * Holds the oscillator's fast, slow and signal periods and its colour, loads and saves them under
 * fixed keys, and builds a MovingAverageOscillator from them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class MovingAverageOscillatorSettings extends IndicatorSettings {
	/**
	 * The field initialisers are the defaults: red, 12, 26 and 9.
	 */
	private int m_Color = Color.RED;
	private int m_FastPeriod = 12;
	private int m_SlowPeriod = 26;
	private int m_MacdPeriod = 9;
	
	public MovingAverageOscillatorSettings()
	{
        super("CybeRo.OsMA", "Moving Averages (Oscillator)", false);
    }
	
	@Override
    protected void onLoad(ParamsReader reader)
    {
        // Each current value is the fallback, so a key absent from the reader keeps the default or
        // the value set earlier.
        m_FastPeriod = reader.getInt("FastPeriod", m_FastPeriod);
        m_SlowPeriod = reader.getInt("SlowPeriod", m_SlowPeriod);
        m_MacdPeriod = reader.getInt("MacdPeriod", m_MacdPeriod);
        m_Color = reader.getInt("Color", m_Color);
    }
	
	@Override
    protected void onSave(ParamsWriter writer)
    {
        writer.setInt("FastPeriod", m_FastPeriod);
        writer.setInt("SlowPeriod", m_SlowPeriod);
        writer.setInt("MacdPeriod", m_MacdPeriod);
        writer.setInt("Color", m_Color);
    }
	
	@Override
    protected Indicator onCreate()
    {
        return new MovingAverageOscillator(this);
    }

	int getColor() {
        return m_Color;
    }

    void setColor(int v) {
        m_Color = v;
    }
	
	int getFastPeriod() {
        return m_FastPeriod;
    }

    void setFastPeriod(int v) {
        m_FastPeriod = v;
    }

	int getSlowPeriod() {
        return m_SlowPeriod;
    }

    void setSlowPeriod(int v) {
        m_SlowPeriod = v;
    }
	
	int getMacdPeriod() {
        return m_MacdPeriod;
    }

    void setMacdPeriod(int v) {
        m_MacdPeriod = v;
    }

	@Override
	protected Class<?> onGetActivityClass() {
		// Returns null, whereas MoneyFlowIndexSettings returns its activity class, so no editing
		// activity is named for this indicator.
		return null;
	}
}
