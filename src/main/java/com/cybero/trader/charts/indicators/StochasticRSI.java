/*
 * Computes a Stochastic RSI for each bar. CalcRSI keeps Wilder-style smoothed averages of gains
 * and losses to produce an RSI from 0 to 100. OnCalculate then places the current RSI within its
 * lowest and highest values over the last m_Period bars. The result is drawn as a single line with
 * guide levels at 0.2, 0.5 and 0.8.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.util.ArrayList;

//Stochastic Relative Strength Index
///
///A varation of the StochasticOscillator calculation aplied to Relative Strength Index function values instead of Price data.
///Returns a value between 0 and 1.
///
public class StochasticRSI extends Indicator {
    private ArrayList<IndicatorValue> m_List;

    private ChartList m_RSI = CreateList();

    private ChartList m_UAvg;
    private ChartList m_DAvg;

    private ChartLine m_Line;

    private int m_Period;

    public StochasticRSI(StochasticRSISettings set) {
        m_Period = set.getPeriod();

        m_UAvg = CreateList();
        m_DAvg = CreateList();
        m_Line = CreateLine();
        m_Line.setColor(set.getColor());

        getLevels().add(new ChartLevel(0.2));
        getLevels().add(new ChartLevel(0.5));
        getLevels().add(new ChartLevel(0.8));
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
        return String.format("StochRSI(%d)", m_Period);
    }

    /**
     * Bars before m_Period lack a full window and get NaN. At index m_Period the averages are
     * seeded as plain means of the gains and losses across closes 0 to m_Period. Each later bar
     * reads the previous bar's averages, so bars must be calculated in increasing order from
     * m_Period on.
     */
    private void CalcRSI(int index) {
        if (index < m_Period)
            m_RSI.set(index, Double.NaN);
        else {
            if (index == m_Period) {
                double usum = 0;
                double dsum = 0;
                for (int i = 1; i <= m_Period; ++i) {
                    double diff = Close().get(i) - Close().get(i - 1);
                    if (diff >= 0)
                        usum += diff;
                    else
                        dsum -= diff;

                }
                m_UAvg.set(index, usum / m_Period);
                m_DAvg.set(index, dsum / m_Period);
            } else {
                double diff = Close().get(index) - Close().get(index - 1);
                if (diff >= 0) {
                    // Example with period 14: a previous up average of 1.0, a down average of 0.5
                    // and a rise of 0.5 give an up average of (13 + 0.5) / 14 ≈ 0.964 and a down
                    // average of 6.5 / 14 ≈ 0.464. The RSI is then 100 × 0.964 / 1.429 ≈ 67.5.
                    m_UAvg.set(index, (m_UAvg.get(index - 1) * (m_Period - 1) + diff) / m_Period);
                    m_DAvg.set(index, m_DAvg.get(index - 1) * (m_Period - 1) / m_Period);
                } else {
                    m_UAvg.set(index, m_UAvg.get(index - 1) * (m_Period - 1) / m_Period);
                    m_DAvg.set(index, (m_DAvg.get(index - 1) * (m_Period - 1) - diff) / m_Period);
                }

            }

            // When both averages are zero the closes did not move, and the RSI is left as NaN
            // instead of dividing by zero.
            if (m_UAvg.get(index) + m_DAvg.get(index) != 0) {
                m_RSI.set(index, 100 * m_UAvg.get(index) / (m_UAvg.get(index) + m_DAvg.get(index)));
            } else
                m_RSI.set(index, Double.NaN);

        }

    }

    @Override
    protected void OnCalculate(int index) {
        CalcRSI(index);

        double Value1 = Lowest(m_RSI, index, m_Period);
        double Value2 = Highest(m_RSI, index, m_Period) - Value1;
        double Value3 = m_RSI.get(index);
        // A flat RSI window gives 0. Otherwise the current RSI lies inside its own window, so the
        // result falls between 0 and 1.
        m_Line.set(index, (Value2 <= 0 ? 0 : (Value3 - Value1) / Value2));
    }

    @Override
    public void CheckRange(ChartRange range) {
        super.CheckRange(range);
        range.Minimum = 0;
        range.Maximum = 1;
    }
}
