/*
 * Creates an Indicator for a key and lists the indicator descriptions on offer.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.IndicatorDescription;

import java.util.List;

public interface IndicatorFactory {
	Indicator createIndicator(String key);
	List<IndicatorDescription> getIndicators();
}
