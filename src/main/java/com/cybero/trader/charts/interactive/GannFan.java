/*
 * Draws a Gann fan: nine rays from point A whose slopes are multiples of the A–B step, each
 * labelled where it leaves the chart viewport. paint translates both points into zone coordinates,
 * then draws each ray and places its label by intersecting the ray with the viewport's edges.
 * onHitTest checks the same rays against a touch using the points' current locations.
 * drawSelection marks both points with small squares.
 */
package com.cybero.trader.charts.interactive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.cybero.trader.charts.ChartZone;

public class GannFan extends Line {
    
	public GannFan(LineSettings settings) {
		
		super(settings);
	}
	
	private enum LabelSide {
		Left,
		Top,
		Right,
		Bottom
	}
	
	/**
	 * The three arrays are read by the same index and must stay the same length. Entry i gives the
	 * ray through A + (kx·dx, ky·dy), labelled m_Label[i].
	 */
	private final static int[] m_DeltaX = new int[] {1, 2, 3, 4,                       8, 1, 1, 1,                       1};
	private final static int[] m_DeltaY = new int[] {1, 1, 1, 1,                       1, 2, 3, 4,                       8};
	private final static String[] m_Label = new String[] {"1x1", "2x1", "3x1", "4x1", "8x1", "1x2", "1x3", "1x4", "1x8"};
	
