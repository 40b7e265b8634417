/*
 * Settings for the volume indicator: holds one colour, red unless a stored value replaces it,
 * reads and writes it under the key "Color", returns no activity class, and builds a Volume
 * indicator from itself.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class VolumeSettings extends IndicatorSettings
{
    int getColor()
    {
        return m_Color;
    }
    void setColor(int v)
    {
        m_Color = v;
    }

    public VolumeSettings()
    {
        super("CybeRo.Volume", "Volume", false);
    }

    @Override
    protected void onLoad(ParamsReader r)
    {
        // The current colour is the fallback, so red stays when nothing is stored under "Color".
        m_Color = r.getInt("Color", m_Color);
    }

    @Override
    protected void onSave(ParamsWriter r)
    {
        r.setInt("Color", m_Color);
    }

    @Override
    protected Class<?> onGetActivityClass()
    {
        return null;
    }

    @Override
    protected Indicator onCreate()
    {
        return new Volume(this);
    }

    private int m_Color = Color.RED;
}
