/*
 * One price bar: time plus open, high, low, close and volume values.
 */
package com.cybero.trader.charts;

public class BarData
{
	public int time;
    public double open;
    public double high;
    public double low;
    public double close;
    public double volume;
}
