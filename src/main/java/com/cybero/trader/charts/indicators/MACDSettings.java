/*
 * Holds the five MACD parameters and reads and writes them under fixed keys through the base
 * class's reader and writer. It also builds the MACD indicator from them and names MACDActivity as
 * its editing screen. The accessors are package-private, for use by MACD and MACDActivity.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class MACDSettings extends IndicatorSettings {
	
	private int m_FastPeriod;
	private int m_SlowPeriod;
	private int m_MacdPeriod;
	private int m_Signal;
	private int m_Color;
	
	public MACDSettings() {
		super("CybeRo.MACD", "MACD", false);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		// Defaults apply when a key is absent: periods 12, 26 and 9, a red signal line and a green
		// histogram.
		m_FastPeriod = reader.getInt("FastPeriod", 12);
		m_SlowPeriod = reader.getInt("SlowPeriod", 26);
		m_MacdPeriod = reader.getInt("MacdPeriod", 9);
        m_Signal = reader.getInt("Signal", Color.RED);
        m_Color = reader.getInt("Color", Color.GREEN);
	}

	@Override
	protected void onSave(ParamsWriter writer) {
        // These keys must match the ones read in onLoad, or a saved value would fall back to its
        // default on the next load.
        writer.setInt("FastPeriod", m_FastPeriod);
        writer.setInt("SlowPeriod", m_SlowPeriod);
        writer.setInt("MacdPeriod", m_MacdPeriod);
        writer.setInt("Signal", m_Signal);
        writer.setInt("Color", m_Color);
    }

	@Override
	protected Indicator onCreate() {
		// The MACD constructor copies the current values, so the settings should be loaded before
		// the indicator is created.
		return new MACD(this);
	}
	int getSignal(){
        return m_Signal;
	}
	
	void setSignal(int value){
        m_Signal =  value;
    }
	
	int getColor(){
        return m_Color;
	}
	
	void setColor(int value){
        m_Color =  value;
    }
	
	int getFastPeriod(){
        return m_FastPeriod;
	}
	
	void setFastPeriod(int value){
        m_FastPeriod =  value;
    }
	
	int getSlowPeriod(){
        return m_SlowPeriod;
	}
	
	void setSlowPeriod(int value){
        m_SlowPeriod =  value;
    }
	
	int getMacdPeriod(){
        return m_MacdPeriod;
	}
	
	void setMacdPeriod(int value){
        m_MacdPeriod =  value;
    }

	@Override
	protected Class<?> onGetActivityClass() {
		return MACDActivity.class;
	}
}
