/*
 * Computes the Ultimate Oscillator per bar from high, low and close. Each bar's buying pressure
 * and true range go into working lists, which are then smoothed over three periods. The three
 * pressure-to-range ratios are combined into one line on a 0 to 100 scale. The constructor creates
 * the line, eight working lists and levels at 30, 50 and 70. getPositionBar reports the line's
 * value at the base class's current index.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UltimateOscillator extends Indicator {

	/**
	 * The "0" pattern shows values as whole numbers.
	 */
	private DecimalFormat m_Format = new DecimalFormat("0");
	private int m_PeriodA;
	private int m_PeriodB;
	private int m_PeriodC;
	private ChartList m_BP;
	private ChartList m_BPSumA;
	private ChartList m_BPSumB;
	private ChartList m_BPSumC;
	private ChartList m_TR;
	private ChartList m_TRSumA;
	private ChartList m_TRSumB;
	private ChartList m_TRSumC;
	private ChartLine m_Line;
	private ArrayList<IndicatorValue> m_List;

	public UltimateOscillator(UltimateOscillatorSettings set) {

		this.m_PeriodA = set.getPeriodA();
		this.m_PeriodB = set.getPeriodB();
		this.m_PeriodC = set.getPeriodC();
		this.m_Line = CreateLine();
		this.m_Line.setColor(set.getColor());

		this.m_BP = CreateList();
		this.m_BPSumA = CreateList();
		this.m_BPSumB = CreateList();
		this.m_BPSumC = CreateList();
		this.m_TR = CreateList();
		this.m_TRSumA = CreateList();
		this.m_TRSumB = CreateList();
		this.m_TRSumC = CreateList();
		getLevels().add(new ChartLevel(30));
		getLevels().add(new ChartLevel(50));
		getLevels().add(new ChartLevel(70));

		super.setEmbedded(false);
	}
	
	@Override
	public ArrayList<IndicatorValue> getPositionBar(){
	
		// A fresh list is made on every call, so a list returned earlier is never changed later.
		this.m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		
		int index = super.getIndex();
		
		m_List.add(new IndicatorValue(this.m_Line.getColor(), this.m_Line.get(index)));
	
		return m_List;
	}

	@Override
	public String getCaption() {
		return String.format("UO(%d,%d,%d)", this.m_PeriodA, this.m_PeriodB,
				this.m_PeriodC);
	}

	@Override
	public DecimalFormat getFormat() {
		return m_Format;
	}

	@Override
	protected void OnCalculate(int index) {		
		// True low
		double min = Math.min(Low().get(index), Close().get(index - 1));

		// Buying pressure and true range
		m_BP.set(index, Close().get(index) - min);
		// True range is the largest of high minus low, high minus previous close, and previous
		// close minus low.
		m_TR.set(index, Math.max(
				Math.max(High().get(index) - Low().get(index),
						High().get(index) - Close().get(index - 1)), Close().get(index - 1)
						- Low().get(index)));

		// Averages over the three periods
		SMA(m_BP, m_BPSumA, index, this.m_PeriodA);
		SMA(m_BP, m_BPSumB, index, this.m_PeriodB);
		SMA(m_BP, m_BPSumC, index, this.m_PeriodC);
		SMA(m_TR, m_TRSumA, index, this.m_PeriodA);
		SMA(m_TR, m_TRSumB, index, this.m_PeriodB);
		SMA(m_TR, m_TRSumC, index, this.m_PeriodC);

		// A zero range gives 0 instead of dividing by zero. Each ratio pairs a BP list with a TR
		// list of the same period.
		double AvgA = (m_TRSumA.get(index) == 0) ? 0 : m_BPSumA.get(index)
				/ m_TRSumA.get(index);
		double AvgB = (m_TRSumB.get(index) == 0) ? 0 : m_BPSumB.get(index)
				/ m_TRSumB.get(index);
		double AvgC = (m_TRSumC.get(index) == 0) ? 0 : m_BPSumC.get(index)
				/ m_TRSumC.get(index);

		// Weighted 4:2:1 combination scaled to 0..100
		m_Line.set(index, 100 * (4 * AvgA + 2 * AvgB + AvgC) / 7);
	}

	@Override
	public void CheckRange(ChartRange range) {
		super.CheckRange(range);

		// These are set after the base call, so the axis is always 0 to 100 whatever the base
		// computed.
		range.Minimum = 0;
		range.Maximum = 100;
	}
}
