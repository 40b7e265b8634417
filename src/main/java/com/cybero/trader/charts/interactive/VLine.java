/*
 * A vertical chart line fixed at one x, drawn across the full height of its zone's viewport with a
 * stroke built from width, pattern and color. A VLineSettings object supplies those values at
 * construction and when loading from preferences, and saving copies them back into a fresh
 * settings object. Dragging moves only the x coordinate.
 */
package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartObject;
import com.cybero.trader.charts.ChartObjectType;
import com.cybero.trader.charts.ChartPoint;

public class VLine extends ChartObject {
	private ChartPoint m_Point;
	private int m_Color;
	private int m_LineWidth;
	private LinePattern m_LinePattern;
	private Paint m_Stroke;
	
	public ChartObjectType getObjectType()
	{
		return ChartObjectType.VLine;
	}

	/**
	 * Built lazily and cached; load clears it so the next paint rebuilds it from the new width,
	 * pattern and color.
	 */
	protected Paint getStroke()
	{
		if (m_Stroke == null)
		{
			m_Stroke = StrokeFactory.createStroke(m_LineWidth, m_LinePattern);
			m_Stroke.setColor(m_Color);
		}
		
		return m_Stroke;
	}

	public VLine(VLineSettings settings)
	{
		load(settings);
	}
	
	public String getName()
	{
		return "VLine";
	}
	
	public void onPlace(Point location)
	{
		super.onPlace(location);
		
    	m_Point.setFixed(true);
		m_Point.setLocation(location);
		m_Point.Translate(getZone());		
	}
	
	public Point onDragBegin(Point location)
	{
    	// Offset from the touch to the line's point; the point stays fixed until onDragEnd clears
    	// it.
    	Point delta = new Point((m_Point.getX() - location.x), (m_Point.getY() - location.y));
    	m_Point.setFixed(true);
		return delta;	
	}
	
	public void onDragEnd()
	{
    	m_Point.setFixed(false);		
	}
	
	public void onDrag(Point location)
	{
		// Only x changes, and the point is not translated here; paint does that before drawing.
		int x = getSnapX(location.x);
		m_Point.setX(x);
	}
	
	protected void paint(Canvas g)
	{
		m_Point.Translate(getZone());
		int x = m_Point.getX();
		
		Rect r = getZone().getViewport();
		Paint p = getStroke();
		// Spans from the viewport top to top plus height, that is its bottom.
		g.drawLine(x, r.top, x, r.top + r.height(), p);
	}
	
	public void drawSelection(Canvas g)
	{
		super.drawSelection(g);
		
		Rect rt = getZone().getViewport();
        // The handle is a 20-pixel red square centered on the line at the viewport's mid-height.
        int centerY = rt.top + rt.height() / 2;
   
		Rect r = new Rect();
		int sideSize = 10;
		r.left = m_Point.getX() - sideSize;
		r.right = m_Point.getX() + sideSize;
		r.top = centerY - sideSize;
		r.bottom = centerY + sideSize;
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStyle(Paint.Style.FILL);
		g.drawRect(r.left, r.top, r.right, r.bottom, p);
	}
	
	public boolean onHitTest(Point p)
	{
		// Hits within 19 pixels either side, e.g. a line at x=100 is hit for x from 81 to 119; y
		// is ignored.
		return Math.abs(p.x - m_Point.getX()) < 20;
	}
	
	protected Class<?> onGetActivityClass()
	{
		return VLineActivity.class;
	}
	
	public void loadObject(SharedPreferences sp, String key)
	{
		VLineSettings settings = new VLineSettings();
		settings.load(sp, key);		
		load(settings);
	}

	public void saveObject(SharedPreferences sp, String key)
	{
		VLineSettings settings = new VLineSettings();
		// setPoint stores the reference, so the settings share this line's point object.
		settings.setPoint(m_Point);
		settings.setColor(m_Color);
		settings.setLineWidth(m_LineWidth);
		settings.setLinePattern(m_LinePattern);
		settings.save(sp, key);
	}
	
	private void load(VLineSettings settings)
	{
		// Takes the settings' point object itself rather than a copy.
		m_Point = settings.getPoint();
		m_LineWidth = settings.getLineWidth();
		m_LinePattern = settings.getLinePattern();
		m_Color = settings.getColor();
		m_Stroke = null;
	}
}
