/*
 * The same moving average indicator as MovingAverages, but configured from
 * MovingAveragesSettings3. It draws one embedded line of the close price, averaged by the kind and
 * period it reads at construction.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;

public class MovingAverages3 extends Indicator {
	/**
	 * Kind codes 0 to 3 choose SMA, LWMA, EMA or SMMA in both the caption and the calculation.
	 */
	public static final int SIMPLE = 0;
	public static final int LINEAR_WEIGHTED = 1;
	public static final int EXPONENTIAL = 2;
	public static final int SMOOTHED = 3;
	private int m_Displace;
	private int m_Period;
	private int m_Kind;
	private ChartLine m_Line;
	
	public MovingAverages3(MovingAveragesSettings3 settings)
	{
		m_Period = settings.getPeriod();
		m_Kind = settings.getKind();
		// Colour, like kind and period, is fixed when the indicator is built.
		m_Line = CreateLine();	
		m_Line.setColor(settings.getColor());
        super.setEmbedded(true);
	}

	@Override
    public String getCaption() {
        
    	String s;
    
    	// For example, kind 3 with period 10 gives "SMMA(10)", and an unknown kind gives
    	// "?MA(10)".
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
		// An unknown kind writes nothing to m_Line at this index.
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
