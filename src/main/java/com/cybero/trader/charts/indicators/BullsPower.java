/*
 * Computes Bulls Power for each bar as the bar's high minus an exponential moving average of
 * closes over the configured period. It is drawn as a histogram in a separate pane with a zero
 * level. Period and color are copied from the settings once, at construction.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartLineMode;
import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class BullsPower extends Indicator {

	//======================
	private ArrayList<IndicatorValue> m_List;
	private int m_Period;
	private ChartList m_Ema;
	private ChartLine m_Bulls;
	//======================
	
	//======================
	public BullsPower(BullsPowerSettings settings)
	{
		m_Period = settings.getPeriod();
		m_Ema = CreateList();
		m_Bulls = CreateLine();
		m_Bulls.setColor(settings.getColor());
		m_Bulls.setMode( ChartLineMode.Histogram );

		getLevels().add(new ChartLevel(0.0));

		super.setEmbedded(false);
	}
	
	public ArrayList<IndicatorValue> getPositionBar()
	{
		this.m_List = new ArrayList<IndicatorValue>();

		m_List.clear();
		int index = super.getIndex();

		m_List.add(new IndicatorValue(m_Bulls.getColor(), m_Bulls.get(index) ));
		return m_List;
	}

	public String getCaption()
	{
		return String.format("Bulls(%d)", m_Period);
	}

	protected void OnCalculate( int index )
	{
	    // Fills the EMA buffer for this bar first, because the next line reads it; e.g. high
	    // 1.2050 and EMA 1.2000 give a bar of 0.0050.
	    EMA(Close(), m_Ema, index, m_Period);
	    m_Bulls.set(index, High().get(index) - m_Ema.get(index));		
	}
	//======================

}
