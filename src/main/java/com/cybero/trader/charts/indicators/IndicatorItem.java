/*
 * Holds a fixed list of indicator names grouped by kind (overlap, trend, volatility, momentum,
 * volume), which the constructor fills once.
 */
package com.cybero.trader.charts.indicators;

import java.util.ArrayList;

public class IndicatorItem {

	private ArrayList<String> al = new ArrayList<String>();

	public IndicatorItem() {
		ListIndicators();
	}
	
	/**
	 * Appends without clearing the list, so each extra call adds every name again.
	 */
	public void ListIndicators() {
		// INDICATORI OVERLAP
		al.add("MovingAverages");

		// INDICATORI TREND
		al.add("BearsPower");
		al.add("Parabolic");
		al.add("Ichimoku");
		al.add("Alligator");

		// INDICATORI VOLATILITA
		al.add("AverageTrueRange");

		// INDICATORI MOMENTUM
		al.add("AccelerationDeceleration");
		al.add("AverageDirectionalMovementIndex");
		al.add("AwesomeOscillator");
		al.add("BollingerBands");
		al.add("BullsPower");
		al.add("CommodityChannelIndex");
		al.add("DeMarker");
		al.add("Envelopes");
		al.add("ForceIndex");
		al.add("Gator");
		al.add("MACD");
		al.add("MarketFacilitationIndex");
		al.add("Momentum");
		al.add("MoneyFlowIndex");
		al.add("MovingAverageOscillator");
		al.add("OnBalanceVolume");
		al.add("RateOfChange");
		al.add("RelativeStrengthIndex");
		al.add("RelativeVigorIndex");
		al.add("StandardDeviation");
		al.add("StochasticOscillator");
		al.add("StochasticRSI");
		al.add("UltimateOscillator");
		al.add("Volume");
		al.add("WilliamsPercentRange");

		// INDICATORI VOLUME
		al.add("AccumulationDistribution");
	}
}
