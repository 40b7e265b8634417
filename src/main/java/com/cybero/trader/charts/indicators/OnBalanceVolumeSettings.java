/*
 * Stores the on-balance-volume line colour under "Color", defaulting to red, builds an
 * OnBalanceVolume indicator from it, and names OnBalanceVolumeActivity as the screen that edits
 * it.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class OnBalanceVolumeSettings extends IndicatorSettings 
{
    private int m_Color;
	
	public OnBalanceVolumeSettings()
	{
		super("CybeRo.OBV", "On Balance Volume", false);
	}
    
    @Override protected void onLoad(ParamsReader reader)
	{
		m_Color = reader.getInt("Color", Color.RED);
	}
	
	@Override protected void onSave(ParamsWriter writer)
	{
		writer.setInt("Color", m_Color);
	}
	
	@Override protected Indicator onCreate()
	{
		return new OnBalanceVolume(this);
	}
  
	/**
	 * Package-private, used by OnBalanceVolume and OnBalanceVolumeActivity in this package.
	 */
	int getColor() 
    {
		return m_Color;
	}
	
	void setColor(int v) 
    {
		m_Color = v;
	}
	
	@Override protected Class<?> onGetActivityClass()
	{
		return OnBalanceVolumeActivity.class;
	}
}
