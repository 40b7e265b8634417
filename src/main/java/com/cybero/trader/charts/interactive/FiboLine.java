/*
 * Draws horizontal Fibonacci levels between the heights of points A and B. Each level runs from
 * the leftmost of the two points to the viewport's right edge, with a percentage label at that
 * edge, and touches are hit-tested against the levels. paint stores the clipped left edge in
 * m_Left, which drawFibo and onHitTest then reuse, so hit testing follows the most recent paint.
 */
package com.cybero.trader.charts.interactive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartObjectType;

import java.text.DecimalFormat;

public class FiboLine extends FiboObject
{
	/**
	 * 0 is A's level and 1 is B's; 1.618 and 2.618 extend beyond B.
	 */
	private static double[] m_Values = new double[] { 0, 0.236, 0.382, 0.500, 0.618,  1, 1.618, 2.618 };
	
	private DecimalFormat m_Format = new DecimalFormat("0.0");
	
	private int m_Left;
	
	public FiboLine(FiboObjectSettings settings) 
	{
		super(settings);
	}
	
	@Override
	public ChartObjectType getObjectType() 
	{
		return ChartObjectType.FiboLine;
	}
	
	@Override
	public String getName() 
	{
		return "FiboLine";
	}
	
	private void drawFibo(Canvas g, double value)
	{
		try 
		{
			// Example: A.y=100, B.y=300 and value 0.618 give 100 + (int)123.6 = 223.
			int y = getPointA().y + (int)((getPointB().y - getPointA().y) * value);
			Rect r = getZone().getViewport();
			Paint p = getFiboStroke();
			g.drawLine(m_Left, y, r.left + r.width(), y, p);
			// Shown as a percentage, e.g. 0.236 becomes "23.6".
			String text = m_Format.format(value * 100);
			Rect rt = new Rect();
			p.getTextBounds(text, 0, text.length(), rt);
			
			Paint temp = new Paint();
			temp.setColor(getFiboColor());
			
			// The label is right-aligned 4 px inside the viewport edge and sits 4 px above its
			// line.
			g.drawText(text, r.left + r.width() - rt.width() - 4, y - 4, temp);
		} catch (Exception err) { }
	}
	
	protected void paint(Canvas g)
	{
		super.paint(g);
		m_Left = Math.min(getPointA().x, getPointB().x);
		Rect r = getZone().getViewport();
		// When both points lie at or past the right edge, no level is visible and nothing is
		// drawn.
		if(m_Left >= r.left + r.width())
		{
			return;
		}
		m_Left = Math.max(m_Left, r.left);
		
		for(int i = 0; i < m_Values.length; i++)
		{
			double value = m_Values[i];
			this.drawFibo(g, value);
		}

	}
	
	public boolean onHitTest(Point p)
	{
		boolean res = false;
		res = super.onHitTest(p);
		if(res == false)
		{
			for(int i = 0; i < m_Values.length; i++)
			{
				try 
				{
					double value = m_Values[i];
					int y = getPointA().y + (int)((getPointB().y - getPointA().y) * value);
					Rect r = getZone().getViewport();
					
					Point p0 = new Point(m_Left, y);
					Point p1 = new Point(r.left + r.width(), y);
					double distance = distanceToLine(p0, p1, p);
					// A hit needs the touch within 20 px of the level and between m_Left and the
					// viewport's right edge.
					if(distance <= 20 && p.x >= m_Left && p.x <= (r.left + r.width()))
					{
						res = true;
						break;
					}
				} catch(Exception err) { }
			}
		}
		return res;
	}
	
	@Override
	protected Class<?> onGetActivityClass() 
	{
		return FiboLineActivity.class;
	}
}
