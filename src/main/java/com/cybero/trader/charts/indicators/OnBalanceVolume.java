/*
 * Computes on-balance volume as one chart line in the configured colour, with a reference level at
 * 0. OnCalculate builds each value from the previous one, and getPositionBar reports the value at
 * the indicator's current index with the line colour.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLevel;
import com.cybero.trader.charts.ChartLine;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OnBalanceVolume extends Indicator 
{
    /**
     * The pattern "0" shows values as whole numbers.
     */
    private DecimalFormat m_Format = new DecimalFormat("0");
	private ChartLine m_Line;
	private ArrayList<IndicatorValue> m_List;
    
    public OnBalanceVolume(OnBalanceVolumeSettings settings)
    {
    	m_Line = CreateLine();
    	m_Line.setColor(settings.getColor());
    	getLevels().add(new ChartLevel(0));
    	super.setEmbedded(false);
    }
    
    @Override public ArrayList<IndicatorValue> getPositionBar() 
    {
    	m_List = new ArrayList<IndicatorValue>();
    	m_List.clear();
    	int index = super.getIndex();
    	m_List.add(new IndicatorValue(m_Line.getColor(), m_Line.get(index)));
    	return m_List;
    }
    
    @Override public String getCaption()
	{
		return "OBV";
	}
    
    @Override public DecimalFormat getFormat()
	{
		return m_Format;
	}
    
    @Override protected void OnCalculate(int index)
	{
	    // Reads the value at index-1, so bars must be calculated in ascending order. Example:
	    // closes 10, 11, 11, 9 with volumes 100, 200, 300, 400 give 0, 200, 200, -200, because an
	    // unchanged close carries the previous total forward.
	    int compare = index <= 0 ? 0 : Double.compare(Close().get(index), Close().get(index-1));
	    
	    if(index <= 0) 
	    {
	    	m_Line.set(index, 0);
	        
	    }
	    else
	    {
	    	m_Line.set(index, m_Line.get(index -1));
		}
	 
	    // volume is added on a rising close and subtracted on a falling one
	    if(compare > 0) m_Line.set(index, m_Line.get(index) + Volume().get(index)); 
	        
	    else if(compare < 0) m_Line.set(index, m_Line.get(index) - Volume().get(index));
	}
}
