/*
 * Holds a Line's two points, color, width and pattern, defaulting to orange, width 2 and solid.
 * onLoad and onSave move them through ParamsReader and ParamsWriter under the keys PointA, PointB,
 * Color, LineWidth and LinePattern. Both methods must keep those keys matching, or a saved value
 * falls back to its default on load.
 */
package com.cybero.trader.charts.interactive;

import com.cybero.trader.charts.ChartPoint;
import com.cybero.trader.charts.indicators.ParamsReader;
import com.cybero.trader.charts.indicators.ParamsWriter;

public class LineSettings extends ChartObjectSettings {

	private int m_Color = DefaultColor.ORANGE.getColor(); 
	private int m_LineWidth = 2;
	private LinePattern m_LinePattern = LinePattern.Solid;
	private ChartPoint m_PointA = new ChartPoint();
	private ChartPoint m_PointB = new ChartPoint();
	
	
	public LineSettings()
	{
	}

	public ChartPoint getPointA() {
		return m_PointA;
	}
	
	
	public void setPointA(ChartPoint point) {
		m_PointA = point;
	}

	public ChartPoint getPointB() {
		return m_PointB;
	}
	
	
	public void setPointB(ChartPoint point) {
		m_PointB = point;
	}

	
	public int getColor()
	{
		return m_Color;
	}

	public void setColor(int value) {
		m_Color = value;
	}
	
	
	public int getLineWidth() {
		return m_LineWidth;
	}
	

	public void setLineWidth(int width)
	{
		// Clamps into 1 to 3, e.g. 0 becomes 1 and 7 becomes 3; an equal value leaves the field
		// untouched.
		if (width < 1) width = 1;
		else
		if (width > 3) width = 3;
		if (m_LineWidth != width) {
			m_LineWidth = width;
		}
	}
	
    
	public LinePattern getLinePattern() {
		return m_LinePattern;
	}
	

	public void setLinePattern(LinePattern pattern)
	{
		if (m_LinePattern != pattern) {
			m_LinePattern = pattern;
		}
	}
	
	
	@Override
	public void onLoad(ParamsReader reader) {
		
		// Points are stored as read, each falling back to the current object. Width goes through
		// setLineWidth, so a stored width out of range is clamped.
		m_PointA = reader.getChartPoint( "PointA", m_PointA );
		m_PointB = reader.getChartPoint( "PointB", m_PointB );
		
		int color = reader.getColor("Color", getColor() );
		int lineWidth = reader.getInt("LineWidth", getLineWidth() );
		LinePattern pattern = reader.getEnum( "LinePattern", LinePattern.class, getLinePattern());
		
		setLineWidth(lineWidth);
		setLinePattern(pattern);
		setColor(color);
	}


	@Override
	public void onSave(ParamsWriter writer) {
		
		writer.setChartPoint( "PointA", getPointA());
		writer.setChartPoint( "PointB", getPointB());
		writer.setInt("LineWidth", getLineWidth() );
		writer.setEnum( "LinePattern", getLinePattern() );
		writer.setColor("Color", getColor() );
	}
}
