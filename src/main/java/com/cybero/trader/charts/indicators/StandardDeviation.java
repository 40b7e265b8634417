/*
 * Plots a deviation line of closing prices in its own pane, with the scale floored at zero. For
 * each bar it takes the SMA of closes over the length and squares the close's distance from that
 * mean. It then averages those squares with a second SMA over the same length and takes the square
 * root.
 */
package com.cybero.trader.charts.indicators;

import com.cybero.trader.charts.ChartLine;
import com.cybero.trader.charts.ChartList;
import com.cybero.trader.charts.ChartRange;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StandardDeviation extends Indicator {
	
	private DecimalFormat m_Format = new DecimalFormat("0");

	private ChartLine m_Line = CreateLine();

	private ChartList m_Mean;	

	private int m_Length;	

	private ChartList m_Squared;
	private ChartList m_Dev2;


	public StandardDeviation (StandardDeviationSettings set){
		super();
	    // set the color
	    m_Line.setColor(set.getColor());
	    // create list
	    m_Mean = CreateList();

	    // get the length
	    m_Length = set.getLength();
	    
	    //create list
	    m_Squared = CreateList();
	    m_Dev2 = CreateList();
	    
	    // not on top of the candles
	    super.setEmbedded(false);

	}

	  
	  @Override
	  public ArrayList<IndicatorValue> getPositionBar() {
	    m_List = new ArrayList<IndicatorValue>();
	    m_List.clear();
	    int Index = super.getIndex();
	    m_List.add(new IndicatorValue(m_Line.getColor(), m_Line.get(Index)));
	    return m_List;
	  }
	  private ArrayList<IndicatorValue> m_List;
	  
	  @Override
	  public String getCaption() {
	    return String.format("StdDev(%d)", m_Length);
	  }
	  
	  @Override
	  public DecimalFormat getFormat() {
	    return m_Format;
	  }
	 
	  @Override
	  protected void OnCalculate(int index){
	
		SMA(Close(),m_Mean,index,m_Length);
		
	    // Each squared term uses the mean of the window ending at its own bar, not the mean of the
	    // current window.
	    double d = Close().get(index) - m_Mean.get(index);
	    m_Squared.set(index,d * d);	
	    SMA(m_Squared,m_Dev2,index,m_Length);
	    // Example: an averaged square of 4 gives a line value of 2.
	    m_Line.set(index, Math.sqrt(m_Dev2.get(index)));
	    
	  }
	  
	  @Override
	  public void CheckRange(ChartRange range) {
	    // Only the minimum is fixed; the maximum stays as the base class computed it.
	    super.CheckRange(range);

	    // show zero line
	    range.Minimum = 0;
	  }

}
