/*
 * Computes a relative vigor line and its signal line in a separate pane. For each bar it weights
 * close minus open and high minus low over the current and three previous bars by 1, 2, 2, 1 and
 * divides by 6. It averages both series over the period with SMA and divides the first by the
 * second. The signal line applies the same 1, 2, 2, 1 weighting to the result.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class RelativeVigorIndex  extends Indicator {

	private ChartList m_Value1 = CreateList();
	private ChartList m_Value2 = CreateList();
	private ChartList m_Num = CreateList();
	private ChartList m_DeNum = CreateList();
	
	private int m_Period;
	
	private ChartLine m_Rvi;
	private ChartLine m_Signal;

	public RelativeVigorIndex(RelativeVigorIndexSettings set) {
		super();
		
		m_Period = set.getPeriod();
		
	    m_Rvi = CreateLine();
	    m_Rvi.setColor(set.getRVIColor());

	    m_Signal = CreateLine();
	    m_Signal.setColor(set.getRVISColor());
		
	    super.setEmbedded(false);
	}

	@Override
	public String getCaption() {
		return String.format("RVI(%d)", m_Period);
	}

	@Override
	public ArrayList<IndicatorValue> getPositionBar() {
		m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		int Index = super.getIndex();
		m_List.add(new IndicatorValue(m_Rvi.getColor(), m_Rvi.get(Index)));
		m_List.add(new IndicatorValue(m_Signal.getColor(), m_Signal.get(Index)));		
		return m_List;
	}
	private ArrayList<IndicatorValue> m_List;


	
	@Override
	protected void OnCalculate(int index) {
		
		// Example: close-open values of 1, 2, 3, 4 for bars index down to index-3 give (1 + 2*2 +
		// 3*2 + 4)/6 = 2.5.
		m_Value1.set(index,(Close().get(index) - Open().get(index) + (Close().get(index-1) - Open().get(index-1))*2.0 + (Close().get(index-2) - Open().get(index-2))*2.0 + (Close().get(index-3) - Open().get(index-3)))/6.0 );
		m_Value2.set(index,(High().get(index) - Low().get(index) + (High().get(index-1) - Low().get(index-1))*2.0 + (High().get(index-2) - Low().get(index-2))*2.0 + (High().get(index-3) - Low().get(index-3)))/6.0 );
		
		SMA(m_Value1, m_Num, index, m_Period);
		SMA(m_Value2, m_DeNum, index, m_Period);
		
		// A zero average range leaves the raw numerator as the value rather than dividing by zero.
		if ( m_DeNum.get(index)!=0 ) m_Rvi.set(index, m_Num.get(index)/m_DeNum.get(index)); else m_Rvi.set(index, m_Num.get(index)); 
		
		// Reads the RVI values of the three previous bars, so those bars must be calculated first.
		m_Signal.set(index, (m_Rvi.get(index)+m_Rvi.get(index-1)*2.0+m_Rvi.get(index-2)*2.0+m_Rvi.get(index-3))/6.0 );

	}
	


}
