/*
 * Callbacks a chart fires when it is moved and when an action completes.
 */
package com.cybero.trader.charts;

public interface OnChartActionListener
{
	void onMoveChart();
	void chartActionCompleted();
}
