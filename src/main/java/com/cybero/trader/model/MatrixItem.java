/*
 * One price level with a fixed price and changeable bid and ask sizes; when both sizes are zero,
 * Matrix drops the level.
 */
package com.cybero.trader.model;

public class MatrixItem {

	private int m_Price;
	private int m_BidSize;
	private int m_AskSize;

	public MatrixItem(final int price) {
		m_Price = price;
	}

	public int getPrice() {
		return m_Price;
	}

	public int getBidSize() {
		return m_BidSize;
	}

	public void setBidSize(final int value) {
		m_BidSize = value;
	}

	public int getAskSize() {
		return m_AskSize;
	}

	public void setAskSize(final int value) {
		m_AskSize = value;
	}


}
