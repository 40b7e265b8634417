/*
 * Holds envelope period, deviation, displacement and band colours for one symbol, loaded with
 * defaults and saved under fixed keys. It builds the Envelopes indicator and names
 * EnvelopesActivity as its editor.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class EnvelopesSettings extends IndicatorSettings {
	
	private int m_Period;
	/**
	 * A percentage that Envelopes divides by 100, so 0.05 places the bands 0.05 percent from the
	 * average.
	 */
	private float m_Deviation;
	private int m_LColor;
	private int m_UColor;
	private int m_Displace;

	public EnvelopesSettings() {
		super("CybeRo.Envelopes", "Envelopes", true);
	}	
	@Override protected void onLoad(ParamsReader reader) {
		// Defaults are period 14, deviation 0.05, no displacement, a BLUE upper band and a RED
		// lower band. These colours match spinner positions 2 and 0 in the activity.
		m_Period = reader.getInt("Period", 14);
		m_Deviation = reader.getFloat("Deviation", 0.05f);
		m_Displace = reader.getInt("Displace", 0);
		m_UColor = reader.getInt("UColor", Color.BLUE);
		m_LColor = reader.getInt("LColor", Color.RED);
	}	
	@Override protected void onSave(ParamsWriter writer) {
		writer.setInt("Period", m_Period);
	    writer.setFloat("Deviation", m_Deviation);
	    writer.setInt("Displace", m_Displace);
	    writer.setInt("UColor", m_UColor);
	    writer.setInt("LColor", m_LColor);
    }		
	@Override protected Indicator onCreate() {
	    return new Envelopes(this);
    }		
	@Override protected Class<?> onGetActivityClass() {
	    return EnvelopesActivity.class;
    }
	
	int getPeriod() { return m_Period; }
	void setPeriod(int value) {m_Period = value;}
	float getDeviation() {return m_Deviation;}
	void setDeviation(float value) { m_Deviation = value;}
	int getDisplace() { return m_Displace; }
	void setDisplace(int value) { m_Displace = value; }
	int getUColor() {return m_UColor;}
	void setUColor(int value) {m_UColor = value;}
	int getLColor() {return m_LColor;}
	void setLColor(int value) {m_LColor = value;}
}
