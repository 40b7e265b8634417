/*
 * A series of doubles indexed by bar and shifted by a displacement. get and set subtract
 * m_Displace before indexing; out-of-range reads return NaN and out-of-range writes are dropped. A
 * read-only list ignores set.
 */
package com.cybero.trader.charts;

import java.util.ArrayList;

public class ChartList implements IChartList
{
	private ArrayList<Double> m_List = new ArrayList<Double>();
	private int m_Displace = 0;
	private boolean m_ReadOnly;

	public ChartList(boolean readOnly) {
		super();

		m_ReadOnly = readOnly;
	}

	void setValue(int index, double value)
	{
		if (index >= 0 && index < m_List.size())
		{
			m_List.set(index, value);
		}
	}

	@Override
	public double get(int index) 
	{
		// Example: with displacement 3, get(5) reads element 2, and get(2) gives position -1, so
		// it returns NaN.
		int pos = index - m_Displace;
		if (pos >= 0 && pos < m_List.size())
			return m_List.get(pos);
		return Double.NaN;
	}
	
	@Override
	public void set(int index, double value) 
	{		
		int pos = index - m_Displace;		
		if (!m_ReadOnly)
		{
			setValue(pos, value);
		}
	}

	ArrayList<Double> getList()
	{
		return m_List;
	}

	public int getDisplace() 
	{
		return m_Displace;
	}

	public void setDisplace(int value) 
	{
		this.m_Displace = value;
	}
}
