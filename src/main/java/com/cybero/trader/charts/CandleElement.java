/*
 * Draws a candlestick. A wick from high to low is drawn in `m_Color`, and a body spans open to
 * close. The body is filled with `m_Brush`, then outlined in `m_Color`. The body half-width is 30%
 * of the bar width, so widths under 4 give a wick only.
 */
package com.cybero.trader.charts;

import android.graphics.Canvas;
import android.graphics.Paint;

class CandleElement extends ChartElement
{
	private int m_Color;
	private int m_Brush;
	private int m_Index;
	private double m_Open;
	private double m_High;
	private double m_Low;
	private double m_Close;

	CandleElement(int color, int brush, int index, double o, double h, double l, double c, String tooltip) {
		super(tooltip);
		m_Color = color;
		m_Brush = brush;
		m_Index = index;
		m_Open = o;
		m_High = h;
		m_Low = l;
		m_Close = c;
    }

    public void Draw(ChartZone zone)
    {
        Paint paint = new Paint();
        Canvas g = zone.getGraphics();
          
        int x = zone.MapIndexToX(m_Index);
        int width = zone.getBarWidth()*3/10;
        int o = zone.MapY(m_Open);
        int h = zone.MapY(m_High);
        int l = zone.MapY(m_Low);
        int c = zone.MapY(m_Close);
        // Swaps the mapped open and close so `o` is the smaller pixel y, giving `drawRect` a top
        // above its bottom whichever way the price moved.
        if (o > c)
        {
            int tmp = o;
            o = c;
            c = tmp;
        }
        
        paint.setColor(m_Color);
        if( h != l ) { 	
            g.drawLine(x, h, x, l,paint);
        }
        else { // For bar with high=low
            g.drawLine(x, h, x, l,paint);
        }
        if (width > 0)
        {
        	paint.setColor(m_Brush);
        	paint.setStyle(Paint.Style.FILL);
        	// The fill reaches one pixel further right than the outline below; bar width 10 gives
        	// half-width 3, a fill from x-3 to x+4, and an outline from x-3 to x+3.
        	g.drawRect(x-width, o, x+width+1, c, paint);
        	paint.setStyle(Paint.Style.STROKE);
        	paint.setColor(m_Color);
        	// When open equals close the body has no height, so a horizontal line stands in for
        	// the outline at that price.
        	if( c != o ) {
        		g.drawRect(x-width, o, x+width, c, paint);
            }
            else { // For bar with open=close
            	g.drawLine(x-width, c, x+width, c,paint);
            }
        }
    }
}
