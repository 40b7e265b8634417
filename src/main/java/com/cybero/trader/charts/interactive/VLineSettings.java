/*
 * Holds the editable values of a vertical line (a point, color, width and pattern), gives them
 * defaults, and reads and writes them by key through the params reader and writer. Width is
 * clamped to 1 to 3 in its setter.
 */
package com.cybero.trader.charts.interactive;

import com.cybero.trader.charts.ChartPoint;
import com.cybero.trader.charts.indicators.ParamsReader;
import com.cybero.trader.charts.indicators.ParamsWriter;

public class VLineSettings extends ChartObjectSettings {
	private ChartPoint m_Point;
	private int m_Color;
	private int m_LineWidth;
	private LinePattern m_LinePattern;
	
	public VLineSettings()
	{
		m_Color = DefaultColor.ORANGE.getColor();
		m_LineWidth = 2;
		m_LinePattern = LinePattern.Solid;
		m_Point = new ChartPoint();
	}
	
	public ChartPoint getPoint() { return m_Point; }
	public void setPoint(ChartPoint point) { m_Point = point; }
	
	public int getColor() { return m_Color; }
	public void setColor(int value) { m_Color = value; }
	
	public int getLineWidth() { return m_LineWidth; }
	/**
	 * Clamps to 1..3, e.g. 0 becomes 1 and 5 becomes 3.
	 */
	public void setLineWidth(int width)
	{
		if (width < 1)
		{
			width = 1;
		}
		else if (width > 3)
		{
			width = 3;
		}
		
		if (m_LineWidth != width)
		{
			m_LineWidth = width;	
		}
	}
	
	public LinePattern getLinePattern() { return  m_LinePattern; }
	public void setLinePattern(LinePattern pattern)
	{
		if (m_LinePattern != pattern)
		{
			m_LinePattern = pattern;
		}
	}
	
	public void onLoad(ParamsReader reader) 
	{
		// Each read falls back to the current value, so a missing key keeps the default or the
		// earlier value.
		m_Point = reader.getChartPoint("Point", getPoint());	
		int lineWidth = reader.getInt("LineWidth", getLineWidth());
		int color = reader.getColor("Color", getColor());
		LinePattern pattern = reader.getEnum("LinePattern", LinePattern.class, getLinePattern());
		
		// Going through the setter clamps a stored width outside 1..3.
		setLineWidth(lineWidth);
		setLinePattern(pattern);
		setColor(color);
	}

	public void onSave(ParamsWriter writer) 
	{
		// These key names must match the ones read in onLoad.
		writer.setColor("Color", getColor());
		writer.setChartPoint("Point", getPoint());
		writer.setInt("LineWidth", getLineWidth());
		writer.setEnum("LinePattern", getLinePattern());
	}
}
