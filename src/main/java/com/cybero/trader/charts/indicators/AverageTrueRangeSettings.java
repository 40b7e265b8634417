/*
 * Holds the ATR period and colour, and reads and writes them under the keys Period and Color. It
 * builds an AverageTrueRange from itself and names AverageTrueRangeActivity as its editor.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class AverageTrueRangeSettings extends IndicatorSettings {

    public AverageTrueRangeSettings() {
        super("CybeRo.TrueRange", "Average True Range", false);
    }

    @Override
    protected void onLoad(ParamsReader ret) {
        // Defaults when a key is absent are period 14 and red. The colour is stored as an ARGB int
        // rather than a spinner position.
        m_Period = ret.getInt("Period", 14);
        m_Color = ret.getInt("Color", Color.RED);
    }

    @Override
    protected void onSave(ParamsWriter ret) {
        ret.setInt("Period", m_Period);
        ret.setInt("Color", m_Color);
    }
    
    @Override
    protected Indicator onCreate() {
        return new AverageTrueRange(this);
    }
    
    /**
     * Package-private, and read both by AverageTrueRange's constructor and by the activity.
     */
    int getPeriod() {
        return m_Period;
    }
    
    void setPeriod(int value) {
        m_Period = value;
    }
    
    int getColor() {
    	return m_Color;
    }
    
    void setColor(int value) {
    	m_Color = value;
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private int m_Period;
    private int m_Color;

	@Override
	protected Class<?> onGetActivityClass() {
		return AverageTrueRangeActivity.class;
	}

}
