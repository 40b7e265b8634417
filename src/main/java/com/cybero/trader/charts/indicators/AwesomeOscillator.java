/*
 * Computes the Awesome Oscillator. Each bar's median price is averaged over 5 and 34 bars, and the
 * difference of the two averages is stored in m_AO. Painting draws a vertical bar in the increase
 * colour when the value rose from the previous bar and in the decrease colour otherwise.
 * getPositionBar reports the current value with the same colour choice. A zero level is added, and
 * the indicator is marked as not embedded.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartList;

import java.util.ArrayList;

public class AwesomeOscillator extends Indicator {

    public AwesomeOscillator(AwesomeOscillatorSettings settings) {
        m_DecPen = settings.getDecPen();
        m_IncPen = settings.getIncPen();
        getLevels().add(new ChartLevel(0.0));
        super.setEmbedded(false);
    }

    @Override
    public String getCaption() {
        return "AO";
    }
    
	private ArrayList<IndicatorValue> m_List;
	/**
	 * A scratch field shared by getPositionBar and onPaint. Each of them resets it to the decrease
	 * colour before use.
	 */
	private int pen;

	public ArrayList<IndicatorValue> getPositionBar() {
		m_List = new ArrayList<IndicatorValue>();
		m_List.clear();
		
		int index = super.getIndex();
		pen = m_DecPen;
		
		double arr_ao, arr_ao_prev;
		arr_ao = m_AO.get(index);
		arr_ao_prev = m_AO.get(index-1);
		
		// If either value is NaN, the decrease colour is kept.
		if (!Double.isNaN(arr_ao) && 
			!Double.isNaN(arr_ao_prev)) {
			if (arr_ao > arr_ao_prev) pen = m_IncPen;
		}
		
        m_List.add(new IndicatorValue(pen, m_AO.get(index)));

		return m_List;
	}

    @Override
    protected void OnCalculate(int index) {
        // Median price, for example high 12 and low 8 give 10.
        m_Median.set(index, (High().get(index) + Low().get(index)) / 2.0);
        SMA(m_Median, m_Sma5, index, 5);
        SMA(m_Median, m_Sma34, index, 34);
        // Positive when the 5-bar average is above the 34-bar one, for example 10.5 - 10.0 = 0.5.
        m_AO.set(index, m_Sma5.get(index) - m_Sma34.get(index));
    }

    @Override
    protected void onPaint(int index) {
    	pen = m_DecPen;
    	
    	double arr_ao, arr_ao_prev;
    	arr_ao = m_AO.get(index);
    	arr_ao_prev = m_AO.get(index-1);
    	
    	// Bars where either value is NaN are skipped, so they are neither drawn nor passed to
    	// minMax.
    	if (!Double.isNaN(arr_ao) && 
    		!Double.isNaN(arr_ao_prev)) {
    	   if (arr_ao > arr_ao_prev) pen = m_IncPen;
    	   // Called with 0 and the current value as its two end values.
    	   DrawVLine(pen, 0, arr_ao);
           minMax(arr_ao);
    	}
    }

    private ChartList m_Median = CreateList();
    private ChartList m_Sma5 = CreateList();
    private ChartList m_Sma34 = CreateList();
    private ChartList m_AO = CreateList();
    private int m_IncPen;
    private int m_DecPen;
}
