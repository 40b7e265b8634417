package com.cybero.trader.wheel;

/**
 * NumberScroll answers a click by making the clicked index the current item.
 */
public interface OnWheelClickedListener {

	/**
	 * Callback method to be invoked when current item clicked 
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	public void onItemClicked(WheelView wheel, int itemIndex);
}
