/*
 * Draws each bar's close as a line embedded in the price chart, in the color from its settings.
 * OnCalculate copies the close into the line buffer, and getPositionBar reports it at the base
 * class's current index. CheckRange widens a narrow vertical range around its centre.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartRange;

import java.text.DecimalFormat;
import java.util.ArrayList;

//=================
//Indicator ClosePrice
//=================
public class ClosePrice extends Indicator {

	//======================
	private ArrayList<IndicatorValue> m_List;
	private String value;
	private double m_LastClose = 0.0;
	/**
	 * Shows at most five decimals and drops trailing zeros, e.g. 1.10000 prints as 1.1.
	 */
	private DecimalFormat m_Format = new DecimalFormat("0.#####");
	private ChartLine m_Caption;
	private int m_Pen;
	//======================
	
	//======================
	public ClosePrice(ClosePriceSettings set)
	{
		m_Caption = CreateLine();
		m_Pen = set.getColor();
		m_Caption.setColor(set.getColor());
		super.setEmbedded(true);
	}	
	//======================
	
	public ArrayList<IndicatorValue> getPositionBar()
	{
		this.m_List = new ArrayList<IndicatorValue>();

		m_List.clear();
		int index = super.getIndex();
		m_List.add(new IndicatorValue(m_Caption.getColor(), m_Caption.get(index)));
		return m_List;
	}	  
	
	@Override
	public DecimalFormat getFormat() {
		return m_Format;
	}
	
	@Override
	public String getCaption()
	{
		return "Close";
	}
	//======================
	// Keeps the visible range at least 50 points wide
	public void CheckRange(ChartRange range)
	{
		super.CheckRange(range);
		
		// One point is 10 to the minus decimals; with 5 decimals, a range of 1.1000 to 1.1002 is
		// narrower than 0.0005 and becomes 1.09985 to 1.10035 around its midpoint 1.1001.
		double ptWeight = Math.pow(10, -getDecimals());
		double diff = Math.abs(range.Maximum - range.Minimum);
		if( diff < 50*ptWeight )
		{
			diff = 50*ptWeight;
			double mid = (range.Maximum + range.Minimum)/2;
			range.Minimum = mid - diff/2;
			range.Maximum = mid + diff/2;
		}
	}
	//======================

	//======================
	protected void OnCalculate(int index)
	{
		m_LastClose = Close().get( index );  
		m_Caption.set(index, Close().get(index));
	}
	//======================
}
//=================
