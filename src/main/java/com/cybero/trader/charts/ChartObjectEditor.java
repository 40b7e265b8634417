/*
 * Editor contract: receives a chart, then is shown.
 */
package com.cybero.trader.charts;

public interface ChartObjectEditor {
	void setChart(Chart chart);

	void show();
}
