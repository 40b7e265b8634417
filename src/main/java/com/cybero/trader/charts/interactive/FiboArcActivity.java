package com.cybero.trader.charts.interactive;

/** Editor of a FiboArc's line and level styles. */
public class FiboArcActivity extends FiboObjectActivity {

	@Override
	protected String getObjectName() {
		return "FiboArc";
	}
}
