/*
 * Momentum indicator drawn in its own pane. Each bar's value is that bar's close as a percentage
 * of the close m_Window bars earlier.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;

import java.util.ArrayList;

public class Momentum extends Indicator{

	private int m_Window;
	private ChartLine m_Line = this.CreateLine();

	private ArrayList<IndicatorValue> m_List;
	
	public Momentum(MomentumSettings settings) {
		m_Window = settings.getWindow();
		m_Line.setColor(settings.getColor());

		super.setEmbedded(false);
	}
	

	@Override
	public ArrayList<IndicatorValue> getPositionBar() {
		m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		
		int index = super.getIndex();

		m_List.add(new IndicatorValue(m_Line.getColor(), m_Line.get(index)));

		return m_List;
	}
	
	@Override
	public String getCaption() {
		return String.format("Mom(%d)", m_Window);
	}

	@Override
	protected void OnCalculate(int index) {
		// Example: with a window of 12, a close of 110 now and 100 twelve bars back gives 110. The
		// first m_Window bars have no earlier close, so they get NaN.
		if(index>=m_Window)
		{
			m_Line.set(index, 100*Close().get(index)/Close().get(index-m_Window));
		}
		else
		{
			m_Line.set(index, Double.NaN);
		}
	}

}
