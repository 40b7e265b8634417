/*
 * A chart object that shows a text string anchored at one chart point, placed and dragged by touch
 * like the other interactive objects. Placing and dragging write screen positions into the point
 * and translate them through the zone, while paint translates again, draws the text, and records
 * the text's measured size for later hit tests.
 */
package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartObject;
import com.cybero.trader.charts.ChartPoint;

public class TextLabel extends ChartObject {
	private String m_Text = "Sample text";
	private ChartPoint m_Point;
	private Rect m_Bounds;
	
	public String getText() { return m_Text; }
	public void setText(String text) { m_Text = text; }
	
	public TextLabel()
	{
		m_Bounds = new Rect();
		m_Point = new ChartPoint();
	}
	
	public String getName()
	{
		return null;
	}
	
	public void onPlace(Point location)
	{
		super.onPlace(location);
		
    	m_Point.setFixed(true);
		m_Point.setLocation(location);
		m_Point.Translate(getZone());		
	}
	
	/**
	 * Returns the offset from the touch to the anchor, e.g. anchor (100,50) and touch (90,40) give
	 * (10,10); the point stays fixed until onDragEnd clears it.
	 */
	public Point onDragBegin(Point location)
	{
    	Point delta = new Point((m_Point.getX() - location.x), (m_Point.getY() - location.y));
    	m_Point.setFixed(true);
		return delta;	
	}
	
	public void onDrag(Point location)
	{
		// Snaps only x, and writes it back into the caller's Point object.
		location.x = getSnapX(location.x);
		m_Point.setLocation(location);
		m_Point.Translate(getZone());		
	}
	
	public void onDragEnd()
	{
    	m_Point.setFixed(false);		
	}
	
	protected Class<?> onGetActivityClass()
	{
		return null;
	}
	
	protected void paint(Canvas g)
	{
		m_Point.Translate(getZone());
		Point point = m_Point.getLocation();
		
        Paint p = new Paint();
		// The y passed to drawText is the text baseline, so the text sits above the anchor.
		g.drawText(m_Text, point.x, point.y, p);
		
		// Bounds are measured after drawing and then used by onHitTest, so before the first paint
		// the hit box has zero size and no touch hits.
		p.getTextBounds(m_Text, 0, m_Text.length(), m_Bounds);
	}
	
	public boolean onHitTest(Point p)
	{
		Point point = m_Point.getLocation();
		// The box runs right from the anchor by the text width and up from the baseline by the
		// text height.
		Rect r = new Rect(point.x, point.y - m_Bounds.height(), point.x + m_Bounds.width(), point.y);
		
		return r.contains(p.x, p.y);
	}
	
	public void drawSelection(Canvas g)
	{
		super.drawSelection(g);
			
		// Draws a 6-pixel filled square around the anchor, e.g. anchor (100,50) gives (97,47) to
		// (103,53).
		Rect r = new Rect(m_Point.getX(), m_Point.getY(), m_Point.getX(), m_Point.getY());
		int sideSize = 3;
		r.left -= sideSize;
		r.right += sideSize;
		r.top -= sideSize;
		r.bottom += sideSize;
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		g.drawRect(r, p);
	}
	
	public void loadObject(SharedPreferences sp, String key)
	{
	}

	public void saveObject(SharedPreferences sp, String key)
	{
	}
}
