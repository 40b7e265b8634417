package com.cybero.trader.wheel;

/**
 * Text-based adapter. getItem may return null, so callers must handle missing items.
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets maximum item width
	 * @return the maximum item width
	 */
	public int getMaximumLength();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
}
