/*
 * Holds the force index period and line colour, loading defaults of 13 and RED and saving them
 * under "Period" and "Color". It builds the ForceIndex indicator and names ForceIndexActivity as
 * its editor.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class ForceIndexSettings extends IndicatorSettings {
	
	private int m_Period;
	private int m_Color;
	
	public ForceIndexSettings() {
		super("CybeRo.ForceIndex", "Force Index", false);
	}	
	@Override protected void onLoad(ParamsReader reader) {
		m_Period = reader.getInt("Period", 13);
		m_Color = reader.getInt("Color", Color.RED);
	}
	@Override protected void onSave(ParamsWriter writer) {
		writer.setInt("Period", m_Period);
		writer.setInt("Color", m_Color);
	}
	@Override protected Indicator onCreate() {
		return new ForceIndex(this);
	}
    @Override protected Class<?> onGetActivityClass() {
        return ForceIndexActivity.class;
    }
    
	/**
	 * Package-private accessors that ForceIndexActivity uses to copy edited values in before
	 * saving.
	 */
	int getPeriod() {return m_Period;}
	void setPeriod(int value) {m_Period = value;}
	int getColor() { return m_Color; }
	void setColor(int value) {m_Color = value;}

}
