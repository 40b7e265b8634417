/*
 * Holds the Bulls Power period and color and reads and writes them under the keys "Period" and
 * "Color". It builds the BullsPower indicator from them and names BullsPowerActivity as the screen
 * that edits them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class BullsPowerSettings extends IndicatorSettings {

	//======================
	private int m_Period = 13;
	private int m_Color = Color.RED;
	//======================
	
	//======================
	public BullsPowerSettings()
	{
		super("CybeRo.Bulls", "Bulls Power", false);
	}
	//======================
	
	//======================
	protected void onLoad(ParamsReader reader)
	{
		// The current field values are the fallbacks, so a missing key keeps the defaults of 13
		// and red.
		m_Period = reader.getInt("Period", m_Period);
		m_Color = reader.getInt("Color", m_Color);
	}

	protected void onSave(ParamsWriter writer)
	{
		writer.setInt("Period", m_Period);
		writer.setInt("Color", m_Color);
	}
	//======================
	
	protected Indicator onCreate()
	{
		return new BullsPower(this);
	}
	
	//======================
	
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
	//======================
	
	   protected Class<?> onGetActivityClass() {
	        return BullsPowerActivity.class;
	    }	
}
