/*
 * Integer ids 0 to 3 for toolbar strings, with None as -1.
 */
package com.cybero.trader.ui.types;

public abstract class ToolBarStringTypes {
  
  public static final int None = -1;
  public static final int Bill = 0;
  public static final int Balance = 1;
  public static final int Profit = 2;
  public static final int Funds = 3;
}
