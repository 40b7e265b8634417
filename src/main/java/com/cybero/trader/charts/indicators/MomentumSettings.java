/*
 * Stores the momentum window and line colour under "Window" and "Color". It creates the Momentum
 * indicator from them and names MomentumActivity as the screen that edits them.
 */
package com.cybero.trader.charts.indicators;

public class MomentumSettings extends IndicatorSettings {
	public MomentumSettings(){
		super("CybeRo.Momentum", "Momentum", false);
	}

	@Override
	protected void onLoad(ParamsReader reader) {
		// These defaults apply only when the keys have never been saved.
		m_Window = reader.getInt("Window", 12); //default
		m_Color = reader.getInt("Color", 0xFFFF0000);
		
	}

	@Override
	protected void onSave(ParamsWriter writer) {		
		writer.setInt("Window", m_Window);
		writer.setInt("Color", m_Color);

	}

	@Override
	protected Indicator onCreate() {
		return new Momentum(this);
	}
	
	private int m_Window;
	private int m_Color;
	
	int getWindow(){
		return m_Window;
	}
	
	void setWindow(int value){
		m_Window = value;
	}
	
	int getColor(){
		return m_Color;
	}
	
	void setColor(int value){
		m_Color = value;
	}
	
	@Override
	protected Class<?> onGetActivityClass() {
		return MomentumActivity.class;
	}

}
