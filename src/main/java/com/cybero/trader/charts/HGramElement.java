/*
 * Draws one histogram bar as a vertical line at the x of a timeline index, running from the zero
 * level to the value's row in the bar's color, and passes the tooltip to ChartElement.
 */
package com.cybero.trader.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

class HGramElement extends ChartElement {

    HGramElement(int color,int index,double value, String tooltip)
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
        // Zero goes through the same MapY as the value. When zero lies outside the zone's range,
        // it maps beyond the viewport edge.
        int y0 = zone.MapY(0);
        int y1 = zone.MapY(m_Value);

        Canvas graphics= zone.getGraphics();

        if (y0 != y1)
             graphics.drawLine(x, y0, x, y1, paint);
        else
            graphics.drawLine(x, y0, x, y1, paint);
    }
}
