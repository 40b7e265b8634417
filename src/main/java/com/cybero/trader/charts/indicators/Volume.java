/*
 * Copies each bar's volume into one line drawn as a histogram, labelled "Volume" and formatted as
 * whole numbers.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartLineMode;
import com.cybero.trader.charts.ChartRange;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Volume extends Indicator {

	private DecimalFormat m_Format = new DecimalFormat("0");
	private ChartLine m_Volume;
	private ArrayList<IndicatorValue> m_List;

	public Volume(VolumeSettings set) {

		m_Volume = CreateLine();
		m_Volume.setColor(set.getColor());
		m_Volume.setMode(ChartLineMode.Histogram);
		super.setEmbedded(false);
	}

	@Override
	public ArrayList<IndicatorValue> getPositionBar() {

		// A new list is built per call, so earlier results handed out are not changed.
		this.m_List = new ArrayList<IndicatorValue>();
		m_List.clear();

		int index = super.getIndex();
		m_List.add(new IndicatorValue(this.m_Volume.getColor(), this.m_Volume.get(index)));
		return m_List;
	}

	@Override
	public String getCaption() {
		return "Volume";
	}

	@Override
	public DecimalFormat getFormat() {
		return m_Format;
	}

	@Override
	protected void OnCalculate(int index) {
		m_Volume.set(index, Volume().get(index));
	}

	@Override
	public void CheckRange(ChartRange range) {
		super.CheckRange(range);

		range.Minimum = 0;
		// The maximum is raised to at least 10 while the minimum is pinned at 0. For example, a
		// base maximum of 3 becomes 10, while 5000 stays 5000.
		range.Maximum = Math.max(10, range.Maximum);
	}
}
