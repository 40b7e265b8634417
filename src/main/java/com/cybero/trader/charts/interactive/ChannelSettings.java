/*
 * Holds a channel's three chart points, colour, line width and line pattern, defaulting to orange,
 * width 2, solid lines and new ChartPoints. onLoad and onSave map the fields to stored keys for
 * the load and save methods of ChartObjectSettings. Width is clamped to 1..3 on every set,
 * including values read back from storage.
 */
package com.cybero.trader.charts.interactive;

import com.cybero.trader.charts.ChartPoint;
import com.cybero.trader.charts.indicators.ParamsReader;
import com.cybero.trader.charts.indicators.ParamsWriter;

public class ChannelSettings extends ChartObjectSettings
{
    public int getLineWidth()
    {
        return m_LineWidth;
    }

    public void setLineWidth(int width)
    {
        // Out-of-range widths are clamped: 0 becomes 1 and 5 becomes 3.
        if (width < 1)
        {
            width = 1;
        }
        else if (width > 3)
        {
            width = 3;
        }
        if (m_LineWidth != width)
        {
            m_LineWidth = width;
        }
    }

    public LinePattern getLinePattern()
    {
        return m_LinePattern;
    }

    public void setLinePattern(LinePattern value)
    {
        if (m_LinePattern != value)
        {
            m_LinePattern = value;
        }
    }

    public ChartPoint getPointA()
    {
        return m_PointA;
    }

    /**
     * The given object is stored itself, not copied; Channel.saveObject passes its live points
     * here.
     */
    public void setPointA(ChartPoint point)
    {
        m_PointA = point;
    }

    public ChartPoint getPointB()
    {
        return m_PointB;
    }

    public void setPointB(ChartPoint point)
    {
        m_PointB = point;
    }

    public ChartPoint getPointC()
    {
        return m_PointC;
    }
    
    public void setPointC(ChartPoint point)
    {
        m_PointC = point;
    }
    
    public int getColor()
    {
        return m_Color;
    }

    public void setColor(int value)
    {
        m_Color = value;
    }

    protected void onLoad(ParamsReader reader)
    {
        // Each read falls back to the current value, so missing keys keep the defaults or earlier
        // values.
        m_PointA = reader.getChartPoint("PointA", m_PointA);
        m_PointB = reader.getChartPoint("PointB", m_PointB);
        m_PointC = reader.getChartPoint("PointC", m_PointC);
        int lineWidth = reader.getInt("LineWidth", getLineWidth());
        LinePattern pattern = reader.getEnum("LinePattern", LinePattern.class, getLinePattern());
        int color = reader.getColor("Color", getColor());
        // The values read go through the setters, so a stored width outside 1..3 is clamped here
        // as well.
        setLineWidth(lineWidth);
        setLinePattern(pattern);
        setColor(color);
    }

    protected void onSave(ParamsWriter writer)
    {
        // These key names must match the ones read in onLoad for a saved channel to load back.
        writer.setColor("Color", getColor());
        writer.setChartPoint("PointA", getPointA());
        writer.setChartPoint("PointB", getPointB());
        writer.setChartPoint("PointC", getPointC());
        writer.setInt("LineWidth", getLineWidth());
        writer.setEnum("LinePattern", getLinePattern());
    }

    private int m_Color = DefaultColor.ORANGE.getColor();
    private int m_LineWidth = 2;
    private LinePattern m_LinePattern = LinePattern.Solid;
    /**
     * Every settings instance gets its own ChartPoint objects.
     */
    private ChartPoint m_PointA = new ChartPoint();
    private ChartPoint m_PointB = new ChartPoint();
    private ChartPoint m_PointC = new ChartPoint();
}
