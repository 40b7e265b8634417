/*
 * Holds the third moving-average line's kind, period, colour and displacement under keys ending in
 * "3", separate from the first and second lines' keys. onCreate builds a MovingAverages3 indicator
 * from this object, and MovingAveragesActivity3 is the screen that edits it.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class MovingAveragesSettings3 extends IndicatorSettings 
{
    private int m_Color;
	private int m_Kind;
	private int m_Period;
	private int m_Displace;
	
	public MovingAveragesSettings3()
	{
		super("CybeRo.MA3", "Moving Average 3", true);
	}
	
	@Override protected void onLoad(ParamsReader reader)
	{
		m_Kind = reader.getInt("Kind3", 0);
		// Defaults are period 55, blue, kind 0 and displacement 0; the blue default matches the
		// "idColor3" spinner default of 2 in MovingAveragesActivity3.
		m_Period = reader.getInt("Period3", 55);
		m_Color = reader.getInt("Color3", Color.BLUE);
		m_Displace = reader.getInt("Displace3", 0);
	}
	
	@Override protected void onSave(ParamsWriter writer)
	{
		writer.setInt("Period3", m_Period);
		writer.setInt("Kind3", m_Kind);
		writer.setInt("Color3", m_Color);
		writer.setInt("Displace3", m_Displace);
	}
	
	@Override protected Indicator onCreate()
	{
		return new MovingAverages3(this);
	}
	
	@Override protected Class<?> onGetActivityClass()
	{
		return MovingAveragesActivity3.class;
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