	protected void paint(Canvas g) {
		
		ChartZone zone = getZone();
		
		if (zone != null) {
			
			// Points are converted into this zone's screen coordinates before their locations are
			// read. onHitTest does not call Translate itself.
			m_PointA.Translate(zone);
			m_PointB.Translate(zone);
			Point p1 = m_PointA.getLocation();
			Point p2 = m_PointB.getLocation();
			int dx = p2.x - p1.x;
			int dy = p2.y - p1.y;
			Paint pt = null;
			pt = getStroke();
			pt.setColor(getColor());
			for (int i = 0; i < m_DeltaX.length; ++i) {
				int kx = m_DeltaX[i];
				int ky = m_DeltaY[i];
				try {
					// Example: A=(0,0), B=(10,-10) and entry 1 (kx=2, ky=1) give a ray through
					// (20,-10).
					Point p = new Point(p1.x + kx * dx, p1.y + ky * dy);
					drawRay(g, pt, p1, p, false, true);
					drawLabel(g, p1, p, m_Label[i]);
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	private void drawLabel(Canvas g, Point p1, Point p2, String label) {
		
		// Identical points give no direction, so no label is placed.
		if (p1.x == p2.x && p1.y == p2.y) {
			return;
		}
		
		Rect r = getZone().getViewport();
		Point labelPoint = new Point();
		LabelSide side;
		
		// A vertical ray is labelled at the bottom or top edge, depending on which way it points.
		if (p1.x == p2.x) {
			labelPoint.x = p1.x;
			
			if (p1.y < p2.y) {
				labelPoint.y = r.top + r.height();
				side = LabelSide.Bottom;
			} else {
				labelPoint.y = r.top;
				side = LabelSide.Top;
			}
			
		} else if (p1.y == p2.y) {
			labelPoint.y = p1.y;
			
			if (p1.x < p2.x) {
				labelPoint.x = r.left + r.width();
				side = LabelSide.Right;
			} else {
				labelPoint.x = r.left;
				side = LabelSide.Left;
			}
		} else {
			Point l1 = p1;
			Point l2 = p2;
			Point a1 = new Point(r.left, r.top);
			Point a2 = new Point(r.left, r.bottom);
			Point b1 = new Point(r.left, r.top);
			Point b2 = new Point(r.right, r.top);
			Point c1 = new Point(r.right, r.top);
			Point c2 = new Point(r.right, r.bottom);
			Point d1 = new Point(r.left, r.bottom);
			Point d2 = new Point(r.right, r.bottom);
			PointF pl1;
			PointF pl2;
			PointF pr1;
			PointF pr2;
			
			// For a ray going right, it is intersected with the right edge and with the top or
			// bottom edge. The crossing with the smaller x is where the ray actually leaves the
			// viewport.
			if (p2.x > p1.x) {
				pr1 = getLineLineIntersection(l1, l2, c1, c2);
				if (p2.y > p1.y) {
					pr2 = getLineLineIntersection(l1, l2, d1, d2);
					side = LabelSide.Bottom;
				} else {
					pr2 = getLineLineIntersection(l1, l2, b1, b2);
					side = LabelSide.Top;
				}
				
				// If the right-edge crossing comes first, the label goes on the right side instead
				// of top or bottom.
				if (pr1.x < pr2.x) {
					labelPoint.x = (int)pr1.x;
					labelPoint.y = (int)pr1.y;
					side = LabelSide.Right;
				} else {
					labelPoint.x = (int)pr2.x;
					labelPoint.y = (int)pr2.y;
				}
				
			} else {
				// For a ray going left, the left edge plays the same role, and the crossing with
				// the larger x is the exit point.
				pl1 = getLineLineIntersection(l1, l2, a1, a2);
				if (p2.y > p1.y) {
					pl2 = getLineLineIntersection(l1, l2, d1, d2);
					side = LabelSide.Bottom;
				} else {
					pl2 = getLineLineIntersection(l1, l2, b1, b2);
					side = LabelSide.Top;
				}
				
				if (pl1.x > pl2.x) {
					labelPoint.x = (int)pl1.x;
					labelPoint.y = (int)pl1.y;
					side = LabelSide.Left;
				} else {
					labelPoint.x = (int)pl2.x;
					labelPoint.y = (int)pl2.y;
				}
			}
		}
		drawLabelRelative(g, labelPoint, label, side);
	}
	
	private void drawLabelRelative(Canvas g, Point p, String label, LabelSide side) {
		
		int x = 0, y = 0;
		Rect r = getZone().getViewport();
		Paint pp = new Paint();
		pp.setTextSize(12);
		Paint.FontMetrics fm = pp.getFontMetrics();
		// The text size is used as the label's width when offsetting from the right edge.
		float fTextWidth = pp.getTextSize();
		float fTextAscent = fm.ascent;
		
		switch (side) {
		case Left:
			x = r.left;
			y = p.y;
			break;
		case Right:
			x = r.left + r.width() - (int)fTextWidth;
			y = p.y;
			break;
		case Top:
			x = p.x;
			// The ascent is negative, so the baseline sits one ascent below the top edge and the
			// text stays inside the viewport.
			y = r.top - (int) fTextAscent;
			break;
		case Bottom:
			x = p.x;
			y = r.top + r.height();
			break;
		}
		g.drawText(label, x, y, pp);
	}
	
	public void drawSelection(Canvas g) {
		
		// Marks A and B with 3×3 filled squares drawn with a default Paint.
		Rect r = new Rect();
		r.left = getPointA().x;
		r.top = getPointA().y;
		r.right = getPointA().x + 3;
		r.bottom = getPointA().y + 3;
		Paint p= new Paint();
		p.setStyle(Paint.Style.FILL);
		g.drawRect(r, p);
		
		r.left = getPointB().x;
		r.top = getPointB().y;
		r.right = getPointB().x + 3;
		r.bottom = getPointB().y + 3;
		g.drawRect(r, p);
	}
	
	public boolean onHitTest(Point p) {
		
		boolean res = false;
		
		res = super.onHitTest(p);
		
		if (!res) {
			
			Point p1 = m_PointA.getLocation();
			Point p2 = m_PointB.getLocation();
			int dx = p2.x - p1.x;
			int dy = p2.y - p1.y;
			
			for (int i = 0; i < m_DeltaX.length; ++i) {
				int kx = m_DeltaX[i];
				int ky = m_DeltaY[i];
				try {
					// Uses the same endpoint formula as paint, so the rays that can be selected
					// match the drawn rays.
					Point c = new Point(p1.x + kx * dx, p1.y + ky * dy);
					
					boolean near = isNearByRay(p1, c, p);
					if (near) {
						res = true;
						break;
					}
				} catch (Exception e) {
				}
			}
			
		}
		
		return res;
	}
	
}
