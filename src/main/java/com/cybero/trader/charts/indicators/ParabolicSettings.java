/*
 * Holds the Parabolic SAR step, limit and color and reads and writes them under the keys Limit,
 * Step and Color. It builds a Parabolic indicator from them and names ParabolicActivity as the
 * class that edits them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class ParabolicSettings extends IndicatorSettings {

    private float m_Step;
    private float m_Limit;
    private int m_Color;

    public ParabolicSettings() {

	// The key "CybeRo.SAR" prefixes every stored parameter.
	super("CybeRo.SAR", "Parabolic SAR", true);

    }

    public float getStep() {

	return m_Step;

    }

    public void setStep(float v) {

	m_Step = v;

    }

    public float getLimit() {

	return m_Limit;

    }

    public void setLimit(float v) {

	m_Limit = v;

    }

    public int getColor() {

	return m_Color;

    }

    public void setColor(int v) {

	m_Color = v;

    }

    @Override
    protected void onLoad(ParamsReader reader) {

	// Defaults when nothing is stored: limit 0.2, step 0.02, red.
	m_Limit = reader.getFloat("Limit", 0.2f);
	m_Step = reader.getFloat("Step", 0.02f);
	m_Color = reader.getInt("Color", Color.RED);

    }

    @Override
    protected void onSave(ParamsWriter writer) {

	writer.setFloat("Limit", m_Limit);
	writer.setFloat("Step", m_Step);
	writer.setInt("Color", m_Color);

    }

    @Override
    protected Indicator onCreate() {

	// Parabolic copies the values when constructed, so later setter calls do not change an
	// existing indicator.
	return new Parabolic(this);

    }

    @Override
    protected Class<?> onGetActivityClass() {

	return ParabolicActivity.class;

    }

}
