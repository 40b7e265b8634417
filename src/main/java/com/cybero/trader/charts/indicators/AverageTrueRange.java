/*
 * Computes the Average True Range for each bar as a simple moving average of the true range, and
 * reports the value at the current index. OnCalculate fills m_Diff with each bar's true range and
 * then averages it into the drawn line over the configured period.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class AverageTrueRange extends Indicator {

    public AverageTrueRange(AverageTrueRangeSettings settings) {
        m_Period = settings.getPeriod();
        m_Line.setColor(settings.getColor());
        m_Diff = CreateList();
        super.setEmbedded(false);
    }
    
	private ArrayList<IndicatorValue> m_List;

	/**
	 * Builds a new one-entry list on each call, holding the line colour and the line's value at
	 * getIndex().
	 */
	public ArrayList<IndicatorValue> getPositionBar() {
		m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		
		int index = super.getIndex();
        m_List.add(new IndicatorValue(m_Line.getColor(), m_Line.get(index)));

		return m_List;
	}
	
    @Override
    public String getCaption() {
        return String.format("ATR(%d)", m_Period);
    }

    @Override
    protected void OnCalculate(int index) {
        // The true range is the larger of the previous close and this bar's high, minus the
        // smaller of the previous close and this bar's low. For example, previous close 10, high
        // 12 and low 9 give 12 - 9 = 3, and a previous close of 14 gives 14 - 9 = 5. It reads
        // index-1, so it needs an earlier bar.
        m_Diff.set(index, Math.max(Close().get(index-1), High().get(index))-Math.min(Close().get(index-1), Low().get(index)));
        // Averages m_Diff over m_Period bars into m_Line at this index.
        SMA(m_Diff, m_Line, index, m_Period);
    }

    private int m_Period;
    private ChartList m_Diff;
    private ChartLine m_Line = CreateLine();
}
