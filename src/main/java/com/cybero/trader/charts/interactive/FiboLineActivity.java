package com.cybero.trader.charts.interactive;

/** Editor of a FiboLine's line and level styles. */
public class FiboLineActivity extends FiboObjectActivity {

	@Override
	protected String getObjectName() {
		return "FiboLine";
	}
}
