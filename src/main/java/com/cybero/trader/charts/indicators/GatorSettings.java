/*
 * Holds the settings Gator reads in its constructor: increase and decrease colors, the lips, jaw
 * and teeth SMMA periods, and one displacement for each of those three lists. Each value has a
 * default and its own key. onLoad and onSave pass the values through the reader and writer that
 * IndicatorSettings supplies, and onCreate builds a Gator from the current values. No editing
 * activity is named, because onGetActivityClass returns null.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class GatorSettings extends IndicatorSettings
{

	private int m_IncColor = Color.GREEN;
	private int m_DecColor = Color.RED;
	/**
	 * Defaults give lips 5, teeth 8 and jaw 13. Gator's upper bar is jaw minus teeth and its lower
	 * bar is teeth minus lips.
	 */
	private int m_PeriodLips = 5;
	private int m_PeriodJaw = 13;
	private int m_PeriodTeeth = 8;
	/**
	 * Gator applies these shifts to its lips, jaws and teeth lists through setDisplace.
	 */
	private int m_LDisplace = 3;
	private int m_JDisplace = 8;
	private int m_TDisplace = 5;

	public GatorSettings()
	{
		super("CybeRo.Gator", "Gator", false);
	}

	protected void onLoad(ParamsReader reader)
	{
		// Each read falls back to the field's current value, so a missing key keeps the default
		// shown above.
		this.m_IncColor = reader.getInt("IncColor", this.m_IncColor);
		this.m_DecColor = reader.getInt("DecColor", this.m_DecColor);
		this.m_PeriodLips = reader.getInt("PeriodLips", this.m_PeriodLips);
		this.m_PeriodJaw = reader.getInt("PeriodJaw", this.m_PeriodJaw);
		this.m_PeriodTeeth = reader.getInt("PeriodTeeth", this.m_PeriodTeeth);
		this.m_LDisplace = reader.getInt("LDisplace", this.m_LDisplace);
		this.m_JDisplace = reader.getInt("JDisplace", this.m_JDisplace);
		this.m_TDisplace = reader.getInt("TDisplace", this.m_TDisplace);
	}

	protected void onSave(ParamsWriter writer)
	{
		// Keys must match onLoad's exactly, or a saved value would load back as its default.
		writer.setInt("IncColor", this.m_IncColor);
		writer.setInt("DecColor", this.m_DecColor);
		writer.setInt("PeriodLips", this.m_PeriodLips);
		writer.setInt("PeriodJaw", this.m_PeriodJaw);
		writer.setInt("PeriodTeeth", this.m_PeriodTeeth);
		writer.setInt("LDisplace", this.m_LDisplace);
		writer.setInt("JDisplace", this.m_JDisplace);
		writer.setInt("TDisplace", this.m_TDisplace);
	}

	protected Indicator onCreate()
	{
		return new Gator(this);
	}

	int getIncColor()
	{
		return this.m_IncColor;
	}

	void setIncColor(int value)
	{
		this.m_IncColor = value;
	}

	int getDecColor()
	{
		return m_DecColor;
	}

	void setDecColor(int value)
	{
		this.m_DecColor = value;
	}

	int getPeriodLips()
	{
		return this.m_PeriodLips;
	}

	/**
	 * No range check is done here or in the other setters; the value reaches Gator unchanged.
	 */
	void setPeriodLips(int value)
	{
		this.m_PeriodLips = value;
	}

	int getPeriodJaw()
	{
		return this.m_PeriodJaw;
	}

	void setPeriodJaw(int value)
	{
		this.m_PeriodJaw = value;
	}

	int getPeriodTeeth()
	{
		return this.m_PeriodTeeth;
	}

	void setPeriodTeeth(int value)
	{
		this.m_PeriodTeeth = value;
	}

	int getLDisplace()
	{
		return this.m_LDisplace;
	}

	void setLDisplace(int value)
	{
		this.m_LDisplace = value;
	}

	int getJDisplace()
	{
		return this.m_JDisplace;
	}

	void setJDisplace(int value)
	{
		this.m_JDisplace = value;
	}

	int getTDisplace()
	{
		return this.m_TDisplace;
	}

	void setTDisplace(int value)
	{
		this.m_TDisplace = value;
	}

	@Override
	protected Class<?> onGetActivityClass()
	{
		// Returning null names no activity class for this indicator.
		return null;
	}
}
