package com.cybero.trader.charts.interactive;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import com.cybero.trader.charts.ChartZone;

/**
 * Contract for chart objects that take touch events, paint themselves and answer hit tests against
 * a Point.
 */
public interface InteractiveObject {
	
	/** Event notifications sent to InteractiveObject */
	void onMouseDown	(final MotionEvent motion);
	void onMouseMove	(final MotionEvent motion);
	void onMouseUp		(final MotionEvent motion);
	
	/** Called when the I.O. needs to paint */
	void onPaint(Canvas g);
	
	ChartZone getZone();
	
	/** Hit test - check if the point belongs to I.O. */
	boolean onHitTest(Point p);
}
