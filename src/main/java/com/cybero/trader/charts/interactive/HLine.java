/*
 * Draws a horizontal line across the full width of its zone's viewport, at the screen y of a
 * single chart point, and lets the user place it, drag it up and down, and hit-test it. Width,
 * pattern and color come from an HLineSettings through load, which both the constructor and
 * loadObject use. saveObject copies the current values back into a fresh settings object. The
 * Paint is cached after first use, so any path that changes the style must clear it. onDragBegin
 * sets the point fixed and onDragEnd clears that flag.
 */
package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartObject;
import com.cybero.trader.charts.ChartObjectType;
import com.cybero.trader.charts.ChartPoint;

public class HLine extends ChartObject {

	private ChartPoint m_Point;
	private int m_LineWidth = 2;
	private LinePattern m_LinePattern = LinePattern.Solid;
	private int m_Color = DefaultColor.ORANGE.getColor(); 
	private Paint m_Stroke;
	
	
	public HLine(HLineSettings settings)
	{
		load(settings);
	}

	
	@Override
	public ChartObjectType getObjectType() {
		return ChartObjectType.HLine;
	}
	
	
	/**
	 * Built once and reused on every paint. load sets m_Stroke to null, so the next call rebuilds
	 * it with the new width, pattern and color.
	 */
	protected Paint getStroke() {
		if (m_Stroke == null) {
			m_Stroke = StrokeFactory.createStroke(m_LineWidth, m_LinePattern);
			m_Stroke.setColor(m_Color);
		}
		return m_Stroke;
	}


	/** User input callbacks */
	
	public void onPlace(Point location) {
		super.onPlace(location);
        
        m_Point.setFixed(true);
        m_Point.setLocation(location);
        m_Point.Translate(getZone());        
	}


	public Point onDragBegin(Point location) {
		// The returned offset is the anchor minus the touch, e.g. a point at y 200 touched at y
		// 190 gives a delta y of 10. x is included even though dragging only moves y.
		Point delta = new Point(m_Point.getX() - location.x,
				m_Point.getY() - location.y);
        m_Point.setFixed( true );
        return delta;
	}


	public void onDragEnd() {
        m_Point.setFixed( false );
	}


	public void onDrag(Point location) {
		int y = location.y;
		Rect r = getZone().getViewport();
		int top = r.top;
		int bottom = r.top + r.height(); 

		// Only y moves, and it is clamped to the viewport, e.g. top 50 and height 300 turn a y of
		// 400 into 350 and a y of 20 into 50.
		if (y < top) y = top;
		if (y > bottom) y = bottom;
		m_Point.setY( y );
	}
	

	protected void paint(Canvas g) {
    	
		/* force recalculating the fixed point */
		m_Point.Translate( getZone() );
		int y = m_Point.getY();

		Rect r = getZone().getViewport();
		Paint p = getStroke();
		g.drawLine(r.left, y, r.left + r.width(), y, p);
	}
	
	
	public void drawSelection(Canvas g)
	{
		super.drawSelection(g);
		
		Rect rt = getZone().getViewport();
		// The handle is a 20-pixel red square, centered horizontally in the viewport, on the
		// line's y.
		int centerX = rt.left + rt.width() / 2;
		
		Rect r = new Rect();
		r.left = centerX - 10;
		r.right = centerX + 10;
		r.top = m_Point.getY() - 10;
		r.bottom = m_Point.getY() + 10;
		
		Paint p = new Paint();
		p.setColor( Color.RED );
		p.setStyle(Style.FILL);
		g.drawRect(r.left, r.top, r.right, r.bottom, p);
	}


	public boolean onHitTest(Point p) {
		// A strict test: a touch exactly 20 pixels above or below the line misses. x is ignored
		// because the line spans the whole viewport.
		return Math.abs(p.y - m_Point.getY()) < 20;
	}


	@Override
	protected Class<?> onGetActivityClass() {
		return HLineActivity.class;
	}


	@Override
	public String getName() {
		return "HLine";
	}


	public void loadObject(SharedPreferences sp, String key) {
		HLineSettings settings = new HLineSettings();
		settings.load(sp, key);
		load( settings );
	}


	public void saveObject(SharedPreferences sp, String key) {
		
		HLineSettings settings = new HLineSettings();
		
		// The settings receive this same ChartPoint object rather than a copy, so saving shares it
		// with the line.
		settings.setPoint(m_Point);
		settings.setColor(m_Color);
		settings.setLineWidth(m_LineWidth);
		settings.setLinePattern(m_LinePattern);
		
		settings.save(sp, key);
	}


	/**
	 * Takes the settings' ChartPoint by reference, and drops the cached stroke so getStroke
	 * rebuilds it.
	 */
	private void load(HLineSettings settings)
	{
		m_Point = settings.getPoint();
		m_LineWidth = settings.getLineWidth();
		m_LinePattern = settings.getLinePattern();
		m_Color = settings.getColor();
		m_Stroke = null;
	}
}
