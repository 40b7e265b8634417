/*
 * Money flow index drawn in its own pane, with levels at 20 and 80 and a fixed range of 0 to 100.
 * Each bar's volume times its typical price goes to either a positive or a negative flow list.
 * Both lists pass through SMA over m_Period, and the line is 100 - 100 / (1 + positive average /
 * negative average).
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.util.ArrayList;

public class MoneyFlowIndex extends Indicator {

	private int m_Period;

	private ChartList m_Positive = this.CreateList();
	private ChartList m_PSma = this.CreateList();
	private ChartList m_Negative = this.CreateList();
	private ChartList m_NSma = this.CreateList();
	private ChartLine m_MFI = this.CreateLine();

	private ArrayList<IndicatorValue> m_List;
	
	public MoneyFlowIndex(MoneyFlowIndexSettings settings)
	{
		m_MFI.setColor(settings.getColor());
		m_Period = settings.getPeriod();

		getLevels().add(new ChartLevel(20.0));
		getLevels().add(new ChartLevel(80.0));

		super.setEmbedded(false);
	}
	

	@Override
	public ArrayList<IndicatorValue> getPositionBar() {
		m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		
		int index = super.getIndex();

		m_List.add(new IndicatorValue(m_MFI.getColor(), m_MFI.get(index)));

		return m_List;
	}
	
	@Override
	public String getCaption() {
		return String.format("MFI(%d)", m_Period);
	}

	@Override
	protected void OnCalculate(int index) {		
		double typical1 = (High().get(index) + Low().get(index) + Close().get(index)) / 3;
		double typical2 = (High().get(index - 1) + Low().get(index - 1) + Close().get(index - 1)) / 3;

		// A typical price equal to the previous bar's counts as negative flow.
		if (typical1 > typical2)
		{
			m_Positive.set(index, Volume().get(index) * typical1);
			m_Negative.set(index, 0.0);
		}
		else
		{
			m_Positive.set(index, 0.0);
			m_Negative.set(index, Volume().get(index) * typical1);
		}

		SMA(m_Positive, m_PSma, index, m_Period);
		SMA(m_Negative, m_NSma, index, m_Period);

		// Example: averages of 300 and 100 give mr 3 and an MFI of 75. A zero negative average
		// with positive flow makes mr infinite in double arithmetic, so the MFI is 100.
		double mr = m_PSma.get(index) / m_NSma.get(index);

		m_MFI.set(index, 100 - 100 / (1 + mr));
	}

	@Override
	public void CheckRange(ChartRange range)
	{
		// Whatever the base range check sets, the bounds are then fixed to 0 and 100.
		super.CheckRange(range);

		range.Minimum = 0.0;
		range.Maximum = 100.0;
	}
}
