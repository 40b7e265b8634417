/*
 * Computes Bears Power per bar as the bar's low minus an EMA of closes over the configured period,
 * drawn as a histogram around a zero level. OnCalculate fills the EMA list first, and the line
 * then reads it at the same index.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartLineMode;
import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class BearsPower extends Indicator {
	private ChartLine m_Bears;
	private int m_Period;
	private ChartList m_Ema;
	private ArrayList<IndicatorValue> m_List;

	public BearsPower(BearsPowerSettings settings) {
		m_Period = settings.getPeriod();
		m_Ema = CreateList();
		m_Bears = CreateLine();
		m_Bears.setColor(settings.getColor());
		m_Bears.setMode(ChartLineMode.Histogram);
		getLevels().add(new ChartLevel(0.0));
		super.setEmbedded(false);
	}

	public ArrayList<IndicatorValue> getPositionBar() {
		// Each call builds a fresh one-item list holding the line colour and its value at the base
		// class's current index.
		m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		int index = super.getIndex();
		m_List.add(new IndicatorValue(m_Bears.getColor(), m_Bears.get(index)));
		return m_List;
	}

	public String getCaption() {
		return String.format("Bears(%d)", m_Period);
	}

	@Override
	protected void OnCalculate(int index) {
		EMA(Close(), m_Ema, index, m_Period);
		// Example: low 1.2000 and EMA 1.2050 give -0.0050, a bar below the zero level.
		m_Bears.set(index, Low().get(index) - m_Ema.get(index));
	}
}
