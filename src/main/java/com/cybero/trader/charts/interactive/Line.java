/*
 * Keeps two chart points, A and B, for a straight segment. onPlace puts both at the touch and sets
 * the mode to drag B, so the first drag stretches the line out. Later gestures choose a mode in
 * onDragBegin, which onDrag applies to A, B or both; onDragEnd unfixes both points. paint
 * re-translates both points for the zone before each draw. Style comes from LineSettings through
 * the protected load and save, which subclasses can reuse; load also clears the cached stroke.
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
import com.cybero.trader.charts.ChartZone;

/**
 * Line drawn between two chart points, which are translated to screen
 * coordinates by the object's zone.
 */
public class Line extends ChartObject {

	/**
	 * Protected so subclasses can read the points. load replaces these objects with the ones held
	 * by the settings.
	 */
	protected ChartPoint m_PointA = new ChartPoint();
	protected ChartPoint m_PointB = new ChartPoint();

	private int m_LineWidth;
	private LinePattern m_LinePattern;
	private int m_Color;
	private Paint m_Stroke;
	/**
	 * Written by onPlace and onDragBegin and read by onDrag to decide which points follow the
	 * touch.
	 */
	private DragMode m_DragMode;

	public Line(LineSettings settings) {
		load(settings);
	}

	@Override
	public ChartObjectType getObjectType() {
		return ChartObjectType.Line;
	}

	protected Paint getStroke() {
		if (m_Stroke == null) {
			m_Stroke = StrokeFactory.createStroke(m_LineWidth, m_LinePattern);
			m_Stroke.setColor(m_Color);
		}
		return m_Stroke;
	}

	public int getColor() {
		return m_Color;
	}

	/** User input callbacks */

	public void onPlace(Point location) {
		super.onPlace(location);

		m_PointA.setFixed(false);
		// A takes the snapped x and the raw y and is left unfixed, while B starts fixed at A's
		// resulting location.
		m_PointA.setX(getSnapX(location.x));
		m_PointA.setY(location.y);
		m_PointA.Translate(getZone(), true);

		m_PointB.setFixed(true);
		m_PointB.setLocation(m_PointA.getLocation());
		m_PointB.Translate(getZone(), true);

		m_DragMode = DragMode.DragB;
	}

	/**
	 * User started dragging the object.
	 */
	public Point onDragBegin(Point location) {
		// capture which point should be dragged
		// and set it's status to 'fixed'
		Point delta = new Point();

		Rect r = new Rect();
		r.left = m_PointB.getX() - 20;
		r.right = m_PointB.getX() + 20;
		r.top = m_PointB.getY() - 20;
		r.bottom = m_PointB.getY() + 20;
		// B is tested first, so where the 40-pixel boxes around A and B overlap, B wins. The end
		// handles respond only while the line is selected.
		if (isSelected() && r.contains(location.x, location.y)) {
			m_DragMode = DragMode.DragB;
			m_PointB.setFixed(true);
			delta.x = m_PointB.getX() - location.x;
			delta.y = m_PointB.getY() - location.y;
		} else {
			Rect r1 = new Rect();
			r1.left = m_PointA.getX() - 20;
			r1.right = m_PointA.getX() + 20;
			r1.top = m_PointA.getY() - 20;
			r1.bottom = m_PointA.getY() + 20;
			
			if (isSelected() && r1.contains(location.x, location.y)) {
				m_DragMode = DragMode.DragA;
			} else {
				// A touch away from both handles, or any touch while unselected, moves the whole
				// line, so B is fixed too. A is fixed in every case that is not a B drag.
				m_DragMode = DragMode.Move;

				m_PointB.setFixed(true);
			}
			m_PointA.setFixed(true);
			// The delta is the anchor minus the touch, e.g. A at (100,200) touched at (95,210)
			// gives (5,-10).
			delta.x = m_PointA.getX() - location.x;
			delta.y = m_PointA.getY() - location.y;
		}
		return delta;
	}


	public void onDragEnd() {
		m_PointA.setFixed(false);
		m_PointB.setFixed(false);
	}

