package com.cybero.trader.wheel;

public interface OnWheelActionListener {

	/**
	 * Callback methods invoked when the wheel is scrolled down or up
	 * @param wheel the wheel view 
	 */
	public void onScrollDown(WheelView wheel);
	/**
	 * NumberScroll handles this by moving the previous wheel back one item.
	 */
	public void onScrollUp(WheelView wheel);
}
