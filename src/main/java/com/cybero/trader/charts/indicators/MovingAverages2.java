/*
 * The same moving average indicator as MovingAverages, but configured from
 * MovingAveragesSettings2. It draws one embedded line of the close price, averaged by the kind and
 * period it reads at construction.
 */
package com.cybero.trader.charts.indicators;

import android.annotation.SuppressLint;

import com.cybero.trader.charts.ChartLine;

public class MovingAverages2 extends Indicator {
	/**
	 * Kind codes 0 to 3 select SMA, LWMA, EMA and SMMA in both switches below.
	 */
	public static final int SIMPLE = 0;
	public static final int LINEAR_WEIGHTED = 1;
	public static final int EXPONENTIAL = 2;
	public static final int SMOOTHED = 3;
	private int m_Period;
	private int m_Kind;
	private ChartLine m_Line;
	
	public MovingAverages2(MovingAveragesSettings2 settings)
	{
		m_Period = settings.getPeriod();
		m_Kind = settings.getKind();
		m_Line = CreateLine();	
		m_Line.setColor(settings.getColor());
        super.setEmbedded(true);
	}

	/**
	 * Silences the lint warning that String.format uses the default locale; each format string
	 * only inserts one integer.
	 */
	@SuppressLint("DefaultLocale")
	@Override
    public String getCaption() {
        
    	String s;
    
    	// For example, kind 0 with period 20 gives "SMA(20)", and any code outside 0 to 3 gives
    	// "?MA(20)".
    	switch (m_Kind)
    	{
    		case SIMPLE:
    			s = String.format("SMA(%d)", m_Period);
    			break;
    		case LINEAR_WEIGHTED:
    			s = String.format("LWMA(%d)", m_Period);
    			break;
    		case EXPONENTIAL:
    			s = String.format("EMA(%d)", m_Period);
    			break;
    		case SMOOTHED:
    			s = String.format("SMMA(%d)", m_Period);
    			break;
    		default:
    			s = String.format("?MA(%d)", m_Period);
    			break;
    	}
    	
    	return s;
    }
	
	@Override
	protected void OnCalculate(int index) {
		// An unknown kind leaves m_Line unset at this index.
		switch (m_Kind) 
		{ 
			case SIMPLE: 
				SMA(Close(), m_Line, index, m_Period); 
				break;
			case LINEAR_WEIGHTED: 
    			LWMA(Close(), m_Line, index, m_Period); 
    			break; 
		   	case EXPONENTIAL: 
		   		EMA(Close(), m_Line, index, m_Period); 
		   		break; 
		   	case SMOOTHED: 
		   		SMMA(Close(), m_Line, index, m_Period); 
		   		break; 
		   	default:
		   		break;
		}
    }
}
