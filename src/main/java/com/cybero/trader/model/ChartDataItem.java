/*
 * A mutable holder for one bar's integer open, high, low, close and volume, with an id fixed at
 * construction. The package-private constructor keeps creation inside the model package, where
 * ChartData builds the items it stores.
 */
package com.cybero.trader.model;

public class ChartDataItem {

	private int m_Id;
	private int m_Open;
	private int m_High;
	private int m_Low;
	private int m_Close;
	private int m_Volume;

	ChartDataItem(int id) {
		m_Id = id;
	}

	public int getId() {
		return m_Id;
	}
	
	public int getOpen() {
		return m_Open;
	}

	public void setOpen(int val) {
		m_Open = val;
	}

	public int getHigh() {
		return m_High;
	}

	public void setHigh(int val) {
		m_High = val;
	}

	public int getLow() {
		return m_Low;
	}

	public void setLow(int val) {
		m_Low = val;
	}

	public int getClose() {
		return m_Close;
	}

	public void setClose(int val) {
		m_Close = val;
	}

	public int getVolume() {
		return m_Volume;
	}

	public void setVolume(int val) {
		m_Volume = val;
	}
}
