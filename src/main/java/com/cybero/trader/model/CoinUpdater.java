/*
 * A callback interface with a single no-argument updateCoin notification.
 */
package com.cybero.trader.model;

public interface CoinUpdater {
	public void updateCoin();
}
