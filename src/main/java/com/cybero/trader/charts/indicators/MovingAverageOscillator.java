/*
 * Plots the moving average oscillator as a histogram. For each bar, the fast EMA minus the slow
 * EMA of the close gives the MACD; an SMA of that MACD gives the signal, and the bar's value is
 * MACD minus signal. A level at zero is drawn, and the indicator is not embedded.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartLineMode;
import com.cybero.trader.charts.ChartList;

public class MovingAverageOscillator extends Indicator {
	private int m_FastPeriod;
	private int m_SlowPeriod;
	private int m_MacdPeriod;
	private ChartList m_Macd;
	private ChartList m_Fast;
	private ChartList m_Slow;
	private ChartList m_Signal;
	private ChartLine m_Line;
	
	public MovingAverageOscillator(MovingAverageOscillatorSettings settings)
	{
		m_FastPeriod = settings.getFastPeriod();
		m_SlowPeriod = settings.getSlowPeriod();
		m_MacdPeriod = settings.getMacdPeriod();
        m_Macd = CreateList();
		m_Fast = CreateList();
		m_Slow = CreateList();
		m_Signal = CreateList();
		m_Line = CreateLine();	
		m_Line.setColor(settings.getColor());
		m_Line.setMode(ChartLineMode.Histogram);
		getLevels().add(new ChartLevel(0.0));
        super.setEmbedded(false);
	}

	@Override
    public String getCaption() {
        // With default settings this gives "OsMA(12,26,9)".
        return String.format("OsMA(%d,%d,%d)", m_FastPeriod, m_SlowPeriod, m_MacdPeriod);
    }
	
	@Override
	protected void OnCalculate(int index) {
		EMA(Close(), m_Fast, index, m_FastPeriod);
		EMA(Close(), m_Slow, index, m_SlowPeriod);
		// The MACD at this index must be stored before SMA runs, because the signal averages
		// m_Macd up to this index.
		m_Macd.set(index, m_Fast.get(index) - m_Slow.get(index));
		SMA(m_Macd, m_Signal, index, m_MacdPeriod);
		m_Line.set(index, m_Macd.get(index) - m_Signal.get(index));
    }
}
