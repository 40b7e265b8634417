/*
 * One batch of chart bars, together with a clear flag.
 */
package com.cybero.trader.ui.types;

import com.cybero.trader.charts.BarData;

public class ChartBars {
  public boolean clear;
  public BarData[] bars;
}
