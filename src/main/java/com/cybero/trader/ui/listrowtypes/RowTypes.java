/*
 * Integer ids stored in ListItem's type field, with Unknown (-1) for unset rows. Each header id
 * sits next to the id of its content rows.
 */
package com.cybero.trader.ui.listrowtypes;

public class RowTypes {
    
    public static final int Unknown = -1;

    public static final int PositionHeader = 0;
    public static final int Position = 1;

    public static final int QuoteHeader = 2;
    public static final int Quote = 3;
    
    public static final int SignalHeader = 4;
    public static final int Signal = 5;
    /**
     * Takes 8 because 6 and 7 belong to order rows, and ids must stay distinct.
     */
    public static final int QuoteHeader2 = 8;
    
    public static final int OrderHeader = 6;
    public static final int Order = 7;
}
