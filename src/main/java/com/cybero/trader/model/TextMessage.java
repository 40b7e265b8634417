/*
 * Turns a packet node from the server into one readable log line. The constructor reads attribute
 * 0 as the message kind and calls the matching builder once, storing its text. Each builder reads
 * typed attributes by position, turns symbols into instrument display names through the shared
 * Data, and fills localized format strings; most also record the packet's account id. toString
 * returns the bare text, while getText looks up that account on each call and adds its name in
 * brackets when found.
 */
package com.cybero.trader.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.cybero.trader.Data;
import com.cybero.trader.R;
import com.cybero.trader.protocol.AttributeCollection;
import com.cybero.trader.protocol.PacketNode;

import java.util.Date;

public class TextMessage {
	private Data m_Data;
	private AttributeCollection m_Attributes;
	/**
	 * Stays -1 for kinds 0, 10, 12 and 13, whose builders never set it, so getText then looks up
	 * account -1.
	 */
	private int m_AccountId = -1;
	private String m_Text = null;
	private Context m_Context;
	// Format the message.

	public TextMessage(Context context, PacketNode node, Data data) {
		m_Context = context;
		m_Data = data;
		
		m_Attributes = node.getAttributes();
		int id = getInt(0);
		switch (id) {
		case 0:
			m_Text = case0();
			break;
		case 1:
			m_Text = case1();
			break;
		case 2:
			m_Text = case2();
			break;
		case 3:
			m_Text = case3();
			break;
		case 4:
			m_Text = case4();
			break;
		case 5:
			m_Text = case5();
			break;
		case 6:
			m_Text = case6();
			break;
		case 7:
			m_Text = case7();
			break;
		case 8:
			m_Text = case8();
			break;
		case 9:
			m_Text = case9();
			break;
		// Kind 11 falls through to the default text.
		case 10:
			m_Text = case10();
			break;
		case 12:
			m_Text = case12();
			break;
		case 13:
			m_Text = case13();
			break;
		default:
			m_Text = "Unknown message";
			break;
		}
	}

	/**
	 * These helpers cast the stored value directly, so a value of another type throws
	 * ClassCastException; optional attributes are checked with hasValue first.
	 */
	private int getInt(int index) {
		return (Integer) m_Attributes.getNodeAttribute(index).getValue();
	}

	private String getString(int index) {
		return (String) m_Attributes.getNodeAttribute(index).getValue();
	}

	private double getDouble(int index) {
		return (Double) m_Attributes.getNodeAttribute(index).getValue();
	}

	private boolean getBoolean(int index) {
		return (Boolean) m_Attributes.getNodeAttribute(index).getValue();
	}

	/**
	 * Tests only that the attribute exists, not that its value is non-null.
	 */
	private boolean hasValue(int index) {
		return m_Attributes.getNodeAttribute(index) != null;
	}

	private String case0() {
		return getString(1);
	}

	private String case1() {
		// Layout: 1 order id, 2 account, 3 symbol, 4 signed volume, 5 integer price, which
		// formatValue turns into the instrument's display form.
		int orderId = getInt(1);
		setAccountId(getInt(2));
		String symbol = getString(3);

		String instrument = m_Data.getInstruments().find(symbol).displayName();
		
		int volume = getInt(4);
		int price = getInt(5);
		String m_price = m_Data.getInstruments().getInstrument(symbol).formatValue(price);
		// The sign comes from the volume: -3 on instrument X gives "-3 @ X", and a volume of 0
		// gives "-0 @ X".
		String action = String.format("%s%d @ %s", volume > 0 ? "+" : "-", Math.abs(volume), instrument);
		String res = String.format(m_Context.getResources().getString(R.string.log_00), orderId, action, m_price);
		
		return res;
	}

	private String case2() {
		int orderId = getInt(1);
		setAccountId(getInt(2));
		String res = String.format(m_Context.getResources().getString(R.string.log_01), orderId);
		
		return res;
	}

	private String case3() {
		// execution report
		int orderId = getInt(1);
		setAccountId(getInt(2));
		String symbol = getString(3);
		String instrument = m_Data.getInstruments().find(symbol).displayName();

		int dealId = getInt(4);
		int price = getInt(5);
		String m_price = m_Data.getInstruments().getInstrument(symbol).formatValue(price);
		int volume = getInt(6);
		double commission = getDouble(7);
		// Commission is shown with two decimals in the default locale, so 1.5 becomes "1.50".
		String m_commission = String.format("%.2f", commission);
		
		String res;
		// Positive volume uses log_02 and zero or negative uses log_03; both show the absolute
		// volume.
		if (volume > 0) {
			String s = String.format("%d @ %s", Math.abs(volume), instrument);
			res = String.format(m_Context.getResources().getString(R.string.log_02), orderId, s, m_price, dealId, m_commission);
		} else {
			String s = String.format("%d @ %s", Math.abs(volume), instrument);
			res = String.format(m_Context.getResources().getString(R.string.log_03), orderId, s, m_price, dealId, m_commission);
		}
		
		return res;
	}

	private String case4() {
		StringBuilder sb = new StringBuilder();
		
		setAccountId(getInt(1));

		String symbol = getString(2);
		String instrument = m_Data.getInstruments().find(symbol).displayName();
		
		sb.append(String.format(m_Context.getResources().getString(R.string.log_04), instrument));

		// Stop-loss (attribute 3) and take-profit (attribute 4) are both optional; a positive
		// price is shown, zero or less shows the removal text, and with neither only the log_04
		// header is returned.
		if (hasValue(3)) {
			int price = getInt(3);
			String m_price = m_Data.getInstruments().getInstrument(symbol).formatValue(price);
			if (price > 0) {
				sb.append("S/L = " + m_price +";");
			} else {
				sb.append(m_Context.getResources().getString(R.string.log_05));
			}
		} 
		if (hasValue(4)) {
			int price = getInt(4);
			String m_price = m_Data.getInstruments().getInstrument(symbol).formatValue(price);
			if (price > 0) {
				sb.append("T/P =" + m_price);
			} else {
				sb.append(m_Context.getResources().getString(R.string.log_06));
			}
		}
		String res = sb.toString();
		return res;
	}

