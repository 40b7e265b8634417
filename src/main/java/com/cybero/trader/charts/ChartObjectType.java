/*
 * Kinds of chart objects. ChartObject reports None by default.
 */
package com.cybero.trader.charts;

public enum ChartObjectType {
	None, Channel, HLine, VLine, Line, FiboLine, FiboFan, FiboArc, GannFan, Label
}
