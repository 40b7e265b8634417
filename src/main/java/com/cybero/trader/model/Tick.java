/*
 * A changeable quote for one instrument, holding integer bid and ask prices and a time, all set
 * after construction; until their setters run the time is null and both prices are 0.
 */
package com.cybero.trader.model;

import java.util.Date;

public class Tick {
	private Instrument m_Instrument;
	private Date m_Time;
	private int m_Bid;
	private int m_Ask;
	public Tick(Instrument instrument){
		m_Instrument = instrument;
	}
	public Instrument getInstrument() {
		return m_Instrument;
	}
	public Date getTime() {
		return m_Time;
	}
	public void setTime(Date value) {
		m_Time = value;
	}
	public int getBid() {
		return m_Bid;
	}
	public void setBid(int value) {
		m_Bid = value;
	}
	public int getAsk() {
		return m_Ask;
	}
	public void setAsk(int value) {
		m_Ask = value;
	}

}
