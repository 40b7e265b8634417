/*
 * Holds the close-price line color under the key "Color". It builds the ClosePrice indicator from
 * that color and names ClosePriceActivity as its editing screen.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class ClosePriceSettings extends IndicatorSettings {

	private int m_Color;
	
	public ClosePriceSettings()
	{
		super("CybeRo.Close", "Close price", true);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		// Red is used when the key is absent; before load runs the field holds 0.
		m_Color = reader.getInt("Color", Color.RED);
	}

	@Override
	protected void onSave(ParamsWriter writer) {
		writer.setInt("Color", m_Color);
	}

	public int getColor() {
		return m_Color;
	}
	
	public void setColor( int value ) {
		m_Color = value;
	}
	
	@Override
	protected Class<?> onGetActivityClass() {
	    return ClosePriceActivity.class;
	}
		
	@Override
	protected Indicator onCreate() {
		return new ClosePrice(this);
	}
}
