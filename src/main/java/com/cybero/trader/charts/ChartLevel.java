/*
 * A horizontal chart level: a value with color, text, alignment, comment and a position flag. Its
 * Y value can be read and set only from inside this package.
 */
package com.cybero.trader.charts;

import android.graphics.Color;

public class ChartLevel 
{
	public double value;
	public int color;
	public String text;
	
	private int m_Alignment = 0;
	private String m_Comment;
	
	private boolean m_IsPosition = false;
	
	public ChartLevel(double theValue, int theColor)
	{
		super();
	
		value = theValue;
		color = theColor;
	}

	/**
	 * Chains to a level at 0 with the light gray color.
	 */
	public ChartLevel()
	{
		this(0);
	}

	public ChartLevel(double theValue)
	{
		this(theValue, Color.LTGRAY);
	}

	public boolean getIsPosition() 
	{
		return m_IsPosition;
	}

	public void setIsPosition(boolean value) 
	{
		m_IsPosition = value;
	}

	public String getComment() 
	{
		return m_Comment;
	}

	public void setComment(String value) 
	{
		this.m_Comment = value;
	}

	private int m_Y;
	int getY() 
	{
		return m_Y;
	}

	void setY(int value) 
	{
		this.m_Y = value;
	}

	public int getAlignment() 
	{
		return m_Alignment;
	}

	public void setAlignment(int value) 
	{
		this.m_Alignment = value;
	}	
	
	
}
