package com.cybero.trader.wheel;

/**
 * Both values are passed, so listeners need not track the previous one.
 */
public interface OnWheelChangedListener {

	/**
	 * Callback method to be invoked when value changed
	 * @param wheel the wheel view 
	 * @param oldValue the old wheel value
	 * @param newValue the new wheel value
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
