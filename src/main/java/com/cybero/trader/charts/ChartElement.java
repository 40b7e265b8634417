/*
 * Base type for drawable chart elements: it keeps a tooltip string and leaves drawing into a
 * ChartZone to subclasses.
 */
package com.cybero.trader.charts;

abstract class ChartElement
{
	private String m_ToolTip;

	ChartElement(String toolTip)
	{
		super();
		m_ToolTip = toolTip;
	}

	String getToolTip()
	{
		return m_ToolTip;
	}

	abstract void Draw(ChartZone zone);
}
