/*
 * Computes Bollinger Bands per bar: an SMA of closes over the period is the middle line, and the
 * top and bottom lines sit the deviation multiple of the standard deviation above and below it.
 * OnCalculate fills the SMA list, then the variance list, then the three lines, all shifted by the
 * displace setting. All three lines share one colour.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.text.DecimalFormat;

public class BollingerBands extends Indicator {
	private int m_Period;
	private double m_Deviation;
	private ChartList m_Temp;
	private ChartList m_Sma;
	private ChartLine m_LineTop;
	private ChartLine m_LineMiddle;
	private ChartLine m_LineBottom;
	private int m_Displace;
	private DecimalFormat m_Format = new DecimalFormat("0.#####");

	public BollingerBands(BollingerBandsSettings settings) {
		m_LineTop = CreateLine();
		m_LineMiddle = CreateLine();
		m_LineBottom = CreateLine();
		SetColor(settings.getColor());
		m_Period = settings.getPeriod();
		m_Deviation = settings.getDeviation();
		CreateList();
		m_Temp = CreateList();
		m_Sma = CreateList();
		SetDisplace(settings.getDisplace());
		super.setEmbedded(true);
	}

	public DecimalFormat getFormat() {
		return m_Format;
	}

	public String getCaption() {
		// Example: period 20 and deviation 2.0 show as "Bands(20,2)", and deviation 2.5 as
		// "Bands(20,2.5)".
		return String.format("Bands(%s,%s)", getFormat().format(m_Period),
				getFormat().format(m_Deviation));
	}

	private void SetDisplace(int value) {
		m_Displace = value;
		m_LineTop.setDisplace(m_Displace);
		m_LineBottom.setDisplace(m_Displace);
		m_LineMiddle.setDisplace(m_Displace);
	}

	private void SetColor(int color) {
		m_LineTop.setColor(color);
		m_LineMiddle.setColor(color);
		m_LineBottom.setColor(color);
	}

	@Override
	protected void OnCalculate(int index) {
		SMA(Close(), m_Sma, index, m_Period);
		// This is the squared distance of each bar's close from the current bar's SMA. Example: close
		// 1.30 and SMA 1.28 give 0.0004.
		double sum = 0;
		int count = 0;
		// Near the start fewer bars exist, so the average divides by the count actually summed; at
		// index 2 with period 20, count is 3.
		for (int i = index; i >= 0 && count < m_Period; i--, count++) {
			sum += Math.pow(Close().get(i) - m_Sma.get(index), 2);
		}
		m_Temp.set(index, count > 0 ? sum / count : 0);
		// Example: variance 0.0004 and deviation 2 give 2 × 0.02 = 0.04, so the top line is SMA +
		// 0.04.
		double stdDev = m_Deviation * Math.sqrt(m_Temp.get(index));
		// Only the drawn lines are shifted. With displace 2, bar 10's values land at 12, while
		// m_Sma and m_Temp stay unshifted.
		m_LineMiddle.set(m_Displace + index, m_Sma.get(index));
		m_LineTop.set(m_Displace + index, m_Sma.get(index) + stdDev);
		m_LineBottom.set(m_Displace + index, m_Sma.get(index) - stdDev);
	}
}
