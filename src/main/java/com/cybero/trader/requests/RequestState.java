/*
 * Integer codes for the value Request keeps in m_State, with edit (0) as the starting state.
 */
package com.cybero.trader.requests;

public class RequestState {
    public final static int edit         = 0;
    public final static int server       = 1;
    public final static int client       = 2;
    public final static int completed    = 3;
}
