/*
 * Holds the state of one order and turns it into display strings. applyDelta copies whichever
 * attributes a packet node carries and leaves the other fields unchanged, so an order is built up
 * over several updates. The view getters compute a fresh value on each call, some from the linked
 * instrument, and cache it in a field. formatSignedValue also stores the sign in a flag, so
 * getFlag reports the sign of the last value formatted. The nested classes hold the int codes for
 * state, kind, duration and action.
 */
package com.cybero.trader.model;

import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.util.Date;

public class Order {

	private Account m_Account;
	private int m_OrderID;
	private Instrument m_Instrument;
	private Date m_OrderTime;
	private int m_Volume;
	private int m_Price;
	private int m_Duration;
	private int m_Kind;
	private int m_SLPrice;
	private int m_TPPrice;
	private int m_TSStep;
	private int m_GroupID;
	private int m_State;
	private int m_Action;
	private boolean m_Deleted = false;
	private int m_Remains;
	private Date m_ExecTime;
	private String m_KindView;
	private String m_VolumeView;
	private String m_PriceView;
	private String m_DisplayName;
	private boolean m_Flag;
	private boolean m_Active;
	/**
	 * Emptied and reused on every formatSignedValue call.
	 */
	private StringBuilder string_builder;

	public static abstract class OrderState {
		public final static int Active = 0;
		public final static int Executing = 2;
		public final static int Executed = 1;
		public final static int Pending = 3;
		public final static int Cancelled = -1;
	}

	public abstract static class OrderKind {
		public final static int MKT = 0;
		public final static int SL = 1;
		public final static int TP = 2;
		public final static int TS = 3;
		public final static int LIM = 4;
		public final static int STOP = 7;
	}

	public abstract static class OrderDuration {
		public final static int GTC = 0;
		public final static int Daily = 1;
	}

	/**
	 * Buy and Sell are +1 and -1, so multiplying a volume by the action gives a signed volume, as
	 * getVolumeView does.
	 */
	public abstract static class OrderAction {
		public final static int Buy = 1;
		public final static int Sell = -1;
		public final static int None = 0;
	}

	public Order(Account account, int orderId, Instrument instrument) {
		m_Account = account;
		m_OrderID = orderId;
		m_Instrument = instrument;
		string_builder = new StringBuilder();
	}

	/**
	 * A kind not listed here leaves the text from the previous call, or null if there was none.
	 */
	public String getKindView() {

		switch (getKind()) {
		case OrderKind.MKT:
			m_KindView = "Market";
			break;
		case OrderKind.SL:
			m_KindView = "SL";
			break;
		case OrderKind.TP:
			m_KindView = "TP";
			break;
		case OrderKind.TS:
			m_KindView = "TS";
			break;
		case OrderKind.LIM:
			m_KindView = "Limit";
			break;
		case OrderKind.STOP:
			m_KindView = "Stop";
			break;
		}

		return m_KindView;
	}

	/**
	 * Always read from the instrument at call time; the field only caches the value.
	 */
	public int getTSStep() {

		m_TSStep = m_Instrument.getTSStep();

		return m_TSStep;
	}

	public String getDisplayName() {
		m_DisplayName = m_Instrument.displayName();
		return m_DisplayName;
	}

	public String getPriceView() {

		m_PriceView = m_Instrument.formatValue(getPrice());

		return m_PriceView;
	}

	/**
	 * Volume 5 with action Sell gives -5, shown as "5" with getFlag false; with Buy it shows "5"
	 * and getFlag true. Action None gives "0" with flag false.
	 */
	public String getVolumeView() {
		m_VolumeView = formatSignedValue(getVolume() * getAction());

		return m_VolumeView;
	}

	/**
	 * Returns only the magnitude; the sign goes to m_Flag, which is true only for values above
	 * zero.
	 */
	public String formatSignedValue(final int value) {

		string_builder.delete(0, string_builder.length());

		if (value > 0)
			m_Flag = true;
		else
			m_Flag = false;

		string_builder.append(Math.abs(value));

		return string_builder.toString();

	}

	/**
	 * Meaningful only after formatSignedValue or getVolumeView has run.
	 */
	public boolean getFlag() {
		return m_Flag;
	}

	public Account getAccount() {
		return m_Account;
	}

	public int getOrderID() {
		return m_OrderID;
	}

	public Instrument getInstrument() {
		return m_Instrument;
	}

	public int getVolume() {
		return m_Volume;
	}

	public Date getOrderTime() {
		return m_OrderTime;
	}

	public int getPrice() {
		return m_Price;
	}

	public int getDuration() {
		return m_Duration;
	}

	public int getKind() {
		return m_Kind;
	}

	public int getSLPrice() {
		return m_SLPrice;
	}

	public int getTPPrice() {
		return m_TPPrice;
	}

	public int getGroupID() {
		return m_GroupID;
	}

	public int getState() {
		return m_State;
	}

	public boolean getDeleted() {
		return m_Deleted;
	}

	public Date getExecTime() {
		return m_ExecTime;
	}

	public int getAction() {
		return m_Action;
	}

	/**
	 * True only for state Active (0); Executing, Executed, Pending and Cancelled all give false.
	 */
	public boolean getActive() {

		if (m_State == OrderState.Active) {
			m_Active = true;
		} else {
			m_Active = false;
		}

		return m_Active;
	}

	public int getRemains() {
		return m_Remains;
	}

	@Override
	public String toString() {
		String s = "#" + Integer.toString(m_OrderID);
		if (m_Instrument != null) {
			s += " - " + m_Instrument.getName();
		}
		return s;
	}

	/**
	 * Each attribute from 2 to 14 is optional, and an absent one keeps the field's current value.
	 * The casts expect Date for 2 and 12, Boolean for 11 and Integer for the rest.
	 */
	public void applyDelta(PacketNode node) {
		NodeAttribute attr;

		attr = node.getAttributes().getNodeAttribute(2);
		if (attr != null) {
			m_ExecTime = (Date) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(3);
		if (attr != null) {
			m_Volume = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(4);
		if (attr != null) {
			m_Price = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(5);
		if (attr != null) {
			m_Duration = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(6);
		if (attr != null) {
			m_Kind = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(7);
		if (attr != null) {
			m_SLPrice = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(8);
		if (attr != null) {
			m_TPPrice = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(9);
		if (attr != null) {
			m_GroupID = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(10);
		if (attr != null) {
			m_State = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(11);
		if (attr != null) {
			m_Deleted = (Boolean) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(12);
		if (attr != null) {
			m_OrderTime = (Date) attr.getValue();
		}


		attr = node.getAttributes().getNodeAttribute(13);
		if (attr != null) {
			m_Action = (Integer) attr.getValue();
		}

		attr = node.getAttributes().getNodeAttribute(14);
		if (attr != null) {
			m_Remains = (Integer) attr.getValue();
		}

	}
}
