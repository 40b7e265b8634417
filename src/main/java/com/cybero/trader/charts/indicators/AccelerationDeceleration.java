/*
 * Computes an acceleration oscillator per bar. The median price is smoothed by 5-bar and 34-bar
 * SMAs, and their difference is then reduced by its own 5-bar SMA. OnCalculate fills the lists,
 * onPaint draws each value as a vertical bar, and getPositionBar reports the value at the current
 * index. Both choose the up pen when the value rose from the previous bar.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class AccelerationDeceleration extends Indicator
{ //Acceleration/Deceleration Oscillator

	private ChartList m_Median = CreateList();
	private ChartList m_Sma5 = CreateList();
	private ChartList m_Sma34 = CreateList();
	private ChartList m_Sma = CreateList();
	private ChartList m_AO = CreateList();
	private ChartList m_AC = CreateList();
	private int m_UPen;
	private int m_DPen;

	private ArrayList<IndicatorValue> m_Map;

	public AccelerationDeceleration(AccelerationDecelerationSettings settings)
	{
		m_DPen = settings.getDPen();
		m_UPen = settings.getUPen();
		super.setEmbedded(false);

	}

	@Override
	public String getCaption()
	{
		return "AC";
	}

	@Override
	public ArrayList<IndicatorValue> getPositionBar()
	{
		// Builds a fresh single-entry list on each call.
		m_Map =new ArrayList<IndicatorValue>();
		m_Map.clear();
		
		int index = super.getIndex();
		int pen = m_DPen;
		double ac = m_AC.get(index);
		double ac1 = m_AC.get(index - 1);
		if (!Double.isNaN(ac) && !Double.isNaN(ac1) && ac > ac1)
			pen = m_UPen;
		
		m_Map.add(new IndicatorValue(pen, m_AC.get(index)));

		return m_Map;
	}

	@Override
	protected void OnCalculate(int index)
	{
		// Each step reads lists already filled for the same index, so this order must hold.
		m_Median.set(index, (High().get(index) + Low().get(index))/2);
		
		
		SMA(m_Median, m_Sma5, index, 5);
		SMA(m_Median, m_Sma34, index, 34);
		m_AO.set(index, m_Sma5.get(index) - m_Sma34.get(index));

		SMA(m_AO, m_Sma, index, 5);
		m_AC.set(index, m_AO.get(index) - m_Sma.get(index));
	}

	@Override
	protected void onPaint(int index)
	{
		int pen = m_DPen;
		double ac = m_AC.get(index);
		double ac1 = m_AC.get(index - 1);
		// Bars where this or the previous value is NaN are neither drawn nor counted in the range.
		if (!Double.isNaN(ac) && !Double.isNaN(ac1))
		{
			if (ac > ac1)
				pen = m_UPen;
			DrawVLine(pen, 0, ac);

			minMax(ac);
		}
	}
}
