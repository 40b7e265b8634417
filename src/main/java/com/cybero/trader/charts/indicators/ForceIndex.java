/*
 * Computes the force index in a separate panel. Each bar's volume times its close change is stored
 * as a raw value, then smoothed by a simple moving average into the drawn line, with a level
 * marked at zero.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class ForceIndex extends Indicator{
	
	//Raw
	private ChartList m_Raw;
	
	//Force Index
	private ChartLine m_Force = CreateLine();	
	private int m_Period;
	
	private ArrayList<IndicatorValue> m_List;

	public ForceIndex(ForceIndexSettings settings) {
		
		m_Force.setColor(settings.getColor());
		m_Raw = CreateList();
		m_Period = settings.getPeriod();
		
		getLevels().add(new ChartLevel(0.00));
		
		super.setEmbedded(false);
	}
	@Override public String getCaption() { return String.format("Force(%d)", m_Period); }
	@Override public ArrayList<IndicatorValue> getPositionBar() {
		m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		
		int index = super.getIndex();			
		// Reports one value, the force line at the current index, paired with its colour.
		m_List.add(new IndicatorValue(m_Force.getColor(), m_Force.get(index)));
	
		return m_List;
	}
	@Override protected void OnCalculate(int index) {
		// For example, volume 1000 and a close moving from 1.2000 to 1.2010 give a raw value of
		// 1.0.
		m_Raw.set(index, Volume().get(index) * (Close().get(index) - Close().get(index - 1)));
		SMA(m_Raw, m_Force, index, m_Period);
	}
}
