/*
 * Records drawing commands as ChartElement objects and replays them onto a zone. Each Draw method
 * only appends an element, and Paint draws every stored element in the order it was added.
 * Elements keep accumulating until clear is called, so a caller that rebuilds the path must clear
 * it first.
 */
package com.cybero.trader.charts;

import java.util.ArrayList;

public class ChartPath {

	private ArrayList<ChartElement> m_Elements = new ArrayList<ChartElement>(512);

	public void clear() {
		m_Elements.clear();
	}

	/**
	 * Draws the elements in insertion order, so later elements are drawn after earlier ones.
	 */
	public void Paint(ChartZone zone) {
		for (ChartElement element : m_Elements) {
			element.Draw(zone);
		}
	}

	public void DrawLine(int pen, int x1, double y1, int x2, double y2,
			String tooltip) {
		m_Elements.add(new LineElement(pen, x1, y1, x2, y2, tooltip));
	}

	public void DrawArea(int brush, int x1, double a1, double b1, int x2,
			double a2, double b2, String tooltip) {
		m_Elements
				.add(new AreaElement(brush, x1, a1, b1, x2, a2, b2, tooltip));
	}

	public void DrawBar(int pen, int index, double o, double h, double l,
			double c, String tooltip) {
		m_Elements.add(new BarElement(pen, index, o, h, l, c, tooltip));
	}

	public void DrawCandle(int pen, int brush, int index, double o, double h,
			double l, double c, String tooltip) {
		m_Elements.add(new CandleElement(pen, brush, index, o, h, l, c, tooltip));
	}

	/**
	 * Records an HGramElement at the bar index with the given value.
	 */
	public void DrawVLine(int pen, int index, double value, String tooltip) {
		m_Elements.add(new HGramElement(pen, index, value, tooltip));
	}

	public void DrawCross(int pen, int index, double value, String tooltip) {
		m_Elements.add(new CrossElement(pen, index, value, tooltip));
	}

	public void DrawArrow(int pen, int index, double value, ArrowKind kind,
			String tooltip) {
		m_Elements.add(new ArrowElement(pen, index, value, kind, tooltip));
	}

}
