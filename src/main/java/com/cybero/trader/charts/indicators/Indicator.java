/*
 * Base class for chart indicators. Subclasses compute values bar by bar in OnCalculate and store
 * them in ChartLists created here; this class draws those values and tracks their value range.
 * Attaching a ChartSeries with setSeries registers the indicator and its lists with the series,
 * recalculates every bar, and may move the indicator into the series zone. A paint cycle calls
 * BeforePaint to refresh the line captions, then Paint(drawIndex, dataIndex) for each bar; its
 * Draw helpers add shapes to a ChartPath, offset by the stored draw index. Paint(zone) then
 * renders that path and the attached chart objects, while minMax, CheckRange and Clear maintain
 * the vertical range.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

import com.cybero.trader.charts.ArrowKind;
import com.cybero.trader.charts.ChartCaption;
import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartObject;
import com.cybero.trader.charts.ChartPath;
import com.cybero.trader.charts.ChartRange;
import com.cybero.trader.charts.ChartSeries;
import com.cybero.trader.charts.ChartZone;
import com.cybero.trader.charts.IChartList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class Indicator {

	/**
	 * Static, so a single value is shared by every Indicator; getIndex and setIndex both read and
	 * write this one field.
	 */
	private static int m_Index = 0;
	private String m_Key;

	/**
	 * Leaves the name unset and embedded false; this caption sits at index 0 of the caption list,
	 * ahead of any line captions.
	 */
	public Indicator() {
		m_Captions.add(new ChartCaption());
	}

	/**
	 * The header caption at index 0 is white for indicators built through this constructor.
	 */
	Indicator(final String name, final boolean embedded) {
		m_Name = name;
		m_Embedded = embedded;
		final ChartCaption cc = new ChartCaption();
		cc.setColor(Color.WHITE);
		m_Captions.add(cc);
	}

	public int getIndex() {
		return m_Index;
	}

	public static void setIndex(final int value) {
		m_Index = value;
	}

	// POSITION LIST BAR
	
	private ArrayList<String> m_PositionBarPrice;
	private ArrayList<IndicatorValue> m_Value;
	
	public ArrayList<String> getPositionBarPrice() {
		return m_PositionBarPrice;
	}
	
	public ArrayList<IndicatorValue> getPositionBar() {
		return m_Value;
	}
	
	public String getKey() {
		return m_Key;
	}

	public void setKey(final String key) {
		m_Key = key;
	}

	private String m_Name;

	public String getName() {
		return m_Name;
	}

	// PATH
	private ChartPath m_Path = new ChartPath();

	public ChartPath getPath() {
		return m_Path;
	}

	// LINES
	private ArrayList<ChartList> m_Lists = new ArrayList<ChartList>();

	/**
	 * A list made before a series is attached is not registered here, but setSeries adds every
	 * list in m_Lists when it attaches, so either order ends with the series holding all lists.
	 */
	protected ChartList CreateList() {
		final ChartList ca = new ChartList(false);
		m_Lists.add(ca);
		if (m_Series != null)
			m_Series.add(ca);
		return ca;
	}

	ArrayList<ChartList> Lists() {
		return m_Lists;
	}

	private ArrayList<ChartLine> m_Lines = new ArrayList<ChartLine>();

	/**
	 * The line's data list comes from CreateList, and its caption is appended after the header
	 * caption, so BeforePaint can fill it with the line's last value.
	 */
	protected ChartLine CreateLine() {
		final ChartLine cl = new ChartLine();
		cl.setData(CreateList());
		m_Lines.add(cl);
		m_Captions.add(cl.getCaption());
		return cl;
	}

	// CAPTIONS
	private ArrayList<ChartCaption> m_Captions = new ArrayList<ChartCaption>();

	protected ChartCaption CreateCaption() {
		final ChartCaption cc = new ChartCaption();
		m_Captions.add(cc);
		return cc;
	}

	public List<ChartCaption> getCaptions() {
		return m_Captions;
	}

	protected void OnCalculate(final int index) {
	}

	/**
	 * Recalculates bars in order from modified through the series' last bar, because a bar may
	 * read earlier results, as EMA and SMMA do. With no series, last is -1 and nothing runs. The
	 * first exception stops the loop, so later bars keep their previous values.
	 */
	public void Invalidate(final int modified) {
		final int last = ((m_Series == null ? 0 : m_Series.getCount()) - 1);
		for (int i = modified; i <= last; i++)
			try {
				OnCalculate(i);
			} catch (final Exception e) {
				break;
			}
	}

	public void Invalidate() {
		Invalidate(0);
	}

	private DecimalFormat m_Format = new DecimalFormat("0.00000");

	public DecimalFormat getFormat() {
		// Resets the fraction digits to the series' decimal count on every call; with 2 decimals,
		// 1.5 becomes "1.50". getDecimals reads m_Series, so a series must be attached.
		m_Format.setMinimumFractionDigits(getDecimals());
		m_Format.setMaximumFractionDigits(getDecimals());
		return m_Format;
	}

	protected void onBeforePaint() {
	}

	protected void onPaint(int dataIndex) {

	}

	/**
	 * Sets each line caption to that line's last value in the current format before subclasses run
	 * onBeforePaint.
	 */
	public void BeforePaint() {
		for (final ChartLine line : m_Lines) {
			final double last = line.getLast();
			final String s = getFormat().format(last);
			line.getCaption().setText(s);
		}
		onBeforePaint();
	}

	public void Paint(final int drawIndex, final int dataIndex) {
		// Stored before any drawing because every Draw helper offsets its x positions by this
		// value.
		m_DrawIndex = drawIndex;
		for (final ChartLine line : m_Lines)
			line.paint(this, drawIndex, dataIndex);
		onPaint(dataIndex);
	}

	public String getCaption() {
		return null;
	}

	protected IChartList Open() {
		return m_Series.getOpen();
	}

	protected IChartList High() {
		return m_Series.getHigh();
	}

	protected IChartList Low() {
		return m_Series.getLow();
	}

	protected IChartList Close() {
		return m_Series.getClose();
	}

	protected IChartList Volume() {
		return m_Series.getVolume();
	}

	protected int getCount() {
		return m_Series.getCount();
	}

	@Override
	public String toString() {
		return m_Key;
	}

	private ChartZone m_Zone;
	private boolean m_Embedded;

	public boolean getEmbedded() {
		return m_Embedded;
	}

	/**
	 * Turning embedded on moves the indicator into the series zone when a series exists; turning
	 * it off leaves the zone as it is.
	 */
	void setEmbedded(final boolean value) {
		if (m_Embedded != value) {
			m_Embedded = value;
			if (m_Embedded && (m_Series != null))
				setZone(m_Series.getZone());
		}
	}

	public ChartZone getZone() {
		return m_Zone;
	}

	/**
	 * Moves the indicator between zones and keeps each zone's membership in step. An embedded
	 * indicator placed in a zone other than its series' zone stops being embedded. Attached chart
	 * objects follow the new zone.
	 */
	public void setZone(final ChartZone value) {
		if (m_Zone != value) {
			if (m_Zone != null)
				m_Zone.remove(this);
			m_Zone = value;
			if (m_Zone != null)
				m_Zone.add(this);
			if (m_Embedded && (m_Series != null)) {
				if (m_Zone != m_Series.getZone())
					m_Embedded = false;
			}
			for (final ChartObject co : m_Objects) {
				co.setZone(m_Zone);
			}
		}
	}

	private ChartSeries m_Series;

	public ChartSeries getSeries() {
		return m_Series;
	}

	/**
	 * The old series' lists are removed only when that series reports it held this indicator, and
	 * the new series gets the lists only when add reports a change, so attaching twice does not
	 * register lists twice. Every bar is then recalculated, and an embedded indicator joins the
	 * series zone.
	 */
	public void setSeries(final ChartSeries value) {
		if (m_Series != value) {
			if (m_Series != null) {
				if (m_Series.remove(this)) {
					for (final ChartList ca : m_Lists)
						m_Series.remove(ca);
				}
			}
			m_Series = value;
			if (m_Series != null) {
				if (m_Series.add(this)) {
					for (final ChartList ca : m_Lists)
						m_Series.add(ca);
				}
				Invalidate();
				if (m_Embedded)
					setZone(m_Series.getZone());
			}
		}
	}

	public int getDecimals() {
		return m_Series.getDecimals();
	}

	private int m_DrawIndex;

	protected void DrawLine(final int pen, final int x1, final double y1, final int x2, final double y2) {
		DrawLine(pen, x1, y1, x2, y2, null);
	}

	/**
	 * Skips the segment when either end is NaN, so gaps in a calculated list become gaps in the
	 * drawing. x values are relative to the draw index: with draw index 10, x1 = -1 and x2 = 0
	 * draw from 9 to 10.
	 */
	protected void DrawLine(final int pen, final int x1, final double y1, final int x2, final double y2,
			final String tooltip) {
		if (Double.isNaN(y1) || Double.isNaN(y2))
			return;
		m_Path.DrawLine(pen, m_DrawIndex + x1, y1, m_DrawIndex + x2, y2, tooltip);
	}

	protected void DrawArea(final int color, final int x1, final double a1, final double b1, final int x2,
			final double a2, final double b2) {
		DrawArea(color, x1, a1, b1, x2, a2, b2, null);
	}

	/**
	 * Fills between the a and b values at each end; a NaN in any of the four skips the whole area.
	 */
	protected void DrawArea(final int color, final int x1, final double a1, final double b1, final int x2,
			final double a2, final double b2, final String tooltip) {
		if (Double.isNaN(a1) || Double.isNaN(b1) || Double.isNaN(a2) || Double.isNaN(b2))
			return;
		m_Path.DrawArea(color, m_DrawIndex + x1, a1, b1, m_DrawIndex + x2, a2, b2, tooltip);
	}

	protected void DrawBar(final int pen, final int index, final double o, final double h, final double l,
			final double c) {
		DrawBar(pen, index, o, h, l, c, null);
	}

	/**
	 * Any NaN price skips the bar; index is added to the draw index just as x is for lines.
	 */
	protected void DrawBar(final int pen, final int index, final double o, final double h, final double l,
			final double c, final String tooltip) {
		if (Double.isNaN(o) || Double.isNaN(h) || Double.isNaN(l) || Double.isNaN(c))
			return;
		m_Path.DrawBar(pen, m_DrawIndex + index, o, h, l, c, tooltip);
	}

	protected void DrawCandle(final int pen, final int color, final int index, final double o, final double h,
			final double l, final double c) {
		DrawCandle(pen, color, index, o, h, l, c, null);
	}

	protected void DrawCandle(final int pen, final int color, final int index, final double o, final double h,
			final double l, final double c, final String tooltip) {
		if (Double.isNaN(o) || Double.isNaN(h) || Double.isNaN(l) || Double.isNaN(c))
			return;
		m_Path.DrawCandle(pen, color, m_DrawIndex + index, o, h, l, c, tooltip);
	}

	protected void DrawVLine(final int pen, final int index, final double value) {
		DrawVLine(pen, index, value, null);
	}

	protected void DrawVLine(final int pen, final int index, final double value, final String tooltip) {
		if (Double.isNaN(value))
			return;
		m_Path.DrawVLine(pen, m_DrawIndex + index, value, tooltip);
	}

	protected void DrawCross(final int pen, final int index, final double value) {
		DrawCross(pen, index, value, null);
	}

	protected void DrawCross(final int pen, final int index, final double value, final String tooltip) {
		if (Double.isNaN(value))
			return;
		m_Path.DrawCross(pen, m_DrawIndex + index, value, tooltip);
	}

	protected void DrawArrow(final int pen, final int index, final double value, final ArrowKind kind) {
		DrawArrow(pen, index, value, kind, null);
	}

	protected void DrawArrow(final int pen, final int index, final double value, final ArrowKind kind,
			final String tooltip) {
		if (Double.isNaN(value))
			return;
		m_Path.DrawArrow(pen, m_DrawIndex + index, value, kind, tooltip);
	}

	/**
	 * Empties the drawn path and resets both bounds to NaN, so the next minMax calls start a fresh
	 * range.
	 */
	public void Clear() {
		m_Path.clear();
		m_Minimum = m_Maximum = Double.NaN;
	}

	/**
	 * Objects that are being dragged are not painted here.
	 */
	public void Paint(final ChartZone zone) {
		m_Path.Paint(zone);
		for (final ChartObject co : m_Objects) {
			if (!co.isDragged())
				co.onPaint(zone.getGraphics());
		}
	}

	private ArrayList<ChartLevel> m_Levels = new ArrayList<ChartLevel>();

	public List<ChartLevel> getLevels() {
		return m_Levels;
	}

	public void CheckRange(final ChartRange range) {
	}

	private double m_Minimum = Double.NaN;
	private double m_Maximum = Double.NaN;

	/**
	 * A NaN bound takes the first value given, so minMax(3) then minMax(1) gives the range 1 to 3.
	 * Once a bound is set, a NaN value never changes it, because every comparison with NaN is
	 * false.
	 */
	public void minMax(final double value) {
		if (Double.isNaN(m_Maximum) || (value > m_Maximum))
			m_Maximum = value;
		if (Double.isNaN(m_Minimum) || (value < m_Minimum))
			m_Minimum = value;
	}

	/**
	 * Passes the collected range to the overridable CheckRange(range), which may widen or fix it,
	 * then keeps the adjusted bounds.
	 */
	public final void CheckRange() {
		final ChartRange range = new ChartRange();
		range.Minimum = m_Minimum;
		range.Maximum = m_Maximum;
		CheckRange(range);
		m_Minimum = range.Minimum;
		m_Maximum = range.Maximum;
	}

	public double getMinimum() {
		return m_Minimum;
	}

	public double getMaximum() {
		return m_Maximum;
	}

	/**
	 * Writes the plain mean of the last period values at the list's displaced index; any NaN input
	 * gives NaN. With period 3 and inputs 1, 2, 6 the result is 3.
	 */
	protected void SMA(final IChartList data, final IChartList sma, final int index, final int period) {
		double sum = 0;
		for (int i = index - period + 1; i <= index; i++) {
			final double c = data.get(i);
			if (Double.isNaN(c)) {
				sma.set(sma.getDisplace() + index, Double.NaN);
				return;
			}
			sum += c;
		}
		sma.set(sma.getDisplace() + index, sum / period);
	}

	/**
	 * Seeds with the data value at index 0, then blends using the weight 2/(period+1). Period 9
	 * gives 0.2, meaning 0.2 of the new value plus 0.8 of the previous EMA. The previous output
	 * must already be calculated, so bars need to be processed in order.
	 */
	protected void EMA(final IChartList data, final IChartList ema, final int index, final int period) {
		final double c = data.get(index);
		if (Double.isNaN(c)) {
			ema.set(ema.getDisplace() + index, Double.NaN);
		} else if (index == 0) {
			ema.set(ema.getDisplace() + index, data.get(index));
		} else {
			final double pr = (2.0 / (period + 1));
			ema.set(ema.getDisplace() + index,
					(data.get(index) * pr) + (ema.get(ema.getDisplace() + index - 1) * (1 - pr)));
		}
	}

	/**
	 * NaN until a full window of period values exists, then the SMA on the first full window.
	 * After that it is ((period-1) * previous + new) / period; with period 3, previous 4 and new 7
	 * this is (2*4+7)/3 = 5.
	 */
	protected void SMMA(final IChartList data, final IChartList smma, final int index, final int period) {
		final int left = index - period + 1;
		if (left < 0) {
			smma.set(smma.getDisplace() + index, Double.NaN);
		} else if (left == 0) {
			SMA(data, smma, index, period);
		} else {
			smma.set(smma.getDisplace() + index,
					(((period - 1) * smma.get(smma.getDisplace() + index - 1)) + data.get(index)) / period);
		}
	}

	/**
	 * Weights run from 1 for the oldest value up to period for the newest. Period 3 over 1, 2, 3
	 * gives (1+4+9)/6 ≈ 2.333.
	 */
	protected void LWMA(final IChartList data, final IChartList lwma, final int index, final int period) {
		double sum = 0;
		int k = 1;
		int ksum = 0;
		for (int i = index - period + 1; i <= index; i++) {
			final double c = data.get(i);
			if (Double.isNaN(c)) {
				lwma.set(lwma.getDisplace() + index, Double.NaN);
				return;
			}
			sum += k * c;
			ksum += k;
			k++;
		}
		lwma.set(lwma.getDisplace() + index, sum / ksum);
	}

	/**
	 * Scans the period values ending at index; Math.min returns NaN if any value in the window is
	 * NaN.
	 */
	protected double Lowest(final IChartList data, final int index, final int period) {
		double min = data.get(index);
		for (int i = 1; i < period; i++)
			min = Math.min(min, data.get(index - i));
		return min;
	}

	/**
	 * The mirror of Lowest using Math.max; a NaN in the window likewise gives NaN.
	 */
	protected double Highest(final IChartList data, final int index, final int period) {
		double max = data.get(index);
		for (int i = 1; i < period; i++)
			max = Math.max(max, data.get(index - i));
		return max;
	}

	private ArrayList<ChartObject> m_Objects = new ArrayList<ChartObject>();

	/**
	 * Duplicates are not added, but the zone is set on every call.
	 */
	public void addObject(final ChartObject item) {
		if (!m_Objects.contains(item))
			m_Objects.add(item);
		item.setZone(m_Zone);
	}

	/**
	 * Returns the live list, whereas getObjects gives a read-only view of the same objects.
	 */
	public ArrayList<ChartObject> allObject() {
		return m_Objects;
	}

	public Collection<ChartObject> getObjects() {
		return Collections.unmodifiableCollection(m_Objects);
	}

	public void removeObject(final ChartObject item) {
		m_Objects.remove(item);
	}
}
