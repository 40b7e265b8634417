/*
 * Integer codes 0 to 3 for the states Unknown, Closed, Opened and Paused.
 */
package com.cybero.trader.model;

public class DayState {
	public static final int Unknown = 0;
	public static final int Closed = 1;
	public static final int Opened = 2;
	public static final int Paused = 3;
}
