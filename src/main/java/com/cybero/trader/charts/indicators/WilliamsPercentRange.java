/*
 * Computes a Williams %R style oscillator as one line, placing each bar's close inside the highest
 * high and lowest low over m_Length bars and scaling to 0..100. The constructor copies colour and
 * length from the settings and adds reference levels at 20 and 80. CheckRange pins the vertical
 * scale to 0..100, and getPositionBar reports the line value at the current index.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartRange;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WilliamsPercentRange extends Indicator
{

    public WilliamsPercentRange(WilliamsPercentRangeSettings set)
    {
        m_Line.setColor(set.getColor());
        m_Length = set.getLength();
        getLevels().add(new ChartLevel(20));
        getLevels().add(new ChartLevel(80));
        super.setEmbedded(false);
    }

    public ArrayList<IndicatorValue> getPositionBar()
    {
        m_List = new ArrayList<IndicatorValue>();
        m_List.clear();
        int index = super.getIndex();
        // Returns a new one-element list on every call, holding the line colour and its value at
        // the base class's current index.
        m_List.add(new IndicatorValue(m_Line.getColor(),m_Line.get(index)));
        return m_List;
    }

    public String getCaption()
    {
        // The doubled percent sign prints a literal "%", so a length of 14 gives "%R(14)".
        return String.format("%%R(%d)", m_Length);
    }

    public DecimalFormat getFormat()
    {
        return m_Format;
    }

    @Override
    protected void OnCalculate(int index)
    {
        double max = Highest(High(), index, m_Length);
        double min = Lowest(Low(), index, m_Length);
        // Equal to 100 * (close - min) / (max - min): max 110, min 100, close 105 gives 50. A flat
        // window would divide by zero, so it is set to 0 instead.
        if(max != min)
            m_Line.set(index, 100 * (1 - (max - Close().get(index)) / (max - min)));
        else m_Line.set(index, 0);

    }

    public void CheckRange(ChartRange range)
    {
        super.CheckRange(range);
        // Replaces whatever bounds the base call chose, so the scale stays 0..100 regardless of
        // the data.
        range.Minimum = 0;
        range.Maximum = 100;
    }

    private int m_Length;
    private ChartLine m_Line = CreateLine();
    private DecimalFormat m_Format = new DecimalFormat("0");
    private ArrayList<IndicatorValue> m_List;
}
