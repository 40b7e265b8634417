/*
 * Holds one symbol's bars as an ascending list of times plus index-aligned value lists. These are
 * open, high, low, close, volume and any lists added later. Update inserts or overwrites a bar by
 * time and records the lowest changed index. flush then tells every indicator to recompute from
 * that index. PaintAll maps each visible timeline slot to a series index and lets each indicator
 * paint it.
 */
package com.cybero.trader.charts;

import com.cybero.trader.charts.indicators.Indicator;
import com.cybero.trader.charts.indicators.PriceIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartSeries {

	private Chart m_Chart;
	private String m_Symbol;
	private String m_DisplayName;
	private int m_Decimals;
	/**
	 * Kept ascending because Update inserts at the binarySearch position. Every list in m_Lists
	 * has one entry per time, at the same index.
	 */
	private ArrayList<Integer> m_Times = new ArrayList<Integer>();
	private ArrayList<ChartList> m_Lists = new ArrayList<ChartList>();
	private ArrayList<Indicator> m_Indicators = new ArrayList<Indicator>();
	/**
	 * Lowest index changed since the last flush. flush resets it to the count, and clear resets it
	 * to 0 so the next flush invalidates everything.
	 */
	private int m_Modified = 0;
	private ArrayList<ChartLevel> m_Levels = new ArrayList<ChartLevel>();
	private ChartList m_Open;
	private ChartList m_High;
	private ChartList m_Low;
	private ChartList m_Close;
	private ChartList m_Volume;
	private ChartZone m_Zone;
	private PriceIndicator m_Primary;

	/**
	 * The five price lists are created first, so they always lead m_Lists.
	 */
	ChartSeries(Chart chart) {
		m_Chart = chart;
		m_Open = new ChartList(true);
		m_Lists.add(m_Open);
		m_High = new ChartList(true);
		m_Lists.add(m_High);
		m_Low = new ChartList(true);
		m_Lists.add(m_Low);
		m_Close = new ChartList(true);
		m_Lists.add(m_Close);
		m_Volume = new ChartList(true);
		m_Lists.add(m_Volume);
		m_Primary = new PriceIndicator();
		m_Primary.setSeries(this);
	}

	public String getSymbol() {
		return m_Symbol;
	}

	public String getDisplayName() {
		return m_DisplayName;
	}

	public void setSymbol(String value, String displayName) {
		m_Symbol = value;
		m_DisplayName = displayName;
	}

	public int getDecimals() {
		return m_Decimals;
	}

	public void setDecimals(int value) {
		m_Decimals = value;
	}

	public ArrayList<ChartLevel> getLevels() {
		return m_Levels;
	}

	public int getInterval() {
		return m_Chart.getInterval();
	}

	/**
	 * Pads the new list with NaN for every existing time, so it stays aligned with m_Times.
	 */
	public void add(ChartList list) {
		list.getList().ensureCapacity(m_Times.size());
		list.getList().addAll(Collections.nCopies(m_Times.size(), Double.NaN));
		m_Lists.add(list);
	}

	public void remove(ChartList list) {
		m_Lists.remove(list);
	}

	/**
	 * Times get 256 slots of headroom beyond the requested capacity.
	 */
	public void clear(int capacity) {
		m_Modified = 0;
		m_Times.clear();
		m_Times.ensureCapacity(capacity + 256);
		for (ChartList cl : m_Lists) {
			cl.getList().clear();
			cl.getList().ensureCapacity(m_Times.size());
		}
	}

	/**
	 * Example: with times [100,200,300], a bar at 250 makes binarySearch return -3, and ~(-3) = 2.
	 * The time is inserted at index 2, every list gets NaN there, the price lists are then set,
	 * and m_Modified drops to 2. An existing time is overwritten in place and the method returns
	 * false. Lists other than the five price lists keep NaN at a new index.
	 */
	public boolean Update(BarData bar) {
		boolean added = false;
		int index = Collections.binarySearch(m_Times, bar.time);
		if (index < 0) {
			index = ~index;
			m_Times.add(index, bar.time);
			for (ChartList cl : m_Lists) {
				cl.getList().add(index, Double.NaN);
			}
			added = true;
		}
		m_Open.setValue(index, bar.open);
		m_High.setValue(index, bar.high);
		m_Low.setValue(index, bar.low);
		m_Close.setValue(index, bar.close);
		m_Volume.setValue(index, bar.volume);
		if (index < m_Modified) {
			m_Modified = index;
		}
		return added;
	}

	public void flush() {
		for (Indicator indicator : m_Indicators) {
			indicator.Invalidate(m_Modified);
		}
		m_Modified = getCount();
	}

	/**
	 * Copies at most the last 1024 bars. Example: with 1500 bars, displace is 476, so indices 476
	 * to 1499 fill data[0..1023].
	 */
	BarData[] getBarData() {
		int displace = 0;
		int count = m_Times.size();
		if (count > 1024) {
			displace = count - 1024;
			count = 1024;
		}
		BarData[] data = new BarData[count];
		for (int i = 0; i < count; i++) {
			int index = i + displace;
			BarData bar = new BarData();
			bar.time = m_Times.get(index);
			bar.open = m_Open.get(index);
			bar.high = m_High.get(index);
			bar.low = m_Low.get(index);
			bar.close = m_Close.get(index);
			bar.volume = m_Volume.get(index);
			data[i] = bar;
		}
		return data;
	}

	/**
	 * Returns the internal list, not a copy. Changing it would break alignment with the value
	 * lists.
	 */
	List<Integer> getTimes() {
		return m_Times;
	}

	public IChartList getOpen() {
		return m_Open;
	}

	public IChartList getHigh() {
		return m_High;
	}

	public IChartList getLow() {
		return m_Low;
	}

	public IChartList getClose() {
		return m_Close;
	}

	public IChartList getVolume() {
		return m_Volume;
	}

	public int getCount() {
		return m_Times.size();
	}

	/**
	 * Ignores an indicator already present (by equals) and reports whether it was added.
	 */
	public boolean add(Indicator indicator) {
		boolean result = false;
		if (!m_Indicators.contains(indicator)) {
			m_Indicators.add(indicator);
			result = true;
		}
		return result;
	}

	public boolean remove(Indicator indicator) {
		return m_Indicators.remove(indicator);
	}

	/**
	 * Returns null for an index outside the chart's zone array.
	 */
	ChartZone GetChartZone(int index) {
		ChartZone zone = null;
		if (index >= 0 && index < m_Chart.getZones().length) {
			zone = m_Chart.getZones()[index];
		}
		return zone;
	}

	public ChartZone getZone() {
		return m_Zone;
	}

	/**
	 * Only embedded indicators move with the series to the new zone.
	 */
	void setZone(ChartZone value) {
		m_Zone = value;
		for (int i = 0; i < m_Indicators.size(); i++) {
			Indicator ind = m_Indicators.get(i);
			if (ind.getEmbedded()) {
				ind.setZone(value);
			}
		}
	}

	public int getViewMode() {
		return m_Primary.getViewMode();
	}

	public void setViewMode(int value) {
		m_Primary.setViewMode(value);
	}

	PriceIndicator getPrimary() {
		return m_Primary;
	}

	/**
	 * Each indicator must have at least one caption, because the first one is overwritten before
	 * painting.
	 */
	void PaintAll(Timeline timeline) {
		for (Indicator indicator : m_Indicators) {
			indicator.Clear();
			indicator.getCaptions().get(0).setText(indicator.getCaption());
		}
		int timeIndex = timeline.getBarFirstVisible();
		// The last time is the maximum because m_Times is sorted. It is 0 when the series is
		// empty.
		int maxTime = m_Times.size() > 0 ? m_Times.get(m_Times.size() - 1) : 0;
		for (Indicator view : m_Indicators) {
			view.BeforePaint();
		}
		// One pass per canvas bar. timeIndex advances even while negative, so slots before the
		// timeline's first bar are skipped.
		for (int i = 0; i < m_Chart.getCanvas().getBarCount(); i++) {
			if (timeIndex >= 0) {
				int time = timeline.indexToTime(timeIndex);
				int n;
				// Times inside the data map to their exact index, or to -1 when no bar has that
				// time, which skips the slot. Later times are extrapolated. Example: 100 bars,
				// maxTime 6000, interval 60 and time 6180 give n = 99 + 180/60 = 102, past the end
				// of the lists.
				if (time <= maxTime) {
					n = m_Times.indexOf(time);
				} else {
					n = (m_Times.size() - 1) + (time -
							maxTime) / timeline.getInterval();
				}
				if (n >= 0) {
					for (Indicator indicator : m_Indicators) {
						indicator.Paint(timeIndex, n);
					}
				}
			}
			++timeIndex;
		}
	}
}
