/*
 * Holds the support line's level and color, loading them under "Value" and "Color" with defaults
 * of 1 and red. It builds a SupportLine from these values and names SupportLineActivity as the
 * screen that edits them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class SupportLineSettings extends IndicatorSettings {

	private int m_Color;
	/**
	 * Stored as a float; SupportLine widens it to a double when it reads it.
	 */
	private float m_Value;

	public SupportLineSettings() {
		super("CybeRo.Support", "SupportLine", true);
	}

	public int getColor() {
		return m_Color;
	}

	public void setColor(int m_Color) {
		this.m_Color = m_Color;
	}

	public float getValue() {
		return m_Value;
	}

	public void setValue(float m_Value) {
		this.m_Value = m_Value;
	}

	@Override
	protected void onLoad(ParamsReader p) {
		this.m_Color = p.getInt("Color", Color.RED);
		this.m_Value = p.getFloat("Value", 1);
	}

	@Override
	protected void onSave(ParamsWriter p) {
		p.setInt("Color", this.m_Color);
		p.setFloat("Value", m_Value);
	}

	@Override
	protected Class<?> onGetActivityClass() {
		return SupportLineActivity.class;
	}

	@Override
	protected Indicator onCreate() {
		return new SupportLine(this);
	}
}
