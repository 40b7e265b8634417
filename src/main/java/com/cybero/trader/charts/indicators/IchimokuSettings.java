/*
 * Holds the Ichimoku indicator's three periods and five colours and stores them under fixed keys.
 * onLoad reads each key with a default, and onSave writes the same keys, so a save followed by a
 * load gives back the same values. onCreate builds the Ichimoku indicator from this object, and
 * onGetActivityClass names IchimokuActivity as the screen that edits it.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class IchimokuSettings
    extends IndicatorSettings {
    
    public IchimokuSettings() {
        super("CybeRo.Ichimoku", "Ichimoku Kinko Hyo", true);
    }    
    
    private int m_TenkanColor;

	public int getTenkanColor() {
		return m_TenkanColor;
	}

	public void setTenkanColor(int value) {
		this.m_TenkanColor = value;
	}   
    
    /**
     * IchimokuActivity sets this from its senkou colour spinner.
     */
    private int m_ChinkouColor;

	public int getChinkouColor() {
		return m_ChinkouColor;
	}

	public void setChinkouColor(int value) {
		this.m_ChinkouColor = value;
	}   
    
    private int m_SenkouSpanDownColor;

	public int getSenkouSpanDownColor() {
		return m_SenkouSpanDownColor;
	}

	public void setSenkouSpanDownColor(int value) {
		this.m_SenkouSpanDownColor = value;
	}   
    
    private int m_SenkouSpanUpColor;

	public int getSenkouSpanUpColor() {
		return m_SenkouSpanUpColor;
	}

	public void setSenkouSpanUpColor(int value) {
		this.m_SenkouSpanUpColor = value;
	}         
	
    private int m_KijunColor;

	public int getKijunColor() {
		return m_KijunColor;
	}

	public void setKijunColor(int value) {
		this.m_KijunColor = value;
	}     

	/**
	 * The period setters store any int they are given; no range is enforced in this class.
	 */
	private int m_Tenkan9;
	
	public int getTenkan()
	{
	    return m_Tenkan9;
	}
	
	public void setTenkan(int value)
	{
	    m_Tenkan9 = value;
	}
	 
	private int m_Kijun26;
	public int getKijun() {
		return m_Kijun26;
	}
	
	public void setKijun(int value) {
		this.m_Kijun26 = value;
	}
	
    private int m_Senkou52;
	
	public int getSenkou()
	{
	    return m_Senkou52;
	}
	
	public void setSenkou(int value)
	{
	    m_Senkou52 = value;
	}  
	
	/**
	 * Defaults apply only when a key is absent. A symbol with nothing saved gets Tenkan9 = 9,
	 * Kijun26 = 26 and Senkou52 = 52, plus the fixed colours below.
	 */
	protected void onLoad(ParamsReader reader)
	{
	    m_Tenkan9 = reader.getInt("Tenkan9", 9 );
			m_Kijun26 = reader.getInt("Kijun26", 26 );
			m_Senkou52 = reader.getInt("Senkou52", 52);
			m_ChinkouColor = reader.getInt("ChinkouColor", Color.BLUE );
			m_KijunColor = reader.getInt("KijunColor", Color.RED );
			m_TenkanColor = reader.getInt("TenkanColor", Color.YELLOW );
			m_SenkouSpanUpColor = reader.getInt("SenkouSpanUpColor", Color.WHITE );
			m_SenkouSpanDownColor = reader.getInt("SenkouSpanDownColor", Color.GREEN );
	}

	/**
	 * Each key must match the one read in onLoad; a key written under a different name would load
	 * its default next time.
	 */
	protected void onSave(ParamsWriter writer)
	{
	    writer.setInt("Tenkan9", m_Tenkan9 );
			writer.setInt("Kijun26", m_Kijun26 );
			writer.setInt("Senkou52", m_Senkou52);
			writer.setInt("ChinkouColor", m_ChinkouColor );
			writer.setInt("KijunColor", m_KijunColor );
			writer.setInt("TenkanColor", m_TenkanColor );
			writer.setInt("SenkouSpanUpColor", m_SenkouSpanUpColor );
			writer.setInt("SenkouSpanDownColor", m_SenkouSpanDownColor );
	}


    /**
     * Passes this object, so the new indicator reads these periods and colours.
     */
    protected Indicator onCreate()
    {
        return new Ichimoku(this);
    }	

    /**
     * Returns the activity class used to edit these settings.
     */
    protected Class<?> onGetActivityClass() {
        return IchimokuActivity.class;
    }


}
