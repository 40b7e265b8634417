/*
 * Holds the kind, period, colour and displacement of the first moving-average line and persists
 * them through the IndicatorSettings load and save hooks under the keys "Kind", "Period", "Color"
 * and "Displace". onCreate builds a MovingAverages indicator from these values, and
 * onGetActivityClass names the screen that edits them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class MovingAveragesSettings extends IndicatorSettings 
{
    private int m_Color;
	private int m_Kind;
	private int m_Period;
	private int m_Displace;
	
	public MovingAveragesSettings()
	{
		super("CybeRo.MA", "Moving Average", true);
	}
	
	@Override protected void onLoad(ParamsReader reader)
	{
		m_Kind = reader.getInt("Kind", 0);
		// With nothing stored the line defaults to period 9, kind 0, red and no displacement.
		m_Period = reader.getInt("Period", 9);
		m_Color = reader.getInt("Color", Color.RED);
		
		m_Displace = reader.getInt("Displace", 0);
	}
	
	@Override protected void onSave(ParamsWriter writer)
	{
		writer.setInt("Period", m_Period);
		writer.setInt("Kind", m_Kind);
		writer.setInt("Color", m_Color);
		writer.setInt("Displace", m_Displace);
	}
	
	@Override protected Indicator onCreate()
	{
		return new MovingAverages(this);
	}
	
	@Override protected Class<?> onGetActivityClass()
	{
		return MovingAveragesActivity.class;
	}
	
	public int getColor() 
    {
		return m_Color;
	}
	
	public void setColor(int v) 
    {
		m_Color = v;
	}
	
	public int getKind() 
    {
		return m_Kind;
	}
	
	public void setKind(int v) 
    {
		m_Kind = v;
	}
	
	public int getPeriod() 
    {
		return m_Period;
	}
	
	public void setPeriod(int v) 
    {
		m_Period = v;
	}
	
	public int getDisplace() 
    {
		return m_Displace;
	}
	
	public void setDisplace(int v) 
    {
		m_Displace = v;
	}
}
