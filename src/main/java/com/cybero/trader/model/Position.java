/*
 * Holds one position of an account in an instrument, updated from packet nodes and priced against
 * the instrument's current quotes. applyDelta applies only updates whose key is not older than the
 * last one, copies the attributes present, and resets the position when the volume ends at zero.
 * getClosePrice and getFPL are computed on each call from the instrument's bid or ask, while the
 * balance figures are copied from update data.
 */
package com.cybero.trader.model;

import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

public class Position {
	private Account m_Account;
	private Instrument m_Instrument;
	private int m_Index;
	private int m_Volume;
	private double m_Price;
	private double m_BalanceFPL;
	private double m_BalanceRPL;
	private int m_SLPrice;
	private int m_TPPrice;
	private int m_TSStep;
	private int m_TSPrice;
	/**
	 * The highest update key applied so far; clear leaves it as it is, so older updates stay
	 * ignored after a reset.
	 */
	private int m_Key = 0;
	private StringBuilder string_builder;

	public Position(Account account, int index, Instrument instrument) {
		m_Account = account;
		m_Index = index;
		m_Instrument = instrument;
		string_builder = new StringBuilder();
	}

	public int getIndex() {
		return m_Index;
	}

	public Account getAccount() {
		return m_Account;
	}

	public Instrument getInstrument() {
		return m_Instrument;
	}

	public int getVolume() {
		return m_Volume;
	}

	public double getPrice() {
		return m_Price;
	}

	/**
	 * A long position (volume above zero) closes at the bid; a short or zero volume uses the ask.
	 */
	public int getClosePrice() 
	{
		int result;
		if (m_Volume > 0)
			result = m_Instrument.getBid();
		else
			result = m_Instrument.getAsk();
		return result;
	}

	/**
	 * Price 100.0, volume 2 and bid 105 give (105 - 100) * 2 = 10.0; volume -2 with ask 103 gives
	 * -6.0.
	 */
	public double getFPL() {
		return (getClosePrice() - m_Price) * m_Volume;
	}

	public double getBalanceFPL() {
		return m_BalanceFPL;
	}

	public double getBalanceRPL() {
		return m_BalanceRPL;
	}

	public double getBalanceEPL() {
		return m_BalanceFPL + m_BalanceRPL;
	}


	public int getSLPrice() {
		return m_SLPrice;
	}

	public int getTPPrice() {
		return m_TPPrice;
	}

	public int getTSStep() {
		return m_TSStep;
	}

	public void setTSStep() {
		m_Instrument.setTSStep(m_TSStep);
	}

	public int getTSPrice() {
		return m_TSPrice;
	}

	/**
	 * 3 gives "+3", -3 gives "-3", and 0 gives "0" with no sign.
	 */
	public String formatSignedValue(final int value) {

		string_builder.delete(0, string_builder.length());

		if (value > 0) {
			string_builder.append("+");
		}
		string_builder.append(value);

		return string_builder.toString();

	}

	public void clear() {
		m_Price = 0;
		m_Volume = 0;
		m_BalanceFPL = 0;
		m_SLPrice = 0;
		m_TPPrice = 0;
		m_TSStep = 0;
		m_TSPrice = 0;
	}

	public void applyDelta(PacketNode node) {

		// Attribute 0 is required; an update with a key equal to the last one is still applied.
		int key = ((Integer) node.getAttributes().getNodeAttribute(0).getValue()).intValue();

		// ignore updates older than the last applied one
		if (key < m_Key) return;

		m_Key = key;

		NodeAttribute attr;
		attr = node.getAttributes().getNodeAttribute(2);
		if (attr != null) {
			m_Volume = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(1);
		if (attr != null) {
			m_Price = (Double) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(4);
		if (attr != null) {
			m_BalanceFPL = (Double) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(5);
		if (attr != null) {
			m_SLPrice = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(6);
		if (attr != null) {
			m_TPPrice = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(7);
		if (attr != null) {
			m_TSStep = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(8);
		if (attr != null) {
			m_TSPrice = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(9);
		if (attr != null) {
			m_BalanceRPL = (Double) attr.getValue();
		}

		// Checked after all attributes, so a zero volume, whether from this update or an earlier
		// one, resets the price, stop levels and FPL balance.
		if (m_Volume == 0) clear();

	}

}
