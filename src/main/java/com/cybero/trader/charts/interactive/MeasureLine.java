/*
 * Draws a Line plus a filled label anchored at point A. The label shows A's value and the change
 * from A to B, both formatted by the zone's DecimalFormat. Selection handles are suppressed, and
 * the label is skipped when there is no zone.
 */
package com.cybero.trader.charts.interactive;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartZone;

import java.text.DecimalFormat;

public class MeasureLine extends Line {

	public MeasureLine(LineSettings settings) {
		super(settings);
		
	}

	/**
	 * Left empty so no end-point squares appear for this object.
	 */
	public void drawSelection(Canvas g) {
	}

	protected void paint(Canvas g) {
	    
		super.paint(g);

		double va = getValueA();
		double vb = getValueB();
		// B minus A, e.g. moving from 1.2000 to 1.2050 gives 0.0050.
		double delta = vb - va;
		ChartZone zone = getZone();
		if (zone != null) {
			DecimalFormat format = zone.getFormat(); 
			String valueStr = format.format(va);
			String deltaStr = format.format(delta);
			
			// Both strings are left-padded to the longer one's length so their right edges align
			// in the label.
			int deltaLen = Math.max(valueStr.length(), deltaStr.length());
			deltaStr = pad(deltaLen, deltaStr);
			valueStr = pad(deltaLen, valueStr);
			
			Point pa = getPointA();
			Point pb = getPointB();
			
			Paint p = new Paint();
			p.setTextSize(12.0F);
			FontMetrics fm = p.getFontMetrics();
			float ascent = fm.ascent;

			Rect r = new Rect();
			r = zone.getViewport();
			int height = r.height();
			
			
			
			r.top = r.height() * 2;
			r.left = pa.x+1;
			r.top = pa.y;
			if (pb.x > pa.x) {
				r.left -= r.width() + 1;
			}
			r.top -= height;
			
			int c = Color.argb( 192, 220, 10, 50);
			p.setColor( c );
			p.setStyle( Paint.Style.FILL );
			g.drawRect( r.left, r.top, r.right,  r.bottom, p );
			
			
			p.setColor( Color.CYAN );
			
			// FontMetrics ascent is negative, so subtracting half of it moves the baseline down
			// into the row.
			g.drawText(valueStr, r.left, r.top + height -  ascent / 2, p);

			g.drawText(deltaStr, r.left, r.top + height + height -  ascent / 2, p);
		}
	}
	
	
	/**
	 * Prepends spaces until the length is reached, e.g. 6 and "0.005" give " 0.005". Strings
	 * already that long are returned unchanged.
	 */
	static private String pad(int length, String str)
	{
		if (str.length() < length)
		{
			StringBuilder sb = new StringBuilder(str);
			
			for( int i = 0; i < length - str.length(); i++)
			{
				sb.insert( 0,  ' ' );
			}
			
			str = sb.toString();
		}
		return str;
	}
	
}
