/*
 * Computes the Market Facilitation Index for each bar as the bar's high minus low divided by its
 * volume, and draws it as vertical bars rising from zero. The pen for a bar is one of four colors
 * taken from the settings, chosen by whether the index and the volume each rose against the
 * previous bar. getPositionBar makes the same choice to report the current value with its color.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.util.ArrayList;

public class MarketFacilitationIndex extends Indicator {
	private ArrayList<IndicatorValue> m_List;
	private ChartList m_MFI;
	private int m_UUPen;
	private int m_UDPen;
	private int m_DDPen;
	private int m_DUPen;

	public MarketFacilitationIndex(MarketFacilitationIndexSettings settings) {
		m_MFI = CreateList();
		m_UUPen = settings.getUUPen();
		m_UDPen = settings.getUDPen();
		m_DDPen = settings.getDDPen();
		m_DUPen = settings.getDUPen();
		super.setEmbedded(false);
	}

	@Override
	public String getCaption() {
		return "BW MFI";
	}

	@Override
	public ArrayList<IndicatorValue> getPositionBar() {
        // Pen depends on whether MFI and volume rose against the previous bar
        m_List = new ArrayList<IndicatorValue>();
        m_List.clear();
        int i = super.getIndex();
        // The comparisons are strict, so an unchanged value counts as not rising; for example, an
        // MFI rise with equal volume picks m_UDPen.
        boolean u1 = m_MFI.get(i) > m_MFI.get(i - 1);
        boolean u2 = Volume().get(i) > Volume().get(i - 1);
        int pen = m_UUPen;
        if (u1) {
            if (u2) {
                pen = m_UUPen;
            }
            else {
                pen = m_UDPen;
            }
        }
        else {
            if (u2) {
                pen = m_DUPen;
            }
            else {
                pen = m_DDPen;
            }
        }
        m_List.add(new IndicatorValue( pen, m_MFI.get(i)));

        return m_List;
	}

	@Override
	protected void OnCalculate(int i) {
		double v = High().get(i) - Low().get(i);
		// Example: a high of 1.2050, a low of 1.2000 and a volume of 50 give 0.005 / 50 = 0.0001.
		// The division is done in double, so a zero volume gives an infinite or NaN value instead
		// of throwing.
		m_MFI.set(i, v / Volume().get(i));
	}

	@Override
    protected void onPaint(int i) {
        boolean u1 = m_MFI.get(i) > m_MFI.get(i - 1);
        boolean u2 = Volume().get(i) > Volume().get(i - 1);
        int pen = m_UUPen;
        if (u1) {
            if (u2) {
                pen = m_UUPen;
            }
            else {
                pen = m_UDPen;
            }
        }
        else {
            if (u2) {
                pen = m_DUPen;
            }
            else {
                pen = m_DDPen;
            }
        }
        // Each bar runs from 0 up to the MFI value in the pen chosen above, and the value is then
        // passed to minMax.
        DrawVLine(pen, 0, m_MFI.get(i));
        minMax(m_MFI.get(i));
    }

	@Override
	public void CheckRange(ChartRange range) {
        super.CheckRange(range);
        // The lower bound is pinned to zero so that every bar is drawn up from the same baseline
        // that DrawVLine starts from.
        range.Minimum = 0;
    }
}
