package com.cybero.trader.wheel;

/**
 * NumberScroll reads the new current item only when scrolling finishes.
 */
public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view
	 */
	public void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view
	 */
	public void onScrollingFinished(WheelView wheel);
}
