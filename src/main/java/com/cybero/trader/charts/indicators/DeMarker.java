/*
 * Computes the DeMarker oscillator in a separate pane with levels at 0.3 and 0.7 and a vertical
 * range pinned to 0..1. Each bar records how far the high rose and the low fell from the previous
 * bar, each floored at zero. Both series are smoothed with simple moving averages over the length.
 * The plotted value is the smoothed rise divided by the sum of both averages.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.util.ArrayList;

public class DeMarker extends Indicator {

	//======================
	private ArrayList<IndicatorValue> m_List;
	private int m_Length;
	private ChartList m_DeMax;
	private ChartList m_DeMin;
	private ChartList m_SmaMax;
	private ChartList m_SmaMin;
	private ChartLine m_DMark;
	//======================

	//======================
	public DeMarker(DeMarkerSettings settings)
	{
		m_Length = settings.getLength();
		m_DeMax = CreateList();
		m_DeMin = CreateList();
		m_SmaMax = CreateList();
		m_SmaMin = CreateList();
		m_DMark = CreateLine();
		m_DMark.setColor(settings.getColor());

		getLevels().add(new ChartLevel(0.3));
		getLevels().add(new ChartLevel(0.7));

		super.setEmbedded(false);
	}
	//======================

	public String getCaption()
	{
		return String.format("DeM(%d)", m_Length);
	}
	
	public ArrayList<IndicatorValue> getPositionBar()
	{
		this.m_List = new ArrayList<IndicatorValue>();

		m_List.clear();
		int index = super.getIndex();
		
		m_List.add(new IndicatorValue(m_DMark.getColor(), m_DMark.get(index) ));
		
		return m_List;
	}	

	//======================
	protected void OnCalculate(int index)
	{
		// Compares with the previous bar: highs 10.0 then 10.5 give 0.5, while lows 9.0 then 9.2
		// give -0.2, which is floored to 0.
		m_DeMax.set(index, High().get(index) - High().get(index - 1));
		if (m_DeMax.get(index) < 0.0)
			m_DeMax.set(index, 0.0);
		m_DeMin.set(index, Low().get(index - 1) - Low().get(index));
		if (m_DeMin.get(index) < 0.0)
			m_DeMin.set(index, 0.0);
		
		SMA(m_DeMax, m_SmaMax, index, m_Length);
		SMA(m_DeMin, m_SmaMin, index, m_Length);
		
		// With averages 0.3 and 0.1 the result is 0.3/0.4 = 0.75; a zero sum, as after flat bars,
		// yields 0.
		double d = m_SmaMax.get(index) + m_SmaMin.get(index);
		if (d != 0.0)
			m_DMark.set(index, m_SmaMax.get(index) / d );	
		else
			m_DMark.set(index, 0.0);
	}
	//======================

	//======================
	// The range is always fixed to 0..1
	@Override
	public void CheckRange(ChartRange range)
	{
		super.CheckRange(range);
		// Replaces whatever the base class set, so the 0.3 and 0.7 levels keep fixed positions in
		// the pane.
		range.Minimum = 0.0;
		range.Maximum = 1.0;
	}
	//======================

}
