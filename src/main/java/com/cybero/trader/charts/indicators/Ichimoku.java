/*
 * Draws an Ichimoku cloud over the price chart. For each index, Tenkan and Kijun are midpoints of
 * the highest high and lowest low over 9 and 26 bars. The upper span averages them, and the lower
 * span is the 52-bar midpoint; both are written ahead by the displacement taken from the settings'
 * Kijun value. Chinkou is the close written 26 bars back. Painting fills between the spans from
 * the previous index to the current one. Settings supply the colors and the displacement; the
 * periods stay fixed.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

import com.cybero.trader.charts.ChartLine;

public class Ichimoku extends Indicator
{

	// parameters
	private int m_Tenkan9 = 9;
	/**
	 * These periods are never replaced from settings, and the caption reports these values.
	 */
	private int m_Kijun26 = 26;
	private int m_Senkou52 = 52;

	// paint
	private int m_BrushUp = Color.WHITE;
	/**
	 * Both brushes are overwritten in the constructor with the span colors.
	 */
	private int m_BrushDown = Color.GREEN;

	// members
	private ChartLine m_Tenkan;
	private ChartLine m_Kijun;
	private ChartLine m_SenkouSpanUp;
	private ChartLine m_SenkouSpanDown;
	private ChartLine m_Chinkou;

	public Ichimoku(IchimokuSettings settings)
	{
		this.m_Tenkan = CreateLine();
		this.m_Tenkan.setColor(settings.getTenkanColor());

		this.m_Kijun = CreateLine();
		this.m_Kijun.setColor(settings.getKijunColor());

		this.m_SenkouSpanUp = CreateLine();
		this.m_SenkouSpanUp.setColor(settings.getSenkouSpanUpColor());
		this.m_SenkouSpanUp.setDisplace(settings.getKijun());

		this.m_SenkouSpanDown = CreateLine();
		this.m_SenkouSpanDown.setColor(settings.getSenkouSpanDownColor());
		this.m_SenkouSpanDown.setDisplace(settings.getKijun());

		this.m_Chinkou = CreateLine();
		this.m_Chinkou.setColor(settings.getChinkouColor());

		this.m_BrushUp = settings.getSenkouSpanUpColor();
		this.m_BrushDown = settings.getSenkouSpanDownColor();

		super.setEmbedded(true);
	}

	public String getCaption()
	{
		return String.format("Ichimoku (%d,%d,%d)", this.m_Tenkan9, this.m_Kijun26, this.m_Senkou52);
	}

	protected void OnCalculate(int index)
	{
		m_Tenkan.set(index, Temp(index, m_Tenkan9));
		m_Kijun.set(index, Temp(index, m_Kijun26));
		// Example: with displacement 26 at index 100, the value lands at 126. Tenkan and Kijun for
		// index 100 must already be set, which the two lines above ensure.
		m_SenkouSpanUp.set(index + m_SenkouSpanUp.getDisplace(), (m_Tenkan.get(index) + m_Kijun.get(index)) / 2);
		m_SenkouSpanDown.set(index + m_SenkouSpanDown.getDisplace(), Temp(index, m_Senkou52));
		m_Chinkou.set(index - m_Kijun26, Close().get(index));
		
		// Clears slots index - 25 through index + 73, for example 75 to 173 at index 100, so
		// nothing stays after the newest Chinkou point.
		for (int i=1;i<100;i++)
		{
			m_Chinkou.set(index - m_Kijun26 + i, Double.NaN);
		}
	}

	/**
	 * Returns the midpoint of the highest high and lowest low over length bars ending at index. A
	 * NaN in any earlier bar stops the scan and yields NaN. Example: highs 5, 7, 6 and lows 3, 4,
	 * 2 give (7 + 2) / 2 = 4.5.
	 */
	private double Temp(int index, int length)
	{
		double hmax = High().get(index);
		double lmin = Low().get(index);

		for (int i = 1; i < length; i++)
		{
			double h = High().get(index - i);
			double l = Low().get(index - i);
			
			if (Double.isNaN(h) || Double.isNaN(l))
			{
				hmax = Double.NaN;
				lmin = Double.NaN;
				break;
			}	

			hmax = Math.max(hmax, h);
			lmin = Math.min(lmin, l);
		}

		return (hmax + lmin) / 2;
	}

	protected void onPaint(int index)
	{
		double a0 = this.m_SenkouSpanUp.get(index - 1);
		double b0 = this.m_SenkouSpanDown.get(index - 1);
		double a1 = this.m_SenkouSpanUp.get(index);
		double b1 = this.m_SenkouSpanDown.get(index);

		// All four ends must exist, so the cloud starts only one bar after both spans have values.
		if (!Double.isNaN(a0) && !Double.isNaN(b0) && !Double.isNaN(a1) && !Double.isNaN(b1))
		{
			int Brush = this.m_BrushUp;

			// Only the current bar decides the color; equal spans use the up brush.
			if (b1 > a1)
			{
				Brush = this.m_BrushDown;
			}

			DrawArea(Brush, -1, a0, b0, 0, a1, b1);
		}
	}

}
