/*
 * Base class for chart objects the user can touch, drag and paint. It stores the object's zone,
 * selection and drag state, and turns touch events into drag callbacks for subclasses. onMouseDown
 * must come first: it sets the drag flag and stores the offset returned by onDragBegin. Each
 * onMouseMove adds that offset to the touch point and passes it to onDrag. onMouseUp calls
 * onDragEnd, clears the chart's interactive object and asks for a repaint. Static and instance
 * helpers measure distances for hit testing and draw lines extended to the zone viewport.
 */
package com.cybero.trader.charts;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.cybero.trader.charts.interactive.InteractiveObject;

public abstract class ChartObject implements InteractiveObject {

	/**
	 * Hit-test tolerance, in the same units as Point coordinates, used by isNearByRay.
	 */
	public static final int HotDelta = 20;

	/**
	 * Intersection of the two infinite lines, using the determinant formula. Parallel lines give a
	 * zero denominator, so the result is infinite or NaN. Example: (0,0)-(2,2) against (0,2)-(2,0)
	 * gives numerators -8 and -8 over -8, so the result is (1,1).
	 */
	protected static PointF getLineLineIntersection(Point start1, Point end1,
			Point start2, Point end2) {
		double x1 = start1.x, y1 = start1.y;
		double x2 = end1.x, y2 = end1.y;
		double x3 = start2.x, y3 = start2.y;
		double x4 = end2.x, y4 = end2.y;

		double x = det(det(x1, y1, x2, y2), x1 - x2, det(x3, y3, x4, y4), x3
				- x4)
				/ det(x1 - x2, y1 - y2, x3 - x4, y3 - y4);
		double y = det(det(x1, y1, x2, y2), y1 - y2, det(x3, y3, x4, y4), y3
				- y4)
				/ det(x1 - x2, y1 - y2, x3 - x4, y3 - y4);

		return new PointF((float) x, (float) y);
	}

	private static double det(double a, double b, double c, double d) {
		return a * d - b * c;
	}

	protected static double GetDistance(Point p, Point q) {
		double a = p.x - q.x;
		double b = p.y - q.y;
		double distance = Math.sqrt(a * a + b * b);
		return distance;
	}

	/**
	 * Perpendicular distance from p to the infinite line through start and end, computed as
	 * |a·x+b·y+c|/√(a²+b²). If start and end are the same point, it falls back to the distance to
	 * that point. Example: line (0,0)-(10,0) and p (5,3) give a=0, b=10, c=0, so the distance is
	 * 30/10 = 3.
	 */
	protected static double GetDistanceToLine(Point start, Point end, Point p) {
		double d;
		if (start.x == end.x && start.y == end.y) {
			d = GetDistance(start, p);
		} else {
			double a = start.y - end.y;
			double b = end.x - start.x;
			double c = start.x * end.y - end.x * start.y;
			d = Math.abs(p.x * a + p.y * b + c) / Math.sqrt(a * a + b * b);
		}
		return d;
	}

	private int m_ObjectID;
	private ChartZone m_Zone;
	private boolean m_Selected;

	public ChartObjectType getObjectType() {
		return ChartObjectType.None;
	}

	@Override
	public ChartZone getZone() {
		return m_Zone;
	}

	public void setZone(ChartZone value) {
		m_Zone = value;
	}

	public boolean isSelected() {
		return m_Selected;
	}

	public void setSelected(boolean value) {
		m_Selected = value;
	}

	protected abstract Class<?> onGetActivityClass();

	public final Class<?> getActivityClass() {
		return onGetActivityClass();
	}

	public abstract String getName();

	public abstract void loadObject(SharedPreferences prefs, String name);

	public abstract void saveObject(SharedPreferences prefs, String name);

	/**
	 * Snaps x to the screen position of the bar under it. A negative index is clamped to the first
	 * bar. Requires the zone to be set.
	 */
	public int getSnapX(int x) {
		int n = m_Zone.getTimeline().getIndexAt(x);
		if (n < 0) {
			n = 0;
		}
		return m_Zone.getTimeline().mapXFromIndex(n);
	}

	/**
	 * Starts a drag with a zero offset, so the object follows the touch point exactly while it is
	 * being placed.
	 */
	public void onPlace(Point location) {
		m_Dragged = true;
		m_Delta = new Point();
	}

	private Point m_Delta = new Point();

	/**
	 * Subclasses return the offset between the touch point and the object's anchor. The default
	 * zero offset drags the object by the raw touch point.
	 */
	public Point onDragBegin(Point location) {
		return new Point();
	}

	public void onDragEnd() {
	}

	public void onDrag(Point location) {
	}

	@Override
	public void onMouseDown(MotionEvent ev) {
		m_Dragged = true;
		Point p = new Point();
		p.set((int) ev.getX(), (int) ev.getY());
		m_Delta = onDragBegin(p);
		m_Zone.getChart().needRepaint();
	}

