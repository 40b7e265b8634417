package com.cybero.trader.charts.indicators;

import android.graphics.Color;

///
///A volatility indicator used to measure a security's risk by dispersion of prices.
///A higher value suggests increased volatility.
///A lower value, on the other hand, means the price does not vary substantially from the average and is a signal of reduced volatility.
///
public class StandardDeviationSettings extends IndicatorSettings {
    private int m_Length;
    private int m_Color;

    public StandardDeviationSettings() {
        super("CybeRo.StdDev", "Standard Deviation", false);
    }

    @Override
    protected void onLoad(ParamsReader reader) {
        // 20 is the default lookback when nothing is stored.
        m_Length = reader.getInt("Length", 20);
        m_Color = reader.getInt("std_Color", Color.RED);
    }

    @Override
    protected void onSave(ParamsWriter writer) {
        writer.setInt("Length", m_Length);
        writer.setInt("std_Color", m_Color);
    }

    @Override
    protected Indicator onCreate() {
        // Each call builds a new indicator from the current values.
        return new StandardDeviation(this);
    }

    int getLength() {
        return m_Length;
    }

    void setLength(int v) {
        m_Length = v;
    }

    int getColor() {
        return m_Color;
    }

    void setColor(int v) {
        m_Color = v;
    }

    @Override
    protected Class<?> onGetActivityClass() {
        return StandardDeviationActivity.class;
    }
}
