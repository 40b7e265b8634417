/*
 * Numeric range bounds. Both are NaN until assigned.
 */
package com.cybero.trader.charts;

public class ChartRange {
	public double Minimum = Double.NaN;
	public double Maximum = Double.NaN;
}
