/*
 * Computes MACD values bar by bar and hands them to the chart. For each bar index, the calculation
 * step updates fast and slow EMA lists built from closing prices. It stores their difference on a
 * histogram line and derives a signal line as an SMA of that difference. Periods and colors are
 * copied from MACDSettings once, in the constructor, so changed settings only take effect in a new
 * instance.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartLineMode;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.util.ArrayList;

public class MACD extends Indicator {
	private ArrayList<IndicatorValue> m_List;
	private ChartList m_Fast;
	private ChartList m_Slow;
	private ChartLine m_Signal;
	private ChartLine m_Macd;
	private int m_FastPeriod;
	private int m_SlowPeriod;
	private int m_MacdPeriod;

	public MACD(MACDSettings settings) {
		m_Signal = CreateLine();
		m_Signal.setColor(settings.getSignal());
		m_Macd = CreateLine();
		m_Macd.setColor(settings.getColor());
		m_Macd.setMode(ChartLineMode.Histogram);
		m_FastPeriod = settings.getFastPeriod();
		m_SlowPeriod = settings.getSlowPeriod();
		m_MacdPeriod = settings.getMacdPeriod();
		m_Fast = CreateList();
		m_Slow = CreateList();
		super.setEmbedded(false);
	}

	@Override
	public String getCaption() {
		// With the default settings of 12, 26 and 9, the caption reads MACD(12,26,9).
		return String.format("MACD(%d,%d,%d)", m_FastPeriod, m_SlowPeriod,
				m_MacdPeriod);
	}

	@Override
	public ArrayList<IndicatorValue> getPositionBar() {
        // Values of the signal and MACD lines at the current index
        m_List = new ArrayList<IndicatorValue>();
        m_List.clear();
        int i = super.getIndex();
        // The signal value comes first in the returned list and the MACD value second, each paired
        // with its line's color.
        m_List.add(new IndicatorValue(
                m_Signal.getColor(), m_Signal.get(i)));
        m_List.add(new IndicatorValue(
                m_Macd.getColor(), m_Macd.get(i)));

        return m_List;
	}

	@Override
	protected void OnCalculate(int i) {
		EMA(Close(), m_Fast, i, m_FastPeriod);
		EMA(Close(), m_Slow, i, m_SlowPeriod);
		// The order of steps matters: both EMAs at index i must exist before their difference is
		// taken, and the difference must exist before the signal average reads it.
		m_Macd.set(i, m_Fast.get(i) - m_Slow.get(i));
		SMA(m_Macd, m_Signal, i, m_MacdPeriod);
	}

	@Override
	public void CheckRange(ChartRange range) {
		super.CheckRange(range);
		range.Minimum = 0;
		range.Maximum = 0;
	}
}
