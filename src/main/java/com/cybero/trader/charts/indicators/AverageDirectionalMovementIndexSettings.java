/*
 * Holds the length and the three colours of the directional-movement indicator. The overridden
 * hooks read and write these values under fixed keys, build an AverageDirectionalMovementIndex
 * from this object and name AverageDirectionalMovementIndexActivity as its editor.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class AverageDirectionalMovementIndexSettings extends IndicatorSettings {
	
    public AverageDirectionalMovementIndexSettings() {
        super("CybeRo.ADX", "Average Directional Movement Index", false);
    }

    @Override
    protected void onLoad(ParamsReader ret) {
        // Defaults apply when a key is absent: length 14, plus line green, minus line yellow, main
        // line red. The colours are packed ARGB ints, unlike the spinner positions the activity
        // stores under its own keys.
        m_Length = ret.getInt("Length", 14);
        m_PColor = ret.getInt("PColor", Color.GREEN);
        m_MColor = ret.getInt("MColor", Color.YELLOW);
        m_Color = ret.getInt("Color", Color.RED);
    }

    @Override
    protected void onSave(ParamsWriter ret) {
        ret.setInt("Length", m_Length);
        ret.setInt("PColor", m_PColor);
        ret.setInt("MColor", m_MColor);
        ret.setInt("Color", m_Color);
    }
    
    @Override
    protected Indicator onCreate() {
        // The new indicator reads its values from this object through the accessors below.
        return new AverageDirectionalMovementIndex(this);
    }
    
    /**
     * The accessors are package-private and are used by the activity in the same package.
     */
    int getLength() {
        return m_Length;
    }
    
    void setLength(int value) {
        m_Length = value;
    }
    
    int getPColor() {
        return m_PColor;
    }
    
    void setPColor(int value) {
        m_PColor = value;
    }
    
    int getMColor() {
        return m_MColor;
    }
    
    void setMColor(int value) {
        m_MColor = value;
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

    private int m_Length;
    private int m_PColor;
    private int m_MColor;
    private int m_Color;
    
	@Override
	protected Class<?> onGetActivityClass() {
		return AverageDirectionalMovementIndexActivity.class;
	}
}
