/*
 * Draws an open-high-low-close bar in one color. A vertical line at the bar's x runs from high to
 * low, a tick to the left marks the open, and a tick to the right marks the close.
 */
package com.cybero.trader.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

class BarElement extends ChartElement {

    private int m_Color;
    private int m_Index;
    private double m_Open;
    private double m_High;
    private double m_Low;
    private double m_Close;

    BarElement(int color, int index, double o, double h, double l, double c, String tooltip) {
        super(tooltip);
        m_Color = color;
        m_Index = index;
        m_Open = o;
        m_High = h;
        m_Low = l;
        m_Close = c;
    }

    public void Draw(ChartZone zone) {
        Paint paint = new Paint();
        paint.setColor(m_Color);
        Canvas g = zone.getGraphics();
          
        int x = zone.MapIndexToX(m_Index);
        // Ticks are 30% of the bar width with integer division: width 10 gives 3 pixels, while
        // width 3 gives 0, so below width 4 only the vertical line is drawn.
        int tickWidth = zone.getBarWidth()*3/10;
        int h = zone.MapY(m_High);
        int l = zone.MapY(m_Low);
        if( h != l ) { 	
            g.drawLine(x, h, x, l,paint);
        }
        else { // For bar with high=low
            g.drawLine(x, h, x, l,paint);
        }
        if (tickWidth > 0)
        {
            int o = zone.MapY(m_Open);
            g.drawLine(x-tickWidth, o, x, o,paint);
            int c = zone.MapY(m_Close);
            g.drawLine(x, c, x+tickWidth, c, paint);            
        }
    }

}
