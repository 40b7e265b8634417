/*
 * Holds the Fractals color, defaulting to red and stored under "Color". It builds Fractals
 * indicators from itself and names FractalsActivity as its editing screen.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class FractalsSettings extends IndicatorSettings
{

	private int m_Color = Color.RED;

	public FractalsSettings()
	{
		super("CybeRo.Fractals", "Fractals", true);
	}

	protected void onLoad(ParamsReader reader)
	{
		// Passing the current value as the default keeps red when the key is absent.
		m_Color = reader.getInt("Color", m_Color);
	}

	protected void onSave(ParamsWriter writer)
	{
		writer.setInt("Color", m_Color);
	}

	protected Indicator onCreate()
	{
		return new Fractals(this);
	}

	int getColor()
	{
		return m_Color;
	}

	void setColor(int value)
	{
		m_Color = value;
	}

	@Override
	protected Class<?> onGetActivityClass()
	{
		return FractalsActivity.class;
	}

}
