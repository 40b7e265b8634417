/*
 * Computes three smoothed moving averages of the median price. Each has its own period, colour and
 * displacement taken from the settings, and the indicator is marked as embedded. OnCalculate first
 * stores the median for the bar so the three SMMA calls can read it at that index.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.util.Map;

public class Alligator extends Indicator
{
	private ChartList m_Median;
	private ChartLine m_Jaws;
	private ChartLine m_Teeth;
	private ChartLine m_Lips;

	private int m_JPeriod;
	private int m_TPeriod;
	private int m_LPeriod;

	private Map<String,Integer> m_Map;

	/**
	 * The periods stay in fields because SMMA takes them on each calculation, while colour and
	 * displacement go straight onto the lines.
	 */
	Alligator(AlligatorSettings settings)
	{
        m_Median = CreateList();
        m_Lips = CreateLine();
        m_Lips.setColor(settings.getLColor());
        m_Lips.setDisplace(settings.getLDisplace());
        m_LPeriod = settings.getLPeriod();

        m_Jaws = CreateLine();
        m_Jaws.setColor(settings.getJColor());
        m_Jaws.setDisplace(settings.getJDisplace());
        m_JPeriod = settings.getJPeriod();

        m_Teeth = CreateLine();
        m_Teeth.setColor(settings.getTColor());
        m_Teeth.setDisplace(settings.getTDisplace());
        m_TPeriod = settings.getTPeriod();
        super.setEmbedded(true);

	}

	@Override
	public String getCaption()
	{
		return "Alligator";
	}

	@Override
	protected void OnCalculate(int index)
	{
		m_Median.set(index, (High().get(index) + Low().get(index)) / 2.0);
		SMMA(m_Median, m_Jaws, index, m_JPeriod);
		SMMA(m_Median, m_Teeth, index, m_TPeriod);
		SMMA(m_Median, m_Lips, index, m_LPeriod);
	}
}
