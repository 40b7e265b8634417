package com.cybero.trader.charts.interactive;

/** Editor of a FiboFan's line and level styles. */
public class FiboFanActivity extends FiboObjectActivity {

	@Override
	protected String getObjectName() {
		return "FiboFan";
	}
}
