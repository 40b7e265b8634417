/*
 * A callback interface that is handed a list of CoinData objects.
 */
package com.cybero.trader.model;

import java.util.ArrayList;

public interface CoinListUpdater {
	public void updateCoinList(ArrayList<CoinData> list);
}
