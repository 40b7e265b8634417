/*
 * Computes the Commodity Channel Index in a separate pane with levels at 100, 0 and -100. For each
 * bar it stores the typical price and its simple moving average over the period. It then divides
 * the price's distance from that average by 0.015 times the mean absolute gap between the average
 * and the last period typical prices.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class CommodityChannelIndex extends Indicator {

	//======================
	private ArrayList<IndicatorValue> m_List;
	private int m_Period;
	private ChartList m_TP;
	private ChartList m_SmaTP;
	private ChartLine m_CCI;
	//======================
	
	//======================
	public CommodityChannelIndex(CommodityChannelIndexSettings settings)
	{		
		m_Period = settings.getPeriod();
		m_TP = CreateList();
		m_SmaTP = CreateList();
		m_CCI = CreateLine();
		m_CCI.setColor(settings.getColor());
		
		getLevels().add(new ChartLevel(100.0));
		getLevels().add(new ChartLevel(0.0));
		getLevels().add(new ChartLevel(-100.0));

		super.setEmbedded(false);
	}
	//======================
	
	public String getCaption()
	{
		return String.format("CCI(%d)", m_Period);
	}

	public ArrayList<IndicatorValue> getPositionBar()
	{
		this.m_List = new ArrayList<IndicatorValue>();

		m_List.clear();
		int index = super.getIndex();

		m_List.add(new IndicatorValue(m_CCI.getColor(), m_CCI.get(index) ));
		return m_List;
	}	


	
	
	//======================
	protected void OnCalculate(int index)
	{
		// Typical price
		m_TP.set(index, (High().get(index) + Low().get(index) + Close().get(index))/3.0 );
			
		SMA(m_TP, m_SmaTP, index, m_Period);
		double mdev = 0.0;

		// E.g. period 3 with typical prices 10, 11, 12 gives average 11, summed gap 2, mean 0.667
		// and CCI (12-11)/(0.015*0.667) = 100.
		for( int i = 0; i < m_Period; i++ )
			mdev += Math.abs(m_SmaTP.get(index) - m_TP.get(index - i));
		
		// A zero gap means every recent typical price equals the average, so the value is set to 0
		// rather than dividing by zero.
		if( mdev != 0.0 )
		{
			mdev /= m_Period;
			m_CCI.set(index, (m_TP.get(index) - m_SmaTP.get(index))/(0.015 * mdev));
		}
		else
		{
			m_CCI.set(index, 0.0);
		}
	}
	//======================

}
