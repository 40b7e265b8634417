/*
 * Marks local highs and lows in the bar series. Each calculation step tests the bar two positions
 * behind the given index. A high qualifies when it beats the two later highs and, allowing ties,
 * up to six earlier highs; lows work the same way mirrored. The price goes into the max or min
 * list when the bar qualifies, and NaN goes in when it does not. Painting reads both lists at one
 * index and draws an up arrow for the max and a down arrow for the min, in the color taken from
 * the settings at construction.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ArrowKind;
import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

public class Fractals extends Indicator
{

	// paint
	private ChartLine m_Pen = new ChartLine();

	// members
	private ChartList m_Max = CreateList();
	private ChartList m_Min = CreateList();

	/**
	 * One color, set from FractalsSettings in the constructor, is shared by the pen and both
	 * arrows.
	 */
	private int m_Color;

	public Fractals(FractalsSettings settings)
	{
		// color
		m_Color = settings.getColor();

		// create brushes
		CreateBrushes();

		// update embedded
		super.setEmbedded(true);
	}

	public String getCaption()
	{
		return "Fractals";
	}

	private void CreateBrushes()
	{
		// pen
		this.m_Pen.setColor(m_Color);
	}

	protected void OnCalculate(int index)
	{
		// The tested bar lags two behind index because the rule needs the two later bars at i + 1
		// and i + 2.
		int i = index - 2;

		double max = Double.NaN;

		double hi = High().get(i);

		if (!Double.isNaN(hi))
		{
			if ((hi > High().get(i + 1)) && (hi > High().get(i + 2)))
			{
				double h1 = High().get(i - 1);
				double h2 = High().get(i - 2);
				double h3 = High().get(i - 3);
				double h4 = High().get(i - 4);
				double h5 = High().get(i - 5);
				double h6 = High().get(i - 6);

				// Each clause lets equal earlier highs stretch the look-back by one more bar. For
				// example, hi = 10, h1 = 10, h2 = 9, h3 = 8 passes the second clause. hi = 10, h1
				// = 9, h2 = 10, h3 = 8, h4 = 7 passes the third clause.
				boolean rez = ((((((
						(hi > h1) && ((hi > h2)))
						||
						((hi == h1) && (hi > h2) && (hi > h3)))
						||
						((hi >= h1) && (hi == h2) && ((hi > h3)) && (hi > h4)))
						|| 
						((hi >= h1) && (hi == h2) && (hi == h3) && ((hi > h4)) && hi > h5))
						||
						((hi >= h1) && (hi == h2) && (hi >= h3) && (hi == h4) && ((hi > h5)) && hi > h6)
				) ? true : false);

				if (rez)
				{
					max = hi;
				}
			}
		}

		// MIN
		double min = Double.NaN;

		double lo = Low().get(i);

		if (!Double.isNaN(lo))
		{
			if ((lo < Low().get(i + 1)) && (lo < Low().get(i + 2)))
			{
				double l1 = Low().get(i - 1);
				double l2 = Low().get(i - 2);
				double l3 = Low().get(i - 3);
				double l4 = Low().get(i - 4);
				double l5 = Low().get(i - 5);
				double l6 = Low().get(i - 6);

				// This mirrors the high test with the comparisons reversed, so ties with earlier
				// lows extend the look-back in the same way.
				boolean rez = (((
						((lo < l1) && (lo < l2))
						||
						((lo == l1) && (lo < l2) && (lo < l3)))
						||
						((lo <= l1) && (lo == l2) && ((lo < l3)) && (lo < l4))
						||
						((lo <= l1) && (lo == l2) && (lo == l3) && ((lo < l4)) && (lo < l5))
						||
						((lo <= l1) && (lo == l2) && (lo <= l3) && (lo == l4) && ((lo < l5)) && (lo < l6))
				) ? true : false);

				if (rez)
				{
					min = lo;
				}
			}
		}

		// NaN is written whenever the bar does not qualify, so a slot recalculated for the same
		// bar loses any earlier mark.
		m_Max.set(index - 2, max);
		m_Min.set(index - 2, min);
	}

	protected void onPaint(int index)
	{
		double min = m_Min.get(index);
		double max = m_Max.get(index);

		// Both arrows are drawn on every call; slots without a fractal hold NaN.
		DrawArrow(m_Color, 0, min, ArrowKind.DownArrow);
		DrawArrow(m_Color, 0, max, ArrowKind.UpArrow);
	}

}
