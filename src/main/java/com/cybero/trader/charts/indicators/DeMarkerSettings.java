/*
 * Holds the DeMarker length and line colour, loading defaults of 14 and RED and saving them under
 * "Length" and "dmColor". It builds the DeMarker indicator and names DeMarkerActivity as its
 * editor.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class DeMarkerSettings extends IndicatorSettings {
	
	private int m_Length;
	private int m_Color;
	
	public DeMarkerSettings() {
		super("CybeRo.DeMarker", "DeMarker", false);
	}
	@Override protected void onLoad(ParamsReader reader) {
		m_Length = reader.getInt("Length", 14);
		m_Color = reader.getInt("dmColor", Color.RED);
	}
	@Override protected void onSave(ParamsWriter writer) {
		writer.setInt("Length", m_Length);
		writer.setInt("dmColor", m_Color);
	}
	@Override protected Indicator onCreate() {
		return new DeMarker(this);
	}
    @Override protected Class<?> onGetActivityClass() {
        return DeMarkerActivity.class;
    }
    
	/**
	 * Package-private accessors that DeMarkerActivity uses to copy edited values in before saving.
	 */
	int getColor() { return m_Color; }
	void setColor(int value) {m_Color = value;}
	int getLength() {return m_Length;}
	void setLength(int value) {m_Length = value;}

}
