/*
 * Keeps the bars of one instrument and period in a map sorted by bar id, fills it from the
 * server's full updates and single-bar deltas, and passes each change to Data as a message that
 * carries a ChartBars object. start drops the previous subscription through stop, clears the bars,
 * calls updateChart through Invalidate and then subscribes. Update merges a whole flat int array
 * and sends every bar with clear set. ApplyDelta merges one bar from cached attribute values and
 * sends only that bar with clear unset.
 */
package com.cybero.trader.model;

import android.os.Message;

import com.cybero.trader.Data;
import com.cybero.trader.charts.BarData;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.types.ChartBars;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public class ChartData {

	private Data m_Trader;
	private Instrument m_Instrument;
	private int m_Period;

	/**
	 * A TreeMap keyed by bar id, so values() comes out in ascending id order; OnChanged turns id
	 * into time, so the bars reach it in time order.
	 */
	private TreeMap<Integer, ChartDataItem> m_Items = new TreeMap<Integer, ChartDataItem>();

	/**
	 * Last values seen in deltas: an attribute missing from a later delta keeps its previous value
	 * here. stop resets the id to -1.
	 */
	private int m_CachedId;
	private int m_CachedHigh;
	private int m_CachedLow;
	private int m_CachedOpen;
	private int m_CachedClose;
	private int m_CachedVolume;

	public ChartData(Data trader) {
		m_Trader = trader;
	}

	/**
	 * stop runs first so the old subscription is dropped with the old instrument and period before
	 * they are overwritten. The chart request and the subscription happen only for a non-null
	 * instrument and a period above zero.
	 */
	public void start(Instrument instrument, int period) {
		this.stop();

		m_Instrument = instrument;
		m_Period = period;

		this.Invalidate();

		if (m_Instrument != null && m_Period > 0) {
			m_Trader.subscribeChart(m_Instrument.getName(), m_Period);
		}
	}

	/**
	 * Unsubscribes whenever an instrument is set, whatever the period, and empties the bars, so
	 * the next Update or delta starts from nothing.
	 */
	public void stop() {
		m_CachedId = -1;

		m_Items.clear();

		if (m_Instrument != null) {
			m_Trader.unsubscribeChart(m_Instrument.getName(), m_Period);
		}
	}

	/**
	 * Passes 1024 to updateChart for the current symbol and period, and does nothing before start
	 * or with a period that is not positive.
	 */
	public void Invalidate() {
		if (m_Instrument != null && m_Period > 0) {
			m_Trader.updateChart(m_Instrument.getName(), m_Period, 1024);
		}
	}

	/**
	 * Attributes 1 to 6 hold id, high, low, open, close and volume, each optional. Example: after
	 * a full delta for bar 7, a delta with only attribute 5 = 105 sets bar 7's close to 105 and
	 * keeps the other cached values.
	 */
	public void ApplyDelta(PacketNode node) {
		NodeAttribute attribute = node.getAttributes().getNodeAttribute(1);
		if (attribute != null) {
			m_CachedId = (Integer)attribute.getValue();
		}
		attribute = node.getAttributes().getNodeAttribute(2);
		if (attribute != null) {
			m_CachedHigh = (Integer)attribute.getValue();
		}
		attribute = node.getAttributes().getNodeAttribute(3);
		if (attribute != null) {
			m_CachedLow = (Integer)attribute.getValue();
		}
		attribute = node.getAttributes().getNodeAttribute(4);
		if (attribute != null) {
			m_CachedOpen = (Integer)attribute.getValue();
		}
		attribute = node.getAttributes().getNodeAttribute(5);
		if (attribute != null) {
			m_CachedClose = (Integer)attribute.getValue();
		}
		attribute = node.getAttributes().getNodeAttribute(6);
		if (attribute != null) {
			m_CachedVolume = (Integer)attribute.getValue();
		}

		ChartDataItem ohlc = m_Items.get(m_CachedId);
		if (ohlc == null) {
			ohlc = new ChartDataItem(m_CachedId);
			m_Items.put(ohlc.getId(), ohlc);
		}

		ohlc.setOpen(m_CachedOpen);
		ohlc.setHigh(m_CachedHigh);
		ohlc.setLow(m_CachedLow);
		ohlc.setClose(m_CachedClose);
		ohlc.setVolume(m_CachedVolume);

		ArrayList<ChartDataItem> items = new ArrayList<ChartDataItem>(1);
		items.add(ohlc);
		this.OnChanged(false, items);
	}
	
	/**
	 * intData is a run of 6-int records in the order id, open, high, low, close, volume, which
	 * differs from the delta attribute order. Integer division drops a partial tail: length 13
	 * gives 2 records and ignores the last int.
	 */
	public synchronized void Update(int rgnStart, int rgnFinish, long rgnVersion, int[] intData) {
		int totalCount = intData.length / 6;
		int bufferCounter = 0;
		
		for (int i = 0; i < totalCount; i++) {
			int id = intData[bufferCounter + 0];

			ChartDataItem ohlc = m_Items.get(id);
			if (ohlc == null) {
				ohlc = new ChartDataItem(id);
				try {
					m_Items.put(id, ohlc);
				}
				catch(Exception e) {
					continue;
				}
			}
			
			ohlc.setOpen(intData[bufferCounter + 1]);
			ohlc.setHigh(intData[bufferCounter + 2]);
			ohlc.setLow(intData[bufferCounter + 3]);
			ohlc.setClose(intData[bufferCounter + 4]);
			ohlc.setVolume(intData[bufferCounter + 5]);
			
			bufferCounter += 6;
		}

		// Sends every stored bar, not only those in intData, with clear set to true.
		this.OnChanged(true, m_Items.values());
	}

	/**
	 * Maps each item to a BarData whose time is id times period and whose prices are the int
	 * values times the instrument's point weight, or times 1 without an instrument. Volume is not
	 * scaled. Example: id 100, period 60, open 12345 and weight 0.01 give time 6000 and open
	 * 123.45.
	 */
	private void OnChanged(boolean isCompleted, Collection<ChartDataItem> items) {
		ChartBars barsMsg = new ChartBars();
		int barsCount = items.size();

		barsMsg.clear = isCompleted;
		barsMsg.bars = new BarData[barsCount];
		double pointWeight = 1;
		if (m_Instrument != null) {
			pointWeight = m_Instrument.getPointWeight();
		}

		int n = 0;
		for (ChartDataItem q : items) {
			BarData d = new BarData();
			d.time = q.getId() * m_Period;
			d.open = q.getOpen() * pointWeight;
			d.high = q.getHigh() * pointWeight;
			d.low = q.getLow() * pointWeight;
			d.close = q.getClose() * pointWeight;
			d.volume = q.getVolume();

			barsMsg.bars[n] = d;
			n++;
		}
		
		Message msg = new Message();
		// The message uses what code 11 and goes out through Data.sendMessage.
		msg.what = 11;
		msg.obj = barsMsg;
		
		m_Trader.sendMessage(msg);
	}

	/**
	 * Returns null before start, or after start was given a null instrument.
	 */
	public String getSymbol() {
		String symbol = null;
		if (m_Instrument != null) {
			symbol = m_Instrument.getName();
		}

		return symbol;
	}

	public int getPeriod() {
		return m_Period;
	}
}
