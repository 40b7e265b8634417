/*
 * Draws a chevron marker at one bar and value, pointing up or down according to its kind.
 */
package com.cybero.trader.charts;

import android.graphics.Paint;

class ArrowElement extends ChartElement
{
    int m_Pen;
    int m_Index;
    double m_Value;
    ArrowKind m_Kind;

    ArrowElement(int pen, int index, double value, ArrowKind kind, String tooltip)
    {
    	super(tooltip);
    	m_Pen = pen;
        m_Index = index;
        m_Value = value;
        m_Kind = kind;
    }

    void Draw(ChartZone zone)
    {
		int x = zone.MapIndexToX(m_Index);
        int y = zone.MapY(m_Value);
        // The half-width is half the bar width but at least 3 pixels: bar width 10 gives 5, and
        // bar width 4 gives 3.
        int hw = Math.max(3, zone.getBarWidth() / 2);
        switch (m_Kind)
        {
            // With hw 5, the two strokes meet at (x, y-8), above the value, and leave a 3-pixel
            // gap because screen y grows downward.
            case UpArrow:
            	Paint paint1 = new Paint();
        		paint1.setColor(m_Pen);
        		paint1.setStrokeWidth(3);
        		paint1.setAntiAlias(true);
        		zone.getGraphics().drawLine(x-hw, y-3, x, y-hw-3, paint1);
        		zone.getGraphics().drawLine(x+hw, y-3, x, y-hw-3, paint1);
            break;
                
            // Mirror of the up case: the apex lies hw+3 pixels below the value point. Any other
            // kind, such as `Unknown`, draws nothing.
            case DownArrow:
            	Paint paint = new Paint();
        		paint.setColor(m_Pen);
        		paint.setStrokeWidth(3);
        		paint.setAntiAlias(true);
        		zone.getGraphics().drawLine(x-hw, y+3, x, y+hw+3, paint);
        		zone.getGraphics().drawLine(x+hw, y+3, x, y+hw+3, paint);
            break;
        	}
    }
}
