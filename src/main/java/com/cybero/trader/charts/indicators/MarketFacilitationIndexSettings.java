/*
 * Holds the four pen colours of the market facilitation index and reads and writes them under
 * "UUPen", "UDPen", "DDPen" and "DUPen". It builds the MarketFacilitationIndex indicator from them
 * and names MarketFacilitationIndexActivity as the screen that edits them.
 */
package com.cybero.trader.charts.indicators;

public class MarketFacilitationIndexSettings extends IndicatorSettings {
	
	// Constructor.
	public MarketFacilitationIndexSettings(){
		super("CybeRo.BWMFI", "Market Facilitation Index", false);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		// Each default int applies only when its key has not been saved yet.
		m_UUPen = reader.getInt("UUPen",-16711681);
		m_UDPen = reader.getInt("UDPen",-16776961);
		m_DDPen = reader.getInt("DDPen",-65281);
		m_DUPen = reader.getInt("DUPen",-65536);
	}

	@Override
	protected void onSave(ParamsWriter writer) {		
		writer.setInt("UUPen", m_UUPen);
		writer.setInt("UDPen", m_UDPen);
		writer.setInt("DDPen", m_DDPen);
		writer.setInt("DUPen", m_DUPen);
	}

	@Override
	protected Indicator onCreate() {
		return new MarketFacilitationIndex(this);
	}
	
	private int m_UUPen;
	private int m_UDPen;
	private int m_DDPen;
	private int m_DUPen;
	
	int getUUPen(){
		return m_UUPen;
	}
	
	/**
	 * The setters change only memory. A value is persisted when onSave runs during a save of these
	 * settings.
	 */
	void setUUPen(int value){
		m_UUPen = value;
	}
	
	int getUDPen(){
		return m_UDPen;
	}
	
	void setUDPen(int value){
		m_UDPen = value;
	}
	
	int getDDPen(){
		return m_DDPen;
	}
	
	void setDDPen(int value){
		m_DDPen = value;
	}
	
	int getDUPen(){
		return m_DUPen;
	}
	
	void setDUPen(int value){
		m_DUPen = value;
	}
	
	@Override
	protected Class<?> onGetActivityClass() {
		return MarketFacilitationIndexActivity.class;
	}

}
