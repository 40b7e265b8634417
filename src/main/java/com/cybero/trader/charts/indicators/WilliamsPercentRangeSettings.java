/*
 * Holds the Williams %R length and colour, read and written under "Length" and "Color" with
 * defaults of 14 and red. It names WilliamsPercentRangeActivity as its activity class and builds
 * the indicator from itself.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class WilliamsPercentRangeSettings extends IndicatorSettings
{
    int getLength() {return m_Length;}
    void setLength(int v) {m_Length = v;}
    int getColor() {return m_Color;}
    void setColor(int v) {m_Color = v;}

    public WilliamsPercentRangeSettings()
    {
        super("CybeRo.PercentRange", "Williams Percent Range", false);
    }

    @Override
    protected void onLoad(ParamsReader r)
    {
        // These defaults apply only to keys missing from storage, since the fields are otherwise
        // left at 0.
        m_Length = r.getInt("Length", 14);
        m_Color = r.getInt("Color", Color.RED);
    }

    @Override
    protected void onSave(ParamsWriter r)
    {
        r.setInt("Length", m_Length);
        r.setInt("Color", m_Color);
    }

    @Override
    protected Class<?> onGetActivityClass()
    {
        return WilliamsPercentRangeActivity.class;
    }

    @Override
    protected Indicator onCreate()
    {
        return new WilliamsPercentRange(this);
    }

    private int m_Length;
    private int m_Color;
}
