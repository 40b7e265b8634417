/*
 * Represents one deal read from a PacketNode and tied to an Account and an Instrument. Attribute 0
 * (deal id) and attribute 1 (instrument index, looked up through Data's instrument list) must be
 * present. Attributes 2 to 5 (time, volume, price, order id) are optional and default to null or
 * 0. Price stays a raw int, not scaled by a point weight.
 */
package com.cybero.trader.model;

import com.cybero.trader.Data;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.util.Date;

public class Deal {

	private Data m_Trader;
	private Account m_Account;
	private Instrument m_Instrument;
	
	/**
	 * Starts true, so every new deal counts as dirty until setDirty changes it.
	 */
	private boolean m_Dirty = true;

	private int m_DealID;
	private Date m_DealTime;
	private int m_Volume;
	private int m_Price;
	private int m_OrderID;

	public Deal(Data trader, Account account, PacketNode dealNode) {
		m_Trader = trader;
		m_Account = account;
		
		// Attributes 0 and 1 are read without a null check, so a node lacking either throws a
		// NullPointerException here.
		NodeAttribute attribute = dealNode.getAttributes().getNodeAttribute(0);
		m_DealID = (Integer)attribute.getValue(); 

		int instrumentIndex = (Integer)dealNode.getAttributes().getNodeAttribute(1).getValue();			
		m_Instrument = m_Trader.getInstruments().getInstrument(instrumentIndex);

		attribute = dealNode.getAttributes().getNodeAttribute(2);
		if (attribute != null) { 
			m_DealTime = (Date)attribute.getValue();
		}

		attribute = dealNode.getAttributes().getNodeAttribute(3);
		if (attribute != null) { 
			m_Volume = (Integer)attribute.getValue();
		}
		
		attribute = dealNode.getAttributes().getNodeAttribute(4);
		if (attribute != null) { 
			m_Price = (Integer)attribute.getValue();
		}

		attribute = dealNode.getAttributes().getNodeAttribute(5);
		if (attribute != null) { 
			m_OrderID = (Integer)attribute.getValue();
		}
	}

	public int getDealID() {
		return m_DealID;
	}

	public boolean isDirty() {
		return m_Dirty;
	}

	public void setDirty(boolean val) {
		m_Dirty = val;
	}

	public Account getAccount() {
		return m_Account;
	}

	public Instrument getInstrument() {
		return m_Instrument;
	}

	public Date getDealTime() {
		return m_DealTime;
	}

	public int getVolume() {
		return m_Volume;
	}

	public int getPrice() {
		return m_Price;
	}

	public int getOrderID() {
		return m_OrderID;
	}

}
