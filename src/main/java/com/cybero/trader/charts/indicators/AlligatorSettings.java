/*
 * Holds the nine Alligator parameters, a period, a displacement and a colour for each of the J, L
 * and T lines, and persists them through the parameter reader and writer of IndicatorSettings. It
 * builds the Alligator indicator from itself and names AlligatorActivity as the screen that edits
 * it, which uses the package-private accessors.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class AlligatorSettings extends IndicatorSettings{
	private int m_LPeriod;
	private int m_JPeriod;
	private int m_TPeriod;
	private int m_LDisplace;
	private int m_JDisplace;
	private int m_TDisplace;
	private int m_LColor;
	private int m_JColor;
	private int m_TColor;
	
	public AlligatorSettings(){
		super("CybeRo.Alligator", "Alligator", true);
	}


	@Override
	protected void onLoad(ParamsReader paramsReader) {
		this.m_LPeriod = paramsReader.getInt("LPeriod", 5);
		this.m_JPeriod = paramsReader.getInt("JPeriod", 13);
		this.m_TPeriod = paramsReader.getInt("TPeriod", 8);
		this.m_LDisplace = paramsReader.getInt("LDisplace", 3);
		this.m_JDisplace = paramsReader.getInt("JDisplace", 8);
		this.m_TDisplace = paramsReader.getInt("TDisplace", 5);
		this.m_LColor = paramsReader.getInt("LColor", Color.CYAN);
		this.m_JColor = paramsReader.getInt("JColor", Color.BLUE);
		this.m_TColor = paramsReader.getInt("TColor", Color.RED);	
	}

	@Override
	protected void onSave(ParamsWriter paramsWriter) {
		// Writes each field under the key onLoad reads for it, so a save followed by a load
		// restores all nine values.
		paramsWriter.setInt("LPeriod", this.m_LPeriod);
		paramsWriter.setInt("JPeriod", this.m_JPeriod);
		paramsWriter.setInt("TPeriod", this.m_TPeriod);
		paramsWriter.setInt("LDisplace", this.m_LDisplace);
		paramsWriter.setInt("JDisplace", this.m_JDisplace);
		paramsWriter.setInt("TDisplace", this.m_TDisplace);
		paramsWriter.setInt("LColor", this.m_LColor);
		paramsWriter.setInt("JColor", this.m_JColor);
		paramsWriter.setInt("TColor", this.m_TColor);
	}

	@Override
	protected Indicator onCreate() {		
		return new Alligator(this);
	}
	
	int getLPeriod() {
		return this.m_LPeriod;
	}
	
	void setLPeriod(int lPeriod) {
		this.m_LPeriod = lPeriod;
	}
	
	int getJPeriod() {
		return this.m_JPeriod;
	}
	
	void setJPeriod(int jPeriod) {
		this.m_JPeriod = jPeriod;
	}
	
	int getTPeriod() {
		return this.m_TPeriod;
	}
	
	void setTPeriod(int tPeriod) {
		this.m_TPeriod = tPeriod;
	}
	
	int getLDisplace() {
		return this.m_LDisplace;
	}
	
	void setLDisplace(int lDisplace) {
		this.m_LDisplace = lDisplace;
	}
	
	int getJDisplace() {
		return this.m_JDisplace;
	}
	
	void setJDisplace(int jDisplace) {
		this.m_JDisplace = jDisplace;
	}
	
	int getTDisplace() {
		return this.m_TDisplace;
	}
	
	void setTDisplace(int tDisplace) {
		this.m_TDisplace = tDisplace;
	}

	int getLColor() {
		return this.m_LColor;
	}
	
	void setLColor(int lColor) {
		this.m_LColor = lColor;
	}
	
	int getJColor() {
		return this.m_JColor;
	}
	
	void setJColor(int jColor) {
		this.m_JColor = jColor;
	}
	
	int getTColor() {
		return this.m_TColor;
	}
	
	void setTColor(int tColor) {
		this.m_TColor = tColor;
	}
	
	@Override
    protected Class<?> onGetActivityClass() {
        return AlligatorActivity.class;
    }
	
}
