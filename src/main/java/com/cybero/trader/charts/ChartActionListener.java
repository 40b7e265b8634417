/*
 * Callback interface with one no-argument completion method, `chartActionCompleted`.
 */
package com.cybero.trader.charts;

public interface ChartActionListener
{
    void chartActionCompleted();
}
