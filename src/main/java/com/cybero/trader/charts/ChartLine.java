/*
 * Plots one indicator line stored in a ChartList. get, set and displacement pass through to the
 * list, and set also tracks the last non-NaN value. paint draws one bar in the current mode into
 * the Indicator's path. setData must run before get, set or paint.
 */
package com.cybero.trader.charts;

import android.graphics.Color;

import com.cybero.trader.charts.indicators.Indicator;

public class ChartLine implements IChartList {

	private int m_Color = Color.WHITE;
	private ChartLineMode m_Mode = ChartLineMode.Line;
	private double m_Last;
	private ChartList m_List;
	private ChartCaption m_Caption = new ChartCaption();
	
	public ChartLine()
	{
		super();
		
		setColor(Color.WHITE);
	}

	public void paint(Indicator view, int index, int realPos)
	{
		// A NaN at this bar skips both the min/max update and all drawing.
		double currentBar = get(realPos);		
		if (!Double.isNaN(currentBar))
		{
			view.minMax(currentBar);
		}
		else
		{
			return;
		}

		if (m_Mode == ChartLineMode.Line)
		{
			// Line mode joins the previous bar to this one, so the first value after a gap draws
			// nothing.
			if (!Double.isNaN(get(realPos - 1))) 
			{
				view.getPath().DrawLine(m_Color, index - 1, get(realPos - 1), index, currentBar, null);
			}
		}						
		else if (m_Mode == ChartLineMode.Histogram)
		{
			view.getPath().DrawVLine(m_Color, index, currentBar, null);
		}
		else if (m_Mode == ChartLineMode.Cross)
		{
			view.getPath().DrawCross(m_Color, index, currentBar, null);
		}
	}

	@Override
	public double get(int index) 
	{
		return m_List.get(index);			
	}

	@Override
	public void set(int index, double value) 
	{
		m_List.set(index, value);
		// NaN values are passed to the list but leave m_Last unchanged.
		if (!Double.isNaN(value)) 
		{
			m_Last = value;
		}		
	}

	public int getColor()
	{
		return m_Color;
	}

	public void setColor(int value)
	{
		// The caption color follows the line color.
		if (m_Color != value)
		{
			m_Color = value;
			m_Caption.setColor(value);
		}
	}

	public ChartLineMode getMode()
	{
		return m_Mode;
	}

	public void setMode(ChartLineMode value)
	{
		m_Mode = value;
	}

	ChartList getData()
	{
		return m_List;
	}

	public void setData(ChartList value)
	{
		m_List = value;
	}

	public ChartCaption getCaption() 
	{
		return m_Caption;
	}

	public double getLast() 
	{
		return m_Last;
	}

	public void setLast(double value) 
	{
		m_Last = value;
	}

	@Override
	public int getDisplace()
	{
		return m_List.getDisplace();
	}

	public void setDisplace(int value)
	{
		m_List.setDisplace(value);
	}	
}