	@Override
	public void onMouseUp(MotionEvent ev) {
		if (m_Dragged) {
			m_Dragged = false;
			onDragEnd();
			m_Zone.getChart().setInteractive(null);
			m_Zone.getChart().needRepaint();
		}
	}

	@Override
	public void onMouseMove(MotionEvent ev) {
		if (m_Dragged) {
			Point p = new Point();
			p.set((int) ev.getX(), (int) ev.getY());
			Point location = p;
			// offset changes p in place; location is the same Point object.
			location.offset(m_Delta.x, m_Delta.y);
			onDrag(location);
		}
	}

	private boolean m_Dragged = false;

	public boolean isDragged() {
		return m_Dragged;
	}

	public void setDragged(boolean value) {
		m_Dragged = value;
	}

	/**
	 * Any exception from paint is caught and dropped, so one object that fails to draw does not
	 * throw out of onPaint.
	 */
	@Override
	public final void onPaint(Canvas g) {
		Paint stroke = new Paint();
		stroke.setStyle(Style.STROKE);
		stroke.setAntiAlias(true);

		try {
			paint(g);
		} catch (Exception e) {
		} finally {
			stroke.setStyle(Style.STROKE);
			stroke.setAntiAlias(true);
		}
	}

	public void drawSelection(Canvas g) {
	}

	protected void paint(Canvas g) {
	}

	protected double distanceToLine(Point start, Point end, Point p) {
		double d;
		if (start.x == end.x && start.y == end.y) {
			d = GetDistance(start, p);
		} else {
			double a = start.y - end.y;
			double b = end.x - start.x;
			double c = start.x * end.y - end.x * start.y;
			d = Math.abs(p.x * a + p.y * b + c) / Math.sqrt(a * a + b * b);
		}
		return d;
	}

	/**
	 * True when p is within HotDelta of the line and on b's side of a. Being on b's side means the
	 * signs of dx and dy from a match those of b. Otherwise the result is true only when p is
	 * within HotDelta of a. Example: a(0,0), b(10,10), p(30,25): the line distance is 50/√200 ≈
	 * 3.5 and the signs match, so the result is true.
	 */
	protected boolean isNearByRay(Point a, Point b, Point p) {
		double dl = GetDistanceToLine(a, b, p);
		if (dl > HotDelta) {
			return false;
		} else if ((Math.signum(b.x - a.x) == Math.signum(p.x - a.x))
				&& (Math.signum(b.y - a.y) == Math.signum(p.y - a.y))) {
			return true;
		} else {
			return (GetDistance(a, p) <= HotDelta);
		}
	}

	/**
	 * Distance from p to the circle outline, the same whether p is inside or outside.
	 */
	protected double distanceToCircle(Point center, double radius, Point p) {
		double distance = GetDistance(center, p);
		return Math.abs(distance - radius);
	}

	/**
	 * Points are first ordered left to right (top to bottom for vertical lines), and each
	 * extension flag moves with its point. An end whose flag is set is then pushed out to the
	 * matching viewport edge. Exceptions are swallowed.
	 */
	protected void drawRay(Canvas g, Paint stroke, Point pt1, Point pt2,
			boolean ext1, boolean ext2) {
		try {
			Point ptA = pt1;
			Point ptB = pt2;
			boolean rayA = ext1;
			boolean rayB = ext2;
			Rect r = m_Zone.getViewport();
			if (pt1.x == pt2.x) {
				// vertical line
				if (pt2.y < pt1.y) {
					ptA = pt2;
					ptB = pt1;
					rayA = ext2;
					rayB = ext1;
				}
				int y = r.top;
				if (rayA && y < ptA.y) {
					ptA = new Point(ptA.x, y);
				}
				y = r.top + r.height();
				if (rayB && y > ptB.y) {
					ptB = new Point(ptB.x, y);
				}
			} else {
				// not vertical line
				if (pt2.x < pt1.x) {
					ptA = pt2;
					ptB = pt1;
					rayA = ext2;
					rayB = ext1;
				}
				double dx = ptB.x - ptA.x;
				double dy = ptB.y - ptA.y;
				int x = r.left;
				if (rayA && x < ptA.x) {
					// Extends along the slope to the left edge. Example: A(100,50), B(200,100),
					// left 0 gives y = 50 + (−100)·50/100 = 0.
					ptA = new Point(x, (int) (ptA.y + (x - ptA.x) * dy / dx));
				}
				x = r.left + r.width();
				if (rayB && x > ptB.x) {
					// ptA may already be the extended point, but it lies on the same line, so the
					// formula still holds.
					ptB = new Point(x, (int) (ptA.y + (x - ptA.x) * dy / dx));
				}
			}
			g.drawLine(ptA.x, ptA.y, ptB.x, ptB.y, stroke);
		} catch (Exception e) {
		}
	}

	public int getObjectID() {
		return m_ObjectID;
	}

	public void setObjectID(int value) {
		m_ObjectID = value;
	}
}
