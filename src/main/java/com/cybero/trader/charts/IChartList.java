package com.cybero.trader.charts;

/// <summary>
/// A list of chart values indexed by timeline position.
/// </summary>
public interface IChartList {

    /// <summary>
    /// Retrieves the value that is associated with this datapoint.
    /// </summary>
    /// <param name="i">the index position in the timeline.</param>
    double get(int i);

    /**
     * Stores the value for timeline index i; this is the counterpart of get.
     */
    void set(int i,double value);

    /// <summary>
    /// Gets the displace value of this dataseries.
    /// </summary>
    int getDisplace();
}
