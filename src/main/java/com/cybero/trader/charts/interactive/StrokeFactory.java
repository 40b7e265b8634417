/*
 * Builds a Paint for a given line width and LinePattern. The four dashed patterns share butt caps,
 * bevel joins and miter 10, and differ only in their DashPathEffect intervals.
 */
package com.cybero.trader.charts.interactive;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class StrokeFactory {
	
	/**
	 * Each array alternates drawn and skipped lengths in pixels, starting with a drawn segment at
	 * phase 0. Each has an even count, as DashPathEffect requires.
	 */
	private static final float[] m_Dash1 = new float[] { 18, 6 };
	private static final float[] m_Dash2 = new float[] { 3, 3 };
	private static final float[] m_DashDot1 = new float[] { 9, 6, 3, 6 };
	private static final float[] m_DashDot2 = new float[] { 9, 3, 3, 3, 3, 3 };

	
	public static Paint createStroke(int width, LinePattern pattern) {

		Paint stroke = new Paint();
		stroke.setStrokeWidth(width);
		switch (pattern) {
		case Dash1:
			stroke.setStrokeCap(Paint.Cap.BUTT);
			stroke.setStrokeJoin(Paint.Join.BEVEL);
			stroke.setPathEffect(new DashPathEffect(m_Dash1, 0));
			stroke.setStrokeMiter(10);
			break;
		case Dash2:
			stroke.setStrokeCap(Paint.Cap.BUTT);
			stroke.setStrokeJoin(Paint.Join.BEVEL);
			stroke.setPathEffect(new DashPathEffect(m_Dash2, 0));
			stroke.setStrokeMiter(10);
			break;
		case DashDot1:
			stroke.setStrokeCap(Paint.Cap.BUTT);
			stroke.setStrokeJoin(Paint.Join.BEVEL);
			stroke.setPathEffect(new DashPathEffect(m_DashDot1, 0));
			stroke.setStrokeMiter(10);
			break;
		case DashDot2:
			stroke.setStrokeCap(Paint.Cap.BUTT);
			stroke.setStrokeJoin(Paint.Join.BEVEL);
			stroke.setPathEffect(new DashPathEffect(m_DashDot2, 0));
			stroke.setStrokeMiter(10);
			break;
		// Solid reaches this branch, which only sets the stroke style and adds no path effect.
		default:
			stroke.setStyle(Style.STROKE);
			break;
		}
		return stroke;
	}
}
