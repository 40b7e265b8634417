/*
 * Draws the price series as OHLC bars, a close line or candles, chosen by m_ViewMode, and keeps
 * four captions showing the open, high, low and close of the last bar. Each painted bar widens the
 * value range through minMax. CheckRange then keeps that range from being narrower than 50 points.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

import com.cybero.trader.charts.ChartCaption;
import com.cybero.trader.charts.ChartColor;
import com.cybero.trader.charts.ChartInterval;
import com.cybero.trader.charts.ChartRange;
import com.cybero.trader.charts.ChartSeries;

public class PriceIndicator extends Indicator {

    /**
     * Close of the last painted bar; LINE mode draws from it to the current close, so bars must be
     * painted in order.
     */
    private double m_LastClose = 0;
    private int m_ViewMode;
    private ChartCaption m_OCaption;
    private ChartCaption m_HCaption;
    private ChartCaption m_LCaption;
    private ChartCaption m_CCaption;

    public static final int BARS = 0;
    public static final int LINE = 1;
    public static final int CANDLES = 2;

    public PriceIndicator() {

	super("Price", true);

	m_ViewMode = CANDLES;
	m_OCaption = CreateCaption();
	m_HCaption = CreateCaption();
	m_LCaption = CreateCaption();
	m_CCaption = CreateCaption();
	setCaptionsColor(Color.WHITE);
	setKey("CybeRo.Price");

    }

    public int getViewMode() {

	return m_ViewMode;

    }

    public void setViewMode(int v) {

	m_ViewMode = v;

    }

    private void setCaptionsColor(int color) {

	m_OCaption.setColor(color);
	m_HCaption.setColor(color);
	m_LCaption.setColor(color);
	m_CCaption.setColor(color);

    }

    @Override
    protected void onBeforePaint() {

	setCaptionsColor(Color.YELLOW);
	// Captions always show the last bar, at getCount() - 1, whatever bar is painted next.
	m_OCaption.setText(getFormat().format(Open().get(getCount() - 1)));
	m_HCaption.setText(getFormat().format(High().get(getCount() - 1)));
	m_LCaption.setText(getFormat().format(Low().get(getCount() - 1)));
	m_CCaption.setText(getFormat().format(Close().get(getCount() - 1)));

    }

    @Override
    protected void onPaint(int index) {

	int pen;
	int brush;

	// A NaN close skips the bar entirely: nothing is drawn, the range is not widened and
	// m_LastClose keeps its value. A close equal to the open gets bull colors.
	if (!Double.isNaN(Close().get(index))) {

	    pen = ChartColor.BullBar;
	    brush = ChartColor.BullBody;

	    if (Close().get(index) < Open().get(index)) {

		pen = ChartColor.BearBar;
		brush = ChartColor.BearBody;

	    }

	    // A view mode other than the three constants draws nothing, but the range and m_LastClose
	    // are still updated below.
	    switch (m_ViewMode) {

	    case BARS:

		DrawBar(pen, 0, Open().get(index), High().get(index), Low().get(index), Close().get(index), null);

		break;

	    case LINE:

		DrawLine(Color.YELLOW, Color.WHITE, m_LastClose, 0, Close().get(index), null);

		break;

	    case CANDLES:

		DrawCandle(pen, brush, 0, Open().get(index), High().get(index), Low().get(index), Close().get(index), null);

		break;

	    }

	    m_LastClose = Close().get(index);
	    minMax(Low().get(index));
	    minMax(High().get(index));

	}

    }

    @Override
    public String getCaption() {

	ChartSeries series = getSeries();
	String symbol = series.getDisplayName();
	int interval = series.getInterval();
	String intervalName = ChartInterval.getName(interval);

	return String.format("%s, %s", symbol, intervalName);

    }

    @Override
    public void CheckRange(ChartRange range) {

	// ptWeight is one point at the series' decimals: with 5 decimals it is 0.00001, so the minimum
	// width is 0.0005. A range of 1.1000 to 1.1002 becomes 1.09985 to 1.10035 around its middle,
	// 1.1001.
	double ptWeight = Math.pow(10, -getDecimals());
	double diff = Math.abs(range.Maximum - range.Minimum);

	// keep the visible range at least 50 points wide
	if (diff < (50 * ptWeight)) {

	    diff = 50 * ptWeight;

	    double mid = (range.Maximum + range.Minimum) / 2;

	    range.Minimum = mid - (diff / 2);
	    range.Maximum = mid + (diff / 2);

	}

    }

}
