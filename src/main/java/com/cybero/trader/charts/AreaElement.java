/*
 * Fills a green four-sided area between two value pairs at two bar positions. `Draw` maps each bar
 * index to x and each value to y through the zone. It then traces the edge from a1 down to b1 at
 * the first bar, across to b2, up to a2 at the second bar, and back to the start. `drawPoly` is a
 * general filled-polygon helper that closes any point list back to its first point.
 */
package com.cybero.trader.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

class AreaElement extends ChartElement
{
    /**
     * Bar index of the area's left edge; `m_A1` and `m_B1` are its two values there, and the `*2`
     * fields mirror them at the right edge.
     */
    private int m_T1;
    private double m_A1;
    private double m_B1;
    private int m_T2;
    private double m_A2;
    private double m_B2;

    AreaElement(int pen, int t1, double a1, double b1, int t2, double a2, double b2, String tooltip)
    {
    	super(tooltip);
    	m_T1 = t1;
        m_A1 = a1;
        m_B1 = b1;
        m_T2 = t2;
        m_A2 = a2;
        m_B2 = b2;

    }
    
	/**
	 * Needs at least two points, otherwise it draws nothing; the path starts at point 0, visits
	 * each point, and returns to point 0.
	 */
	private void drawPoly(Canvas canvas, int argbVal, Point[] xy) 
    {
	    if( xy.length < 2) return;
	    Paint paint = new Paint();
	    paint.setColor(argbVal);
	    paint.setStyle(Paint.Style.FILL);

	    Path polyPath = new Path();
	    polyPath.moveTo(xy[0].x, xy[0].y);
	    int cnt = xy.length;	    
	    for( int i = 0 ;i < cnt; i++) {
	        polyPath.lineTo(xy[i].x, xy[i].y);
	    }
	    polyPath.lineTo(xy[0].x, xy[0].y);
	    canvas.drawPath(polyPath, paint);
	}	
    
    public void Draw(ChartZone zone)
    {
		int t1 = zone.MapIndexToX(m_T1);
	    int t2 = zone.MapIndexToX(m_T2);
	    int a1 = zone.MapY(m_A1);
	    int a2 = zone.MapY(m_A2);
	    int b1 = zone.MapY(m_B1);
	    int b2 = zone.MapY(m_B2);
	
	    Paint p = new Paint();
	    p.setAntiAlias(true);
	    p.setColor(Color.GREEN);
	    p.setStyle(Paint.Style.FILL);
	    Path pa = new Path();
	    // With these vertices, pairing a1 with a2 and b1 with b2 keeps the outline from crossing
	    // itself when the values run the same way on both edges.
	    pa.moveTo(t1,a1);
	    pa.lineTo(t1,b1);
	    pa.lineTo(t2,b2);
	    pa.lineTo(t2,a2);
	    pa.lineTo(t1,a1);	    
	    Rect r = new Rect();
	    r.set(t1,t2,a1,a2);	   
	    zone.getGraphics().drawPath(pa, p);
    }
}
