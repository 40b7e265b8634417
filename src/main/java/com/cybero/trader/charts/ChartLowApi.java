/*
 * Handles chart touches through the timeline, canvas, series and chart passed to it. A press
 * records the drag origin and its time, and a release records finishtouch. A move scrolls, builds
 * an OHLC readout, or notifies the chart's listeners, depending on the "m_StateFix" preference. A
 * press within 1000 ms of the previous release is only logged as a double touch.
 */
package com.cybero.trader.charts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;

public class ChartLowApi {
	
	private int m_PositionBar;
	private Context m_Context;
	private Timeline m_Timeline;
	private ChartCanvas m_Canvas;
	private ChartSeries m_Series;
	private float getXTouch;
	private float getYTouch;
	float originalX = 0;
	int originalPosition = 0;
	private Chart m_Chart;
	private int m_StateFix;
	private ArrayList<String> m_RealBar ; 
	/**
	 * Time of the last release in epoch milliseconds. It starts at 0, so the first press is never
	 * within 1000 ms of it.
	 */
	public long finishtouch; 
	private long gestureStartTime;
	
	/**
	 * Re-reads the preference on every call. At 0 it drops the stored readout, so the result stays
	 * null until a move with the preference at 1 rebuilds it.
	 */
	public ArrayList<String> getRealBar(){
		SharedPreferences appPreferences = m_Context.getSharedPreferences(
				"CybeRoPrefs", Context.MODE_PRIVATE);
			m_StateFix = appPreferences.getInt("m_StateFix", 0);
		    if(m_StateFix == 0){
		    	m_RealBar = null;
		    }
		return m_RealBar;	
	}	

	public ChartLowApi(Context context, Timeline timeline, ChartCanvas canvas,
			ChartSeries series, Chart myChart) {
		super();
		this.m_Timeline = timeline;
		this.m_Context = context;
		this.m_Canvas = canvas;
		this.m_Series = series;
		this.m_Chart = myChart;
	}

	public boolean TouchLowEvent(MotionEvent event){
		final int action = event.getAction();
		int sdk = Build.VERSION.SDK_INT;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:{
				
			originalX = event.getX();
			originalPosition = m_Timeline.getPosition();			
			Calendar cal = Calendar.getInstance();
			long starttouch =  cal.getTimeInMillis();
			gestureStartTime = starttouch;

			try {
				// Example: a release at 10000 and a press at 10600 give 600, which is under 1000,
				// so a double touch is logged.
				long timer = starttouch - finishtouch;
				if(timer < 1000){
					Log.e("gestureStartTime", String.valueOf(starttouch));
					Log.e("finishtouch", String.valueOf(finishtouch));
					Log.e("time", String.valueOf(timer));
					Log.e("Tag", "double touch");																			
			}
															
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Tag", "Error");
			}	            		
            break;
            
		}
		
case MotionEvent.ACTION_UP:
			
			Calendar cal = Calendar.getInstance();
			finishtouch = cal.getTimeInMillis();				
			break;
		case MotionEvent.ACTION_MOVE: {
			SharedPreferences appPreferences = m_Context.getSharedPreferences(
					"CybeRoPrefs", Context.MODE_PRIVATE);
				m_StateFix = appPreferences.getInt("m_StateFix", 0);
		if(m_StateFix == 0){
			
			float deltaX = event.getX() - originalX;
        	// Same conversion as a scroll: a 50 px move with bar width 10 lowers the position by 5
        	// bars, with partial bars truncated.
        	float m_BarWidthInMilliseconds = deltaX / m_Canvas.getBarWidth();
			m_Timeline.setPosition(originalPosition - (int)m_BarWidthInMilliseconds);
			m_Chart.needRepaint();
			break;
			
		}
		else {
			if(m_StateFix == 1){
			try {
			getXTouch = event.getX();
			getYTouch  = event.getY();		
			String touchX= String.valueOf(event.getX());
			Double valueX = Double.parseDouble(touchX); 	              		
			int m_X = valueX.intValue();		          			
			// The touch x is truncated to whole pixels before the bar lookup.
			m_PositionBar = m_Timeline.getIndexAt(m_X);
			m_RealBar = new ArrayList<String>();
			m_RealBar.clear();
			double valueBar = m_Series.getOpen().get(m_PositionBar);
			// Each value uses four decimals whatever the instrument's decimals are. Zero and NaN
			// values are skipped, so the list can hold fewer than four entries.
			if(valueBar != 0 && !Double.isNaN(valueBar)){
				m_RealBar.add(String.format("%.4f",valueBar));
			}
			valueBar = m_Series.getHigh().get(m_PositionBar);
			if(valueBar != 0 && !Double.isNaN(valueBar)){
				m_RealBar.add(String.format("%.4f",valueBar));
			}
			valueBar = m_Series.getLow().get(m_PositionBar);
			if(valueBar != 0 && !Double.isNaN(valueBar)){
				m_RealBar.add(String.format("%.4f",valueBar));
			}
			valueBar = m_Series.getClose().get(m_PositionBar);
			if(valueBar != 0 && !Double.isNaN(valueBar)){
				m_RealBar.add(String.format("%.4f",valueBar));
			}
			m_Chart.needRepaint();		            
			}
			catch (Exception ex){
				ex.printStackTrace();
			}						
			}else
			{
				// Mode 2 records the touch and lets the chart notify its action listeners.
				if(m_StateFix == 2){
					getXTouch = event.getX();
         			getYTouch  = event.getY();
         			m_Chart.notifyActionListeners();
         			m_Chart.needRepaint();
         			}
				}
				}
			break;	
	        	
			}
		
		default:
			break;
		
		}
		
		// Every event is consumed, whatever the action or mode.
		return true;
	}

}
