/*
 * Shared palette of ARGB color ints for chart drawing, built with android.graphics.Color. The bull
 * bar and bull body use one RGB triple and the bear pair another, while the drawing tools take
 * Color constants.
 */
package com.cybero.trader.charts;

import android.graphics.Color;

public class ChartColor {

	public static final int AliceBlue = Color.rgb(20,20, 20);
	public static final int BullBar = Color.rgb(136, 174, 52);
	public static final int BearBar = Color.rgb(223, 48, 42);
	public static final int BullBody = Color.rgb(136, 174, 52);
	public static final int BearBody = Color.rgb(223, 48, 42);
	public static final int FiboColor = Color.CYAN;
	public static final int GannColor = Color.DKGRAY;
	public static final int TrendColor = Color.MAGENTA;
	public static final int ChannelColor = Color.rgb(0,128,192); 
	public static final int GridPen = Color.GRAY;
	public static final int AnyLine = Color.YELLOW;
	public static final int Caption = Color.RED;
	public static final int LinePen = Color.WHITE;
	
}
