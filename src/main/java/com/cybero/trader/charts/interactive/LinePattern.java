/*
 * Line stroke patterns; indexOf gives each one's position in this declaration, with Solid taking
 * the default 0.
 */
package com.cybero.trader.charts.interactive;

public enum LinePattern { Solid, Dash1, Dash2, DashDot1, DashDot2;

	public static int indexOf(LinePattern pattern) {
		
		int ret = 0;
		switch (pattern) {
		case Dash1:
			ret = 1;
			break;
		case Dash2:
			ret = 2;
			break;
		case DashDot1:
			ret = 3;
			break;
		case DashDot2:
			ret = 4;
			break;
		}
		return ret;
	}
}
