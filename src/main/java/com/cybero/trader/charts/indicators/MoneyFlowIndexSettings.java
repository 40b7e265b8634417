/*
 * Holds the Money Flow Index period and colour, reads and writes them as "Period" and "Color",
 * builds a MoneyFlowIndex from them and names MoneyFlowIndexActivity as the screen that edits
 * them.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

/**
 * Persisted settings for the Money Flow Index, saved under the id "CybeRo.MFI".
 */
public class MoneyFlowIndexSettings extends IndicatorSettings {

    private int m_Color;
    private int m_Period;
	
	public MoneyFlowIndexSettings() {
        super("CybeRo.MFI", "Money Flow Index", false);
    }

	@Override
    protected void onLoad(ParamsReader reader) {
        // Missing values fall back to a period of 14 and red.
        m_Period = reader.getInt("Period", 14);
        m_Color = reader.getInt("Color", Color.RED);      
    }
	
	@Override
    protected void onSave(ParamsWriter writer) {
        writer.setInt("Period", m_Period);
        writer.setInt("Color", m_Color);
    }
	
	 @Override
	    protected Indicator onCreate() {
	        return new MoneyFlowIndex(this);
	    }
	
	int getColor() {
        return m_Color;
    }

    void setColor(int v) {
        m_Color = v;
    }	
	
	int getPeriod() {
        return m_Period;
    }

    void setPeriod(int v) {
        m_Period = v;
    }

	@Override
	protected Class<?> onGetActivityClass() {
		// That activity's onPause writes the edited period and colour back through save.
		return MoneyFlowIndexActivity.class;
	}
}
