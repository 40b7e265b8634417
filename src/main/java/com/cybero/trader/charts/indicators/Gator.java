/*
 * Histogram shown in its own pane around a zero level. Each calculation step stores the bar's
 * median price (high + low) / 2 and smooths it with SMMA into jaw, teeth and lips lists, each
 * using its own period and displacement from settings. Painting draws the jaw minus teeth gap
 * upward and the teeth minus lips gap downward. Each bar uses the increase color when the gap's
 * size grew since the previous index.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartList;

public class Gator extends Indicator
{

	private int m_IncColor;
	private int m_DecColor;
	private int m_PeriodLips;
	private int m_PeriodJaw;
	private int m_PeriodTeeth;

	private ChartList m_Median;
	private ChartList m_Lips;
	private ChartList m_Jaws;
	private ChartList m_Teeth;

	public Gator(GatorSettings settings)
	{
		this.m_IncColor = settings.getIncColor();
		this.m_DecColor = settings.getDecColor();

		this.m_PeriodLips = settings.getPeriodLips();
		this.m_PeriodJaw = settings.getPeriodJaw();
		this.m_PeriodTeeth = settings.getPeriodTeeth();

		this.m_Median = CreateList();
		this.m_Lips = CreateList();
		this.m_Lips.setDisplace(settings.getLDisplace());
		this.m_Jaws = CreateList();
		this.m_Jaws.setDisplace(settings.getJDisplace());
		this.m_Teeth = CreateList();
		this.m_Teeth.setDisplace(settings.getTDisplace());
		this.getLevels().add(new ChartLevel(0));

		super.setEmbedded(false);
	}

	public String getCaption()
	{
		return "Gator";
	}

	protected void OnCalculate(int index)
	{
		m_Median.set(index, (High().get(index) + Low().get(index)) / 2);
		// The median must be stored for this index first, because all three SMMA calls read it
		// from m_Median.
		SMMA(m_Median, m_Jaws, index, m_PeriodJaw);
		SMMA(m_Median, m_Teeth, index, m_PeriodTeeth);
		SMMA(m_Median, m_Lips, index, m_PeriodLips);
	}

	protected void onPaint(int index)
	{
		double t1, t2, b1, b2;

		t1 = m_Jaws.get(index) - m_Teeth.get(index);
		t2 = m_Jaws.get(index - 1) - m_Teeth.get(index - 1);

		if (!Double.isNaN(t1))
		{
			int pen = this.m_DecColor;

			// Example: t1 = 0.5 and t2 = -0.3 give 0.5 > 0.3, so the increase color is used. Equal
			// sizes keep the decrease color, and a NaN previous gap counts as growth.
			if (Double.isNaN(t2) || (Math.abs(t1) > Math.abs(t2)))
			{
				pen = this.m_IncColor;
			}

			DrawVLine(pen, 0, Math.abs(t1));
			minMax(Math.abs(t1));
		}

		b1 = m_Teeth.get(index) - m_Lips.get(index);
		b2 = m_Teeth.get(index - 1) - m_Lips.get(index - 1);

		if (!Double.isNaN(b1))
		{
			int pen = this.m_DecColor;

			if (Double.isNaN(b2) || (Math.abs(b1) > Math.abs(b2)))
			{
				pen = this.m_IncColor;
			}

			// The lower gap is negated so it always sits below the zero level, whatever the sign
			// of teeth minus lips.
			DrawVLine(pen, 0, -Math.abs(b1));
			minMax(-Math.abs(b1));
		}
	}

}
