/*
 * Draws a small plus-shaped marker in a chart zone, at the x of a timeline index and the row of a
 * value, in a fixed color, and passes the tooltip to ChartElement.
 */
package com.cybero.trader.charts;

import android.graphics.Paint;

class CrossElement extends ChartElement {

    CrossElement(int color, int index, double value, String tooltip)
    {
        super(tooltip);

        m_Color=color;
        m_Index=index;
        m_Value=value;
    }

    private int m_Color;
    private int m_Index;
    private double m_Value;

    @Override
    void Draw(ChartZone zone)
    {
        Paint paint = new Paint ();

        paint.setColor(m_Color);
        int x = zone.MapIndexToX(m_Index);
        int y = zone.MapY(m_Value);
        // Each arm runs from two pixels before the centre to three after it.
        zone.getGraphics().drawLine(x-2, y, x+3, y, paint);
        zone.getGraphics().drawLine(x,y-2,x,y+3, paint);
    }

}
