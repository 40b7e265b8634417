package com.cybero.trader.wheel;

/**
 * Implementations reshape linear animation progress into the progress actually shown.
 */
public  interface Interpolator {

	/**
	 * Scale progression of animation
	 * @param input value  
	 * @return output value
	 */
	public  float getInterpolation(float input);
}
