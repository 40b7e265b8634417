/*
 * Holds the second moving-average line's kind, period, colour and displacement, read and written
 * under keys ending in "2", which keeps them apart from the first line's keys. onCreate builds a
 * MovingAverages2 indicator from this object, and MovingAveragesActivity2 is the screen that edits
 * it.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class MovingAveragesSettings2 extends IndicatorSettings 
{
    private int m_Color;
	private int m_Kind;
	private int m_Period;
	private int m_Displace;
	
	public MovingAveragesSettings2()
	{
		super("CybeRo.MA2", "Moving Average 2", true);
	}
	
	@Override protected void onLoad(ParamsReader reader)
	{
		m_Kind = reader.getInt("Kind2", 0);
		// Defaults are period 21, green, kind 0 and displacement 0; the green default matches the
		// "idColor2" spinner default of 1 in MovingAveragesActivity2.
		m_Period = reader.getInt("Period2", 21);
		m_Color = reader.getInt("Color2", Color.GREEN);
		m_Displace = reader.getInt("Displace2", 0);
	}
	
	@Override protected void onSave(ParamsWriter writer)
	{
		writer.setInt("Period2", m_Period);
		writer.setInt("Kind2", m_Kind);
		writer.setInt("Color2", m_Color);
		writer.setInt("Displace2", m_Displace);
	}
	
	@Override protected Indicator onCreate()
	{
		return new MovingAverages2(this);
	}
	
	@Override protected Class<?> onGetActivityClass()
	{
		return MovingAveragesActivity2.class;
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
