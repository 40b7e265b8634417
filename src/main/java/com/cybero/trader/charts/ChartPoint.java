/*
 * Chart anchor held both as data coordinates (time, value) and as a screen location. Translate
 * converts between them through a ChartZone. The direction depends on the fixed flag: a fixed
 * point derives time and value from its location, and any other point derives its location from
 * time and value.
 */
package com.cybero.trader.charts;

import android.graphics.Point;

public class ChartPoint {
	private int m_Time;
	private double m_Value;
	private boolean m_IsFixed = false;

	/**
	 * Owned Point. setLocation copies the coordinates in, so the caller's Point is never kept.
	 */
	private Point m_Location = new Point();

	public ChartPoint(int time, double value) {
		this();
		m_Time = time;
		m_Value = value;
	}

	public ChartPoint() {
	}

	public int getTime() {
		return m_Time;
	}

	public void setTime(int value) {
		m_Time = value;
	}

	public double getValue() {
		return m_Value;
	}

	public void setValue(double value) {
		m_Value = value;
	}

	/**
	 * Time 0 together with value 0 counts as empty, so a real point at exactly those coordinates
	 * also reads as empty.
	 */
	public boolean isEmpty() {
		return getTime() == 0 && getValue() == 0;
	}

	boolean isFixed() {
		return m_IsFixed;
	}

	public void setFixed(boolean value) {
		m_IsFixed = value;
	}

	public Point getLocation() {
		return m_Location;
	}

	public void setLocation(Point value) {
		m_Location.x = value.x;
		m_Location.y = value.y;
	}

	public int getX() {
		return getLocation().x;
	}

	public void setX(int value) {
		getLocation().x = value;
	}

	public int getY() {
		return getLocation().y;
	}

	public void setY(int value) {
		getLocation().y = value;
	}

	/**
	 * With screen true, time and value are read from the current location. Otherwise the location
	 * is recomputed from time and value.
	 */
	public void Translate(ChartZone zone, boolean screen) {
		if (screen) {
			m_Time = zone.getTimeline().getTimeAt(getX());
			m_Value = zone.GetValueAt(getY());
		} else {
			setX(zone.MapChartTimeToX(m_Time));
			setY(zone.MapY(m_Value));
		}
	}

	public void Translate(ChartZone zone) {
		Translate(zone, isFixed());
	}

}
