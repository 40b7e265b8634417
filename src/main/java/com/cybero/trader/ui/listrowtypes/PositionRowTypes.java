/*
 * Integer ids 0 to 4 naming the row kinds shown for a position, from bid/ask through SL and TP to
 * the orders header.
 */
package com.cybero.trader.ui.listrowtypes;

public class PositionRowTypes {
   
    public static final int BidAskRow = 0;
    public static final int VolumeRow = 1;
    public static final int SlRow = 2;
    public static final int TpRow = 3;
    public static final int OrdersHeader = 4;
}
