/*
 * Holds the Rate of Change length and color, loaded with defaults 14 and red under names passed to
 * the base class with CybeRo.RoC. It builds a RateOfChange from them and names
 * RateOfChangeActivity as their editor.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class RateOfChangeSettings extends IndicatorSettings {

    private int m_Length;
    private int m_Color;

    public RateOfChangeSettings() {

	super("CybeRo.RoC", "Rate of Change", false);

    }

    @Override
    protected void onLoad(ParamsReader reader) {

	m_Length = reader.getInt("Length", 14);
	m_Color = reader.getInt("Color", Color.RED);

    }

    @Override
    protected void onSave(ParamsWriter writer) {

	writer.setInt("Length", m_Length);
	writer.setInt("Color", m_Color);

    }

    @Override
    protected Indicator onCreate() {

	// RateOfChange copies length and color when built, so later setter calls leave it unchanged.
	return new RateOfChange(this);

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

	return RateOfChangeActivity.class;

    }
}
