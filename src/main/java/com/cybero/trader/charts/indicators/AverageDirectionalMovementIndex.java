/*
 * Computes the average directional movement index over m_Length bars, together with the plus and
 * minus directional lines, one bar at a time. OnCalculate calls DMIAll, which updates smoothed
 * sums of true range and of the plus and minus moves and derives both lines and DX for the bar;
 * OnCalculate then averages DX into the ADX line. Each bar reads the previous bar's sums, so bars
 * must be calculated in ascending order starting at 0. getPositionBar reports ADX, plus and minus
 * values at the current index, in that order.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AverageDirectionalMovementIndex extends Indicator
{
    private ArrayList<IndicatorValue> m_Map;
	/**
	 * Pattern "0" shows the values as whole numbers.
	 */
	private DecimalFormat m_Format = new DecimalFormat("0");
    private ChartLine m_Adx = this.CreateLine();

    /**
     * Per-bar sums of directional moves and true range, each built from the previous bar's value.
     */
    private ChartList m_PlusDM14 = this.CreateList();
    private ChartList m_MinusDM14 = this.CreateList();
    private ChartList m_TRange = this.CreateList();

    private ChartLine m_DMIP = this.CreateLine();
    private ChartLine m_DMIM = this.CreateLine();
    /**
     * DX per bar, the input to the ADX average.
     */
    private ChartList m_DMI = this.CreateList();

    private int m_Length;
    
    public AverageDirectionalMovementIndex(AverageDirectionalMovementIndexSettings settings)
    {
    	this.m_DMIP.setColor(settings.getPColor());
    	this.m_DMIM.setColor(settings.getMColor());
        this.m_Adx.setColor(settings.getColor());
        this.m_Length = settings.getLength();
        
        super.setEmbedded(false);
    }
    
	@Override
	public ArrayList<IndicatorValue> getPositionBar(){
		int i;
		// A new list is built on every call, so a returned list is not changed by later calls.
		this.m_Map = new ArrayList<IndicatorValue>();
		this.m_Map.clear();

		i = super.getIndex();
		this.m_Map.add(new IndicatorValue(this.m_Adx.getColor(), this.m_Adx.get(i)));
		
		this.m_Map.add(new IndicatorValue(this.m_DMIP.getColor(), this.m_DMIP.get(i)));
		
		this.m_Map.add(new IndicatorValue(this.m_DMIM.getColor(), this.m_DMIM.get(i)));
		
		
		return this.m_Map;
	}

    public String getCaption() 
    { 
        // For length 14 the caption reads "ADX(14)".
        return String.format("ADX(%d)", this.m_Length); 
    }

	@Override
	public DecimalFormat getFormat() {
		return this.m_Format;
	}
    
    protected void OnCalculate(int index)
    {
        if (index >= 0)
        {
            this.DMIAll(index, m_Length);
            // ADX stays NaN up to bar m_Length, since DX is first defined at bar m_Length + 1.
            if (index > this.m_Length)
            {
                // n counts bars since the first DX. With m_Length 14, bar 15 gives n 0 and ADX
                // equals that DX; bar 28 gives n 13, the mean of DX over bars 15 to 28; from bar
                // 29 the smoothing branch applies, ADX = (previous ADX * 13 + DX) / 14.
                int n = index - (this.m_Length + 1);
                if (n < this.m_Length)
                {
                    // Plain average of the DMI values available so far
                    double summ = 0;
                    // Any NaN DX in the window makes the average NaN.
                    for (int i = 0; i <= n; i++)
                        summ += this.m_DMI.get(index - i);

                    this.m_Adx.set(index, summ / (n + 1));
                }
                else
                    this.m_Adx.set(index, (this.m_Adx.get(index - 1) * (this.m_Length - 1) + this.m_DMI.get(index)) / this.m_Length);
            }
            else
                this.m_Adx.set(index, Double.NaN);
        }
    }

    /**
     * Needs index >= 1. Stretches the bar's range to the previous close: previous close 10, high
     * 12, low 9 gives 12 - 9 = 3; previous close 13 gives 13 - 9 = 4.
     */
    private double TrueRange(int index)
    {
    	return Math.max(this.Close().get(index-1),this.High().get(index)) - Math.min(this.Close().get(index-1), this.Low().get(index));
    }

    private void DMIAll(int index, int length)
    {
        if (index > 0)
        {
            // Up-move of the high and down-move of the low, each clamped to 0, also when either
            // price is NaN.
            double plusDM = this.High().get(index) - this.High().get(index - 1);
            if (plusDM < 0 || Double.isNaN(plusDM))
                plusDM = 0;

            double minusDM = this.Low().get(index - 1) - this.Low().get(index);
            if (minusDM < 0 || Double.isNaN(minusDM))
                minusDM = 0;

            // Up to bar length the sums are plain totals and the lines stay NaN.
            if (index <= length)
            {
                this.m_TRange.set(index, this.m_TRange.get(index - 1) + TrueRange(index));
                // Only the larger move counts; equal moves add 0 to both sums.
                this.m_PlusDM14.set(index, this.m_PlusDM14.get(index - 1) + ((plusDM > minusDM) ? plusDM : 0));
                this.m_MinusDM14.set(index, this.m_MinusDM14.get(index - 1) + ((minusDM > plusDM) ? minusDM : 0));
                this.m_DMI.set(index, Double.NaN);

                this.m_DMIP.set(index, Double.NaN);
                this.m_DMIM.set(index, Double.NaN);
            }
            else
            {
                // Past length each sum loses 1/length of itself and gains the new value: with
                // length 14, a previous 28 and a new true range 3 gives 28 - 2 + 3 = 29.
                this.m_TRange.set(index, m_TRange.get(index - 1) - this.m_TRange.get(index - 1) / length + TrueRange(index));
                this.m_PlusDM14.set(index, this.m_PlusDM14.get(index - 1) - this.m_PlusDM14.get(index - 1) / length + ((plusDM > minusDM) ? plusDM : 0));
                this.m_MinusDM14.set(index, this.m_MinusDM14.get(index - 1) - this.m_MinusDM14.get(index - 1) / length + ((minusDM > plusDM) ? minusDM : 0));
                // A zero true-range sum would divide by zero, so the bar gets NaN instead.
                if (this.m_TRange.get(index) != 0)
                {
                    this.m_DMIP.set(index, 100 * this.m_PlusDM14.get(index) / this.m_TRange.get(index));
                    this.m_DMIM.set(index, 100 * this.m_MinusDM14.get(index) / this.m_TRange.get(index));
                    double summ = this.m_DMIP.get(index) + this.m_DMIM.get(index);
                    // Zero only when both lines are 0; DX is then 0 rather than NaN.
                    if (summ != 0)
                        this.m_DMI.set(index, 100 * Math.abs(this.m_DMIP.get(index) - this.m_DMIM.get(index)) / summ);
                    else
                    	this.m_DMI.set(index, 0.0);
                }
                else
                {
                    this.m_DMI.set(index, Double.NaN);

                    this.m_DMIP.set(index, Double.NaN);
                    this.m_DMIM.set(index, Double.NaN);
                }
            }
        }
        else
        {
        	// Bar 0 has no previous bar, so it seeds the sums with 0 for the bars that follow.
        	this.m_DMI.set(index, Double.NaN);

            this.m_DMIP.set(index, Double.NaN);
            this.m_DMIM.set(index, Double.NaN);

            this.m_TRange.set(index, 0.0);
            this.m_PlusDM14.set(index, 0.0);
            this.m_MinusDM14.set(index, 0.0);
        }
    }
}
