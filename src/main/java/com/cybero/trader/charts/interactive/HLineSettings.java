/*
 * Holds an HLine's point, color, line width and pattern, defaulting to orange, width 2 and solid.
 * onLoad and onSave move them through ParamsReader and ParamsWriter under the keys Color, Point,
 * LineWidth and LinePattern, which both methods must keep matching.
 */
package com.cybero.trader.charts.interactive;

import com.cybero.trader.charts.ChartPoint;
import com.cybero.trader.charts.indicators.ParamsReader;
import com.cybero.trader.charts.indicators.ParamsWriter;

public class HLineSettings extends ChartObjectSettings {


	private int m_Color = DefaultColor.ORANGE.getColor(); 
	private int m_LineWidth = 2;
	private LinePattern m_LinePattern = LinePattern.Solid;
	private ChartPoint m_Point = new ChartPoint();
	
	
	public HLineSettings()
	{
	}
	
	
	public ChartPoint getPoint() {
		return m_Point;
	}
	
	
	public void setPoint(ChartPoint point) {
		m_Point = point;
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
		// Width is clamped into 1 to 3, so 0 becomes 1 and 5 becomes 3.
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

		// Each read falls back to the current value. Width then goes through setLineWidth, so a
		// stored value outside 1 to 3 is clamped on load.
		m_Point = reader.getChartPoint("Point", getPoint());
		int lineWidth = reader.getInt("LineWidth", getLineWidth());
		int color = reader.getColor("Color", getColor());
		LinePattern pattern = reader.getEnum( "LinePattern", LinePattern.class, getLinePattern());
		
		setLineWidth(lineWidth);
		setLinePattern(pattern);
		setColor(color);
	}


	@Override
	public void onSave(ParamsWriter writer) {
		writer.setColor("Color", getColor());
		writer.setChartPoint( "Point", getPoint());
		writer.setInt("LineWidth", getLineWidth() );
		writer.setEnum( "LinePattern", getLinePattern() );
	}
}
