/*
 * Holds the CCI period and color, stored under "Period" and "cciColor". It builds the
 * CommodityChannelIndex indicator and names CommodityChannelIndexActivity as its editing screen.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class CommodityChannelIndexSettings extends IndicatorSettings {

	private int m_Period;
	private int m_Color;
	
	public CommodityChannelIndexSettings()
	{
		super("CybeRo.CCI", "Commodity Channel Index", false);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		// The defaults of 14 and red apply only through load; a new instance holds 0 for both
		// until then.
		m_Period = reader.getInt("Period", 14);
		m_Color = reader.getInt("cciColor", Color.RED);
	}

	@Override
	protected void onSave(ParamsWriter writer) {
		writer.setInt("Period", m_Period);
		writer.setInt("cciColor", m_Color);
	}

	@Override
	protected Indicator onCreate() {
		return new CommodityChannelIndex(this);
	}

	int getPeriod()
	{
		return m_Period;
	}
	
	void setPeriod( int value )
	{
		m_Period = value;
	}
	
	int getColor()
	{
		return m_Color;
	}
	
	void setColor( int value )
	{
		m_Color = value;
	}
	
	   protected Class<?> onGetActivityClass() {
	        return CommodityChannelIndexActivity.class;
	    }	
}
