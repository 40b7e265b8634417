/*
 * Computes envelope bands drawn on the price chart. Each bar's close feeds a simple moving
 * average, and the upper and lower lines sit the deviation percentage above and below it.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;

import java.text.DecimalFormat;

public class Envelopes extends Indicator{
	private DecimalFormat m_Format = new DecimalFormat("0.#####");
	private ChartList m_Sma;
	private ChartLine m_ULine;
	private ChartLine m_DLine;
	private int    m_Period;
	private int    m_Displace;
	private double m_Deviation;
	
	public Envelopes(EnvelopesSettings settings) {
		m_Period 				= settings.getPeriod();
		m_Deviation 			= settings.getDeviation();
		m_Displace 				= settings.getDisplace();
		
		m_Sma = CreateList();
		m_ULine = CreateLine();
		m_ULine.setColor(settings.getUColor());
		m_DLine = CreateLine();
		m_DLine.setColor(settings.getLColor());
		
		super.setEmbedded(true);
	}

    @Override public DecimalFormat getFormat()  { return m_Format; }
    /**
     * With period 14 and deviation 0.05 the caption reads "Env(14,0.05)".
     */
    @Override public String        getCaption() { return String.format("Env(%s,%s)", getFormat().format(m_Period), getFormat().format(m_Deviation));}
    
    @Override protected void OnCalculate(int index) {
    	SMA(Close(), m_Sma, index, m_Period);
    	// Both bands are written displace bars ahead of the average. For example, SMA 100,
    	// deviation 0.05 and displace 2 place 100.05 and 99.95 at index + 2.
    	m_ULine.set(m_Displace + index, m_Sma.get(index) * (1 + (m_Deviation / 100)));
    	m_DLine.set(m_Displace + index, m_Sma.get(index) * (1 - (m_Deviation / 100)));
    }  
}
