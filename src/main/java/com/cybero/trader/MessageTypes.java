/*
 * Integer codes sent in the what field of handler messages; PositionList's handler switches on
 * most of them to update connection status, the progress dialog, the toolbar and the position
 * rows.
 */
package com.cybero.trader;

public abstract class MessageTypes {
	public final static int First_Connection = 0;
	public final static int Error_Network = 1;
	public final static int Error_Password = 2;
	public final static int OnLine = 3;
	public final static int DisconnectedByUser = 4;
	public final static int UpdateToolBar = 5;
	public final static int Delta = 6;
	public final static int News = 7;
	public final static int Start_Connection = 8;
	public final static int OffLine = 9;
	public final static int NewVersion = 10;
	public final static int Charts = 11;
	public final static int FirstDelta = 12;

}
