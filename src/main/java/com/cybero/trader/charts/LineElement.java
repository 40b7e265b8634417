/*
 * Draws one straight segment between two points, each given as a bar index and a price value. Both
 * points are mapped through the zone onto its canvas, and the tooltip is handed to the base
 * element.
 */
package com.cybero.trader.charts;

import android.graphics.Paint;

class LineElement extends ChartElement
{
	private int m_Color;
	private int m_T1;
	private double m_Y1;
	private int m_T2;
	private double m_Y2;

	LineElement(int color, int t1, double y1, int t2, double y2, String tooltip)
	{
		super(tooltip);
		
		m_Color = color;
		m_T1 = t1;
		m_Y1 = y1;
		m_T2 = t2;
		m_Y2 = y2;
	}

	@Override
	void Draw(ChartZone zone)
	{
		Paint paint = new Paint();
		paint.setColor(m_Color);
		zone.getGraphics().drawLine(zone.MapIndexToX(m_T1), zone.MapY(m_Y1), zone.MapIndexToX(m_T2),zone.MapY(m_Y2), paint);
	}
}
