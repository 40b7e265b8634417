/*
 * Creates indicators by looking up their description by id. An unknown id yields null rather than
 * an exception.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.IndicatorDescription;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DefaultIndicatorFactory implements IndicatorFactory {
	private HashMap<String, IndicatorDescription> indicatorMap;
	private IndicatorDescription[] indicators;		
	
    public Indicator createIndicator(String id) {
        IndicatorDescription indicator = indicatorMap.get(id);
        return indicator != null ? indicator.createIndicator() : null;
    }    
    
    public List<IndicatorDescription> getIndicators() {
        // Arrays.asList returns a fixed-size list view backed by the array.
        return Arrays.asList(indicators);
    }    
}
