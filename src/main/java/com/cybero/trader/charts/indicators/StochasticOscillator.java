/*
 * Computes a stochastic oscillator for each bar. Raw %K places the close within the lowest low and
 * highest high of the last m_KAdjust bars, on a scale of 0 to 100. m_KLine is derived from that
 * raw series over m_Smoothing bars, and m_DLine from m_KLine over m_DAdjust bars. The constructor
 * copies the settings, so later edits to the settings object do not reach an existing instance.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.text.DecimalFormat;
import java.util.ArrayList;

///
///A momentum indicator that shows the location of the close relative to the high-low range over a set number of periods.
///
public class StochasticOscillator extends Indicator {
    private DecimalFormat m_Format = new DecimalFormat("0");
    private ArrayList<IndicatorValue> m_List;

    ChartList m_KFast;
    int m_KAdjust;
    int m_DAdjust;
    int m_Smoothing;

    ChartLine m_KLine;
    ChartLine m_DLine;

    public StochasticOscillator(StochasticOscillatorSettings set) {
        m_KAdjust = set.getKAdjust();
        m_DAdjust = set.getDAdjust();
        m_Smoothing = set.getSmoothing();
        m_KFast = CreateList();
        m_KLine = CreateLine();
        m_KLine.setColor(set.getKColor());
        m_DLine = CreateLine();
        m_DLine.setColor(set.getDColor());

        getLevels().add(new ChartLevel(20));
        getLevels().add(new ChartLevel(80));
        super.setEmbedded(false);
    }

    @Override
    public ArrayList<IndicatorValue> getPositionBar() {
        m_List = new ArrayList<IndicatorValue>();
        m_List.clear();
        int index = super.getIndex();
        m_List.add(new IndicatorValue(m_KLine.getColor(), m_KLine.get(index)));
        m_List.add(new IndicatorValue(m_DLine.getColor(), m_DLine.get(index)));
        return m_List;
    }

    @Override
    public String getCaption() {
        // With the default settings this reads "Stoch(5,3,3)", in the order K period, smoothing, D
        // period.
        return String.format("Stoch(%d,%d,%d)", m_KAdjust, m_Smoothing, m_DAdjust);
    }

    @Override
    public DecimalFormat getFormat() {
        return m_Format;
    }

    private double FastK(int index, int length) {
        double Value1 = Lowest(Low(), index, length);
        double Value2 = Highest(High(), index, length) - Value1;
        double Value3 = Close().get(index);
        // Example: a low of 10, a high of 20 and a close of 15 give (15 - 10) / 10 * 100 = 50. A
        // flat range returns 0 instead of dividing by zero.
        return Value2 > 0 ? (Value3 - Value1) / Value2 * 100 : 0;
    }

    @Override
    protected void OnCalculate(int index) {
        m_KFast.set(index, FastK(index, m_KAdjust));
        // m_KLine must be filled at this index before the next line reads it to build m_DLine.
        SMA(m_KFast, m_KLine, index, m_Smoothing);
        SMA(m_KLine, m_DLine, index, m_DAdjust);
    }

    @Override
    public void CheckRange(ChartRange range) {
        super.CheckRange(range);
        // The scale is pinned to 0..100 after the base range is computed, so the 20 and 80 levels
        // always stay in view.
        range.Minimum = 0;
        range.Maximum = 100;
    }
}