	private String case5() {
		// trailing stop update.
		setAccountId(getInt(1));

		String symbol = getString(2);
		String instrument = m_Data.getInstruments().find(symbol).displayName();
			
		int tsValue = getInt(3);
		String res;
		// A positive trailing value is put into log_07 as a raw integer, not through formatValue;
		// zero or less gives log_08.
		if (tsValue > 0) {
			res = String.format(m_Context.getResources().getString(R.string.log_04), instrument) + String.format(m_Context.getResources().getString(R.string.log_07), tsValue);
		} else {
			res = String.format(m_Context.getResources().getString(R.string.log_04), instrument) + m_Context.getResources().getString(R.string.log_08);
		}
		
		return res;
	}

	private String case6() {
		StringBuilder sb = new StringBuilder();
		// pending order update.
		
		setAccountId(getInt(1));
		int orderId = getInt(2);
		// Here the symbol is attribute 5, after stop-loss and take-profit at 3 and 4, unlike in
		// case4.
		String symbol = getString(5);
		String instrument = m_Data.getInstruments().find(symbol).displayName();
		
		sb.append(String.format(m_Context.getResources().getString(R.string.log_09), orderId, instrument) + ", ");

		String m_price;
		int price;

		if (m_Attributes.getNodeAttribute(3) != null) {
			price = getInt(3);
			m_price = m_Data.getInstruments().getInstrument(symbol).formatValue(price);
			if (price > 0) {
				sb.append(" S/L = " + m_price +";");
			} else {
				sb.append(" " + m_Context.getResources().getString(R.string.log_05) + ";");
			}
		}
		if (m_Attributes.getNodeAttribute(4) != null) {
			price = getInt(4);
			m_price = m_Data.getInstruments().getInstrument(symbol).formatValue(price);
			if (price > 0) {
				sb.append(" T/P =" + m_price);
			} else {
				sb.append(" " + m_Context.getResources().getString(R.string.log_06) + ";");
			}
		}
		
		String res = sb.toString();
		return res;
	}

	private String case7() {
		setAccountId(getInt(1));
		String res = m_Context.getResources().getString(R.string.log_10);
		return res;
	}

	private String case8() {
		// fund transfer
		int senderId = getInt(1);
		setAccountId(getInt(2));
		double amount = getDouble(3);
		String m_amount = String.format("%.2f", amount);

		// An unknown sender is shown by its raw id, so 42 prints as "42".
		Account sender = m_Data.getAccounts().find(senderId);
		String s = sender != null ? sender.toString() : String.format("%d", senderId);

		String res = String.format(m_Context.getResources().getString(R.string.log_11), m_amount, s);
		
		return res;
	}

	private String case9() {
		// balance adjust
		setAccountId(getInt(1));
		double amount = getDouble(2);
		// The sign picks the template and the magnitude is printed: -25.5 gives "25.50" through
		// log_13.
		String s = String.format("%.2f", Math.abs(amount));
		String res;
		if (amount >= 0)
			res = String.format(m_Context.getResources().getString(R.string.log_12), s);
		else
			res = String.format(m_Context.getResources().getString(R.string.log_13), s);
		
		return res;
	}

	private String case10() {
		String symbol = getString(1);
		String instrument = m_Data.getInstruments().find(symbol).displayName();
		String res;
		// Attribute 2 must be a Boolean; true picks log_14 and false log_15.
		if (getBoolean(2))
			res = String.format(m_Context.getResources().getString(R.string.log_14), instrument);
		else
			res = String.format(m_Context.getResources().getString(R.string.log_15), instrument);
		
		return res;
	}

	private String case12() {
		String symbol = getString(1);
		String instrument = m_Data.getInstruments().find(symbol).displayName();
		String res;
		if (getBoolean(2))
			res = String.format(m_Context.getResources().getString(R.string.log_16), instrument);
		else
			res = String.format(m_Context.getResources().getString(R.string.log_17), instrument);
		
		return res;
	}

	private String case13() {
		String symbol = getString(1);
		String instrument = m_Data.getInstruments().find(symbol).displayName();
		boolean value = getBoolean(2);
		String res;
		if (value) {
			// When true, an optional Date in attribute 3 adds an hour-and-minute time through
			// log_19; without it log_18 is used.
			if (!hasValue(3))
				res = String.format(m_Context.getResources().getString(R.string.log_18), instrument);
			else {
				Date date = (Date)m_Attributes.getNodeAttribute(3).getValue();
				String temp_data = DateFormat.format("kk:mm", date).toString();
				res = String.format(m_Context.getResources().getString(R.string.log_19), instrument, temp_data);
			}
		} else {
			res = String.format(m_Context.getResources().getString(R.string.log_20), instrument);
		}
		
		return res;
	}

	private void setAccountId(int accountId) {
		m_AccountId = accountId;
	}

	@Override
	public String toString() {
		return m_Text;
	}

	public String getText() {
		// The lookup runs on every call, so the prefix reflects the accounts present at that
		// moment.
		Account account = m_Data.getAccounts().find(m_AccountId);
		String res;
		if (account != null) {
			String prefix = "[" + account.toString() + "] ";
			res = prefix + m_Text;
		} else {
			res = m_Text;
		}
		return res;
	}

}
