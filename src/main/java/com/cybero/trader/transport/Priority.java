package com.cybero.trader.transport;

/**
 * The priority of a transport message (Low or Normal).
 */
public enum Priority
{
	/**
	 * Low matches flag 0 and Normal matches flag 1 in ClientListener.
	 */
	Low, Normal
};
