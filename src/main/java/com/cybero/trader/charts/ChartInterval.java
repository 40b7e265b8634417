/*
 * Chart interval constants in minutes, with short labels. getName maps 240 to "H4", and any
 * unlisted count to "M" plus the number, e.g. 2 gives "M2".
 */
package com.cybero.trader.charts;

public class ChartInterval 
{
	public static final int M1 = 1;
	public static final int M5 = 5;
	public static final int M15 = 15;
	public static final int M30 = 30;
	public static final int H1 = 60;
	public static final int H4 = 4 * 60;
	public static final int D1 = 24 * 60;
	public static final int W1 = 7 * 24 * 60;
	
	private ChartInterval()
	{
		super();
	}

	public static String getName(int interval) 
	{
		String value;
		switch (interval)
		{
		case M1:
			value = "M1";
			break;
		case M5:
			value = "M5";
			break;
		case M15:
			value = "M15";
			break;
		case M30:
			value = "M30";
			break;
		case H1:
			value = "H1";
			break;
		case H4:
			value = "H4";
			break;
		case D1:
			value = "D1";
			break;
		case W1:
			value = "W1";
			break;
			default:
				// Unlisted values fall back to a minute label, so the method never returns null.
				value = String.format("M%d", interval);
				break;
		}		
		return value;
	}
}
