/*
 * Holds the colour of the accumulation/distribution line, saved and loaded under "Color", and
 * creates the indicator. It has no editor activity, so onGetActivityClass returns null.
 */
package com.cybero.trader.charts.indicators;

public class AccumulationDistributionSettings extends IndicatorSettings
{
	private int m_Color;

	public AccumulationDistributionSettings()
	{
		super("CybeRo.AD","Accumulation|Distribution",false);
		m_Color = 0xFFFF0000;
	}

	@Override
	protected void onLoad(ParamsReader reader)
	{
		// The current colour serves as the fallback.
		m_Color = reader.getInt("Color", m_Color);
	}

	@Override
	protected void onSave(ParamsWriter writer)
	{
		writer.setInt("Color", m_Color);
	}

	@Override
	protected Indicator onCreate()
	{
		return new AccumulationDistribution(this);
	}

	int getColor() { return m_Color; }
	void setColor(int value) { m_Color = value; }

	@Override
	protected Class<?> onGetActivityClass() {
		return null;
	}
}
