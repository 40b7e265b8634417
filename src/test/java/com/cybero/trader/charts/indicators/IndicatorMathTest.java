/*
 * Runs the four moving averages of Indicator with period 3 over the values 1 to 6, checking where
 * each one starts and its first results against hand-worked numbers.
 */
package com.cybero.trader.charts.indicators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybero.trader.charts.IChartList;
import org.junit.Test;

/** The moving averages that the MA indicators (kinds SMA, LWMA, EMA, SMMA) draw, over 1..6. */
public class IndicatorMathTest {

	private static final class Values implements IChartList {
		final double[] v;

		Values(double... v) {
			this.v = v;
		}

		public double get(int i) {
			// Reads outside the array give NaN rather than throwing.
			return i >= 0 && i < v.length ? v[i] : Double.NaN;
		}

		public void set(int i, double value) {
			v[i] = value;
		}

		public int getDisplace() {
			return 0;
		}
	}

	private final Indicator m_Indicator = new Indicator() {
	};
	private final Values m_Data = new Values(1, 2, 3, 4, 5, 6);

	private Values run(int kind) {
		// The output starts as zeros, so a NaN read back was written by the average itself.
		Values out = new Values(new double[6]);
		for (int i = 0; i < 6; i++)
			switch (kind) {
			case MovingAverages.SIMPLE:
				m_Indicator.SMA(m_Data, out, i, 3);
				break;
			case MovingAverages.LINEAR_WEIGHTED:
				m_Indicator.LWMA(m_Data, out, i, 3);
				break;
			case MovingAverages.EXPONENTIAL:
				m_Indicator.EMA(m_Data, out, i, 3);
				break;
			// Any other kind, SMOOTHED included, runs SMMA.
			default:
				m_Indicator.SMMA(m_Data, out, i, 3);
			}
		return out;
	}

	@Test
	public void averagesStartWithAFullWindow() {
		Values sma = run(MovingAverages.SIMPLE);
		assertTrue(Double.isNaN(sma.get(1)));
		// SMA at index 2 is (1+2+3)/3 = 2; at index 5 it is (4+5+6)/3 = 5.
		assertEquals(2, sma.get(2), 1e-9);
		assertEquals(5, sma.get(5), 1e-9);
		Values lwma = run(MovingAverages.LINEAR_WEIGHTED);
		assertTrue(Double.isNaN(lwma.get(1)));
		// LWMA weights the newest value most: (1·1+2·2+3·3)/6 = 14/6.
		assertEquals(14.0 / 6, lwma.get(2), 1e-9);
		Values smma = run(MovingAverages.SMOOTHED);
		assertTrue(Double.isNaN(smma.get(1)));
		assertEquals(2, smma.get(2), 1e-9);
		// SMMA seeds with the SMA of 2, then takes (previous·2 + new)/3 = (4+4)/3.
		assertEquals((2 * 2 + 4) / 3.0, smma.get(3), 1e-9);
	}

	@Test
	public void exponentialAverageSeedsWithTheFirstValue() {
		Values ema = run(MovingAverages.EXPONENTIAL);
		assertEquals(1, ema.get(0), 1e-9);
		// With a factor of 0.5 for period 3: 1 + 0.5·(2−1) = 1.5, then 1.5 + 0.5·(3−1.5) = 2.25.
		assertEquals(1.5, ema.get(1), 1e-9);
		assertEquals(2.25, ema.get(2), 1e-9);
	}
}
