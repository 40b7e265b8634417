/*
 * Ways ChartLine.paint draws a value: connected line, vertical bar, or cross.
 */
package com.cybero.trader.charts;

public enum ChartLineMode
{
    Line,
    Histogram, 	
    Cross,
}
