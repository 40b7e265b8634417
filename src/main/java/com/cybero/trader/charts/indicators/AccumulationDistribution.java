/*
 * Keeps a running accumulation/distribution total per bar in one line and reports the value at the
 * current index.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;

import java.util.ArrayList;

public class AccumulationDistribution extends Indicator
{ //Accumulation/Distribution

	private int m_Color;
	private ChartLine m_AD;

	private ArrayList<IndicatorValue> m_Map;

	public AccumulationDistribution(AccumulationDistributionSettings settings)
	{
		m_Color = settings.getColor();
		m_AD = CreateLine();
		super.setEmbedded(false);
	}

	@Override
	public String getCaption()
	{
		return "A/D";
	}

	@Override
	public ArrayList<IndicatorValue> getPositionBar()
	{
		m_Map =new ArrayList<IndicatorValue>();
		m_Map.clear();
		int index = super.getIndex();
		m_Map.add(new IndicatorValue(m_Color, m_AD.get(index)));

		return m_Map;
	}

	@Override
	protected void OnCalculate(int index)
	{
		// Bar 0 has no value, bar 1 restarts from zero, and later bars carry the previous total,
		// so bars must be calculated in ascending order.
		if (index <= 0)
		{
			m_AD.set(index, Double.NaN);
		}
		else
		{
			m_AD.set(index, m_AD.get(index - 1));
			if (index == 1)
				m_AD.set(index, 0.0);

			double range = High().get(index) - Low().get(index);
			// Zero volume or zero range adds nothing, which avoids dividing by zero. Example:
			// volume 1000, close minus open 2 and range 4 add 500.
			if (Volume().get(index) * range > 0.0)
			{
				m_AD.set(index, m_AD.get(index) + (Volume().get(index) * (Close().get(index) - Open().get(index))) / range);
			}
		}
	}
}