	public void onDrag(Point location) {
		// Snaps x in the caller's own Point, and Move mode later shifts that same object with
		// offset, so the caller sees it changed.
		location.x = getSnapX(location.x);
		switch (m_DragMode) {
		case DragA:
			m_PointA.setLocation(location);
			m_PointA.Translate(getZone());
			break;

		case DragB:
			m_PointB.setLocation(location);
			m_PointB.Translate(getZone());
			break;

		case Move: {
			// keep the distance between points
			int dx = m_PointB.getX() - m_PointA.getX();
			int dy = m_PointB.getY() - m_PointA.getY();

			// set points A and B is new locations
			m_PointA.setLocation(location);
			m_PointA.Translate(getZone());
			location.offset(dx, dy);
			m_PointB.setLocation(location);
			m_PointB.Translate(getZone());
			break;
		}
		}
	}

	protected void paint(Canvas g) {

		ChartZone zone = getZone();
		if (zone != null) {
			/* force recalculating the fixed points */
			m_PointA.Translate(zone);
			m_PointB.Translate(zone);

			Paint p = getStroke();
			Point p1 = m_PointA.getLocation();
			Point p2 = m_PointB.getLocation();
			g.drawLine(p1.x, p1.y, p2.x, p2.y, p);
		}
	}

	public boolean onHitTest(Point p) {

		boolean result = false;

		Point pa = m_PointA.getLocation();
		Point pb = m_PointB.getLocation();
		// Midpoint of the segment, using integer division.
		Point pm = new Point((pa.x + pb.x) / 2, (pa.y + pb.y) / 2);
		// First rejects touches farther from the midpoint than half the segment length plus 20,
		// then requires distanceToLine to be within 20. For A (0,0) and B (100,0), the midpoint is
		// (50,0) and the limit 70, so a touch at (50,15) passes both tests and hits.
		if (GetDistance(pm, p) < GetDistance(pa, pb) / 2.0 + 20) {
			double dist = distanceToLine(pa, pb, p);
			if (dist <= 20)
				result = true;
			else
				result = false;
		}

		return result;
	}

	public void drawSelection(Canvas g) {
		super.drawSelection(g);

		Rect r = new Rect();
		// A gets a red 20-pixel square and B a green one, so the two ends can be told apart.
		r.left = m_PointA.getX() - 10;
		r.right = m_PointA.getX() + 10;
		r.top = m_PointA.getY() - 10;
		r.bottom = m_PointA.getY() + 10;

		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStyle(Style.FILL);
		g.drawRect(r, p);

		Rect r1 = new Rect();
		r1.left = m_PointB.getX() - 10;
		r1.right = m_PointB.getX() + 10;
		r1.top = m_PointB.getY() - 10;
		r1.bottom = m_PointB.getY() + 10;

		Paint p1 = new Paint();
		p1.setColor(Color.GREEN);
		p1.setStyle(Style.FILL);
		g.drawRect(r1, p1);
	}

	protected Point getPointA() {
		return m_PointA.getLocation();
	}

	protected Point getPointB() {
		return m_PointB.getLocation();
	}

	protected double getValueA() {
		return m_PointA.getValue();
	}

	protected double getValueB() {
		return m_PointB.getValue();
	}

	@Override
	protected Class<?> onGetActivityClass() {

		return LineActivity.class;
	}

	/** Get Object display name */
	public String getName() {
		return "Line";
	}

	/** Load object parameters from preferences */
	public void loadObject(SharedPreferences sp, String key) {
		LineSettings settings = new LineSettings();
		settings.load(sp, key);
		load(settings);
	}

	/** Storage */
	public void saveObject(SharedPreferences sp, String key) {

		LineSettings settings = new LineSettings();
		save(settings);

		settings.save(sp, key);
	}

	/**
	 * Passes the ChartPoint objects themselves, not copies, so the settings share them with this
	 * line.
	 */
	protected void save(LineSettings settings) {
		settings.setPointA(m_PointA);
		settings.setPointB(m_PointB);
		settings.setColor(m_Color);
		settings.setLineWidth(m_LineWidth);
		settings.setLinePattern(m_LinePattern);
	}

	/**
	 * Adopts the settings' point objects and clears the stroke so the next paint picks up the new
	 * style.
	 */
	protected void load(LineSettings settings) {
		m_PointA = settings.getPointA();
		m_PointB = settings.getPointB();
		m_Color = settings.getColor();
		m_LineWidth = settings.getLineWidth();
		m_LinePattern = settings.getLinePattern();

		m_Stroke = null;
	}

	private enum DragMode {
		DragA, DragB, Move
	}
}
