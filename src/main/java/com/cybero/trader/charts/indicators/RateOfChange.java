/*
 * Plots the percent change of the close over m_Length bars and hands back the value at the current
 * index for the position bar.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;

import java.util.ArrayList;

public class RateOfChange extends Indicator {

    private int m_Length = 14;
    private ChartLine m_ROC;
    private int m_ColorPositionBarPrice;
    private int m_Color;
    private int m_Index;

    private ArrayList<IndicatorValue> m_Map;

    public RateOfChange(RateOfChangeSettings settings) {

	m_Length = settings.getLength();

	m_ROC = CreateLine();
	m_ROC.setColor(settings.getColor());
	m_ColorPositionBarPrice = settings.getColor();
	super.setEmbedded(false);

    }

    @Override
    public String getCaption() {

	return String.format("RoC(%d)", m_Length);

    }

    @Override
    protected void OnCalculate(int index) {

	// With length 14, a close of 105 against 100 fourteen bars earlier gives (1.05 - 1) * 100 = 5.
	m_ROC.set(index, (Close().get(index) / Close().get(index - m_Length) - 1) * 100);

    }

    @Override
    public ArrayList<IndicatorValue> getPositionBar() {

	// Each call builds a new one-entry list of the settings color and the RoC at super.getIndex().
	m_Map = new ArrayList<IndicatorValue>();
	m_Map.clear();
	int index = super.getIndex();
	m_Map.add(new IndicatorValue(m_ColorPositionBarPrice, m_ROC.get(index)));
	return m_Map;
    }

}
