/*
 * Holds the Stochastic Oscillator parameters, loads and saves them under fixed keys, and builds a
 * StochasticOscillator from them. When a key is missing, the defaults are a K period of 5, a D
 * period of 3, smoothing of 3, a red K line and a yellow D line.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class StochasticOscillatorSettings extends IndicatorSettings {
    private int m_KAdjust;
    private int m_DAdjust;
    private int m_Smoothing;
    private int m_KColor;
    private int m_DColor;


    public StochasticOscillatorSettings() {
        super("CybeRo.Stochastic", "Stochastic Oscillator", false);
    }

    @Override
    protected void onLoad(ParamsReader reader) {
        m_KAdjust = reader.getInt("KAdjust", 5);
        m_DAdjust = reader.getInt("DAdjust", 3);
        m_Smoothing = reader.getInt("Smoothing", 3);
        m_KColor = reader.getInt("KColor", Color.RED);
        m_DColor = reader.getInt("DColor", Color.YELLOW);


    }

    @Override
    protected void onSave(ParamsWriter writer) {
        // These keys must match the ones read in onLoad, or the saved values fall back to the
        // defaults on the next load.
        writer.setInt("KAdjust", m_KAdjust);
        writer.setInt("DAdjust", m_DAdjust);
        writer.setInt("Smoothing", m_Smoothing);
        writer.setInt("KColor", m_KColor);
        writer.setInt("DColor", m_DColor);
    }

    @Override
    protected Indicator onCreate() {
        // The oscillator copies these values when built, so changes made through the setters
        // afterwards take effect only in a newly created indicator.
        return new StochasticOscillator(this);
    }

    int getKAdjust() {
        return m_KAdjust;
    }

    void setKAdjust(int v) {
        m_KAdjust = v;
    }

    int getDAdjust() {
        return m_DAdjust;
    }

    void setDAdjust(int v) {
        m_DAdjust = v;
    }

    int getSmoothing() {
        return m_Smoothing;
    }

    void setSmoothing(int v) {
        m_Smoothing = v;
    }

    int getKColor() {
        return m_KColor;
    }

    void setKColor(int v) {
        m_KColor = v;
    }

    int getDColor() {
        return m_DColor;
    }

    void setDColor(int v) {
        m_DColor = v;
    }

    @Override
    protected Class<?> onGetActivityClass() {
        // Links these settings to the screen that edits them.
        return StochasticOscillatorActivity.class;
    }
}
