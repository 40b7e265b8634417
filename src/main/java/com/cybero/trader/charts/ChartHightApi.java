/*
 * Turns touches on the chart into scrolling, pinch zoom, dragging of the selected object, an OHLC
 * readout under the finger, and double-tap navigation to another screen. onTouchEvent handles each
 * action in turn: a press records the drag origin and starts gesture timing, a second finger
 * starts zoom, a move acts according to the "m_StateFix" preference, and a release ends the drag
 * or zoom and may finish a tap or double tap. The `mode` field keeps gesture state from one event
 * to the next. On a double tap, getFlagMode picks the screen to start.
 */
package com.cybero.trader.charts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.cybero.trader.charts.indicators.Indicator;
import com.cybero.trader.ui.OrderChartActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartHightApi extends Chart{

	/**
	 * Gesture states held in `mode`; they persist across events, so a completed TAP can become
	 * DOUBLE_TAP on the next press.
	 */
	static final short NONE = 0;
	static final short DRAG = 1;
	static final short ZOOM = 2;
	static final short TAP = 3;
	static final short DOUBLE_TAP = 4;
	static final short POST_GESTURE = 5;
	short mode = NONE;
	/**
	 * Finger spacing at the last zoom step; zoom changes only when the current spacing differs
	 * from it by more than 20 px.
	 */
	float oldDist=0;
	PointF mid = new PointF();
	/**
	 * A release sooner than this after the gesture start becomes TAP; a later one is only logged
	 * as a long press and leaves mode NONE.
	 */
	static final long LONG_PRESS_THRESHOLD_MS = 2000;
    /**
     * Measured from the first press of a double tap, because the second nearby press keeps
     * gestureStartTime. Example: press at 0 ms, release at 300 (TAP), press at 500 (DOUBLE_TAP),
     * release at 700, which is under 1000, so the double tap fires.
     */
    static final long MAX_DOUBLE_TAP_MS = 1000;
    static final float MIN_DRAG_DISTANCE = 5;
    private String m_Symbol;
    /**
     * True while the press landed on the selected object, so moves drag that object instead of
     * scrolling; every release clears it.
     */
    private boolean stateflagObj = false;
    /**
     * Lower bound applied to each axis of the recorded pinch start and end distances.
     */
    static final float MIN_PINCH_DISTANCE = 30;
    /**
     * The second press must land within this many px of the previous press point to count toward a
     * double tap.
     */
    static final float DOUBLE_TAP_MAX_DISTANCE = 30;
	
	public ChartHightApi(Context context, String symbol, String displayName,
			int decimals, int interval,
			ChartObjectType ChartObjectType) {
		super(context, symbol, displayName, decimals, interval, ChartObjectType);
		m_Symbol = symbol;		
	}	

	
    /**
     * Needs at least two pointers in the event; stores the average of pointers 0 and 1 into
     * `point`.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    

    /**
     * Straight-line distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
	

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		
		// Press point used to hit-test the selected object.
		android.graphics.Point point = new android.graphics.Point((int)event.getX(), (int)event.getY());
		
		final int action = event.getAction();		
		switch (action & MotionEvent.ACTION_MASK) {		
		case MotionEvent.ACTION_DOWN:	
					
			// A move measures its horizontal offset from this x and shifts the timeline relative
			// to originalPosition.
			originalX = event.getX();
			originalPosition = getTimeline().getPosition();				
						
					finger1.set(event.getX(), event.getY());
		                 
		                    setMouseAction(m_MouseAction);
				// The zone under the finger gets the press before the selected-object hit test
				// below.
				ChartZone zone = getZoneAtY((int)event.getY());
						if (zone != null)
						{
							zone.OnMouseDown(event);
							m_FlagDrawObject = false;
							invalidate();
						}
						
						m_FlagDrawObject = false;
						if (getSelected() != null){						
							if (getSelected().onHitTest(point))
							{stateflagObj = true;}
						}
						
						// A press after a TAP counts as the second tap only near the previous
						// press point; otherwise timing restarts here.
						if (mode == TAP){
							if(finger1.distance(fingerStartPoint) < DOUBLE_TAP_MAX_DISTANCE){
	                            Log.e("Tag", "double ap");
								mode = DOUBLE_TAP;
							}
							else {
	    						mode = NONE;
	    						Log.e("Tag", "NONE");
	    						gestureStartTime = SystemClock.uptimeMillis();
	    					     }
						}
						else {
						gestureStartTime = SystemClock.uptimeMillis();
						Log.e("Tag", "NEPONYATNO");}
						
						// Saved so the next press can be compared against it for a double tap.
						fingerStartPoint.set(event.getX(), event.getY());
	        break;
	         
	        case MotionEvent.ACTION_POINTER_DOWN:
	        	
	        	// When the fingers are already more than 10 px apart, zoom starts with this
	        	// spacing as its baseline, and the break skips the pinch setup below.
	        	oldDist = spacing(event);
                if (oldDist > 10f) {
                    midPoint(mid, event);
                    mode = ZOOM;
                    break;
                }                
                
	        	finger2.set(event.getX(1), event.getY(1));
	        	// Per-axis gap between the fingers. When its length exceeds MIN_PINCH_DISTANCE,
	        	// each axis is raised to at least that value, e.g. (10, 50) has length about 51
	        	// and becomes (30, 50).
	        	pinchStartDistance.set(Math.abs(finger1.x - finger2.x), Math.abs(finger1.y -finger2.y));
	        	Log.e("TAG", String.format("pinch start distance = %f, %f", pinchStartDistance.x, pinchStartDistance.y));
	        	if(pinchStartDistance.length() > MIN_PINCH_DISTANCE){
	        		if(pinchStartDistance.x < MIN_PINCH_DISTANCE)
	        			pinchStartDistance.x = MIN_PINCH_DISTANCE;
	        		if(pinchStartDistance.y < MIN_PINCH_DISTANCE)
	        			pinchStartDistance.y = MIN_PINCH_DISTANCE;
	        	
	        		pinchMidPoint = finger1.avgVector(finger2);
	        		mode = ZOOM;
	        		Log.e("TAG","ZOOM ACTION_POINTER_DOWN");
	        	
	        		if(getFlagAction()){
	        			if(getFlagMode() == 1){
	        			}
	        			if(getFlagMode() == 2){
	        			}
	        		}
	        	}
	        	break;
	         
	        // Lifting the last finger and lifting the second finger both end the gesture here.
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:	
	        	
	        	// The selected object gets the release, which ends any drag of it.
	        	if (getSelected() != null){
	        		getSelected().onMouseUp(event);
	        	m_FlagDrawObject = false;
	        	}
	        	
	         m_FlagDrawObject = false;
	         stateflagObj = false;
	         
	         // A pinch end sets POST_GESTURE, so the next release falls to the final else branch
	         // and resets mode to NONE.
	         if(mode == ZOOM){
	        	pinchEndDistance.set(Math.abs(finger1.x - finger2.x), Math.abs(finger1.y -finger2.y));
	        	if(pinchEndDistance.x < MIN_PINCH_DISTANCE)
	        		pinchEndDistance.x = MIN_PINCH_DISTANCE;
	        	if(pinchEndDistance.y < MIN_PINCH_DISTANCE)
	        		pinchEndDistance.y = MIN_PINCH_DISTANCE;
	        	 Log.e("TAG", String.format("pinch end distance = %f, %f ACTION_POINTER_UP", pinchEndDistance.x, pinchEndDistance.y));
	        	mode = POST_GESTURE;	        	
	         		}
	        	else

	         if(mode == NONE){
        		 // A quick release becomes TAP and waits for a second press.
        		 if(SystemClock.uptimeMillis() - gestureStartTime < LONG_PRESS_THRESHOLD_MS){
        			 Log.e("TAG", "mode=TAP");
            		 mode = TAP;
        		 }
        		 else    
        			 Log.e("TAG", "mode=LONG_PRESS");
	         }
	         else
	        	 if(mode == DOUBLE_TAP &&
	 				SystemClock.uptimeMillis() - gestureStartTime < MAX_DOUBLE_TAP_MS){
	 				Log.e("TAG", "DOUBLE_TAP");
	 				if(getFlagAction()){
		        		// Mode 1 stores the symbol, display name, decimals and a per-symbol
		        		// interval key such as "Chart.ABC.Interval" before starting ChartActivity.
		        		// commit writes synchronously, so the values are saved first.
		        		if(getFlagMode() == 1){
		        			Intent intent = new Intent(getContext(), ChartActivity.class);
		        			SharedPreferences appPreferences = getContext().getSharedPreferences(
		        					"CybeRoPrefs", Context.MODE_PRIVATE);
		        			// remember the instrument for the chart screen
		        			SharedPreferences.Editor editor = appPreferences.edit();
		        			editor.putString("PositionName", m_Symbol);
		        			editor.putString("PositiondisplayName", getDisplayName());
		        			editor.putInt("PositionDecimals", getDecimals());
		        			String intervalKey = "Chart." + getSymbol() + ".Interval";
		        			editor.putInt(intervalKey, getInterval());
		        			editor.commit(); 		        
		        			getContext().startActivity(intent);
		        		}
		        		
		        		// Mode 2 passes the instrument to OrderChartActivity as intent extras
		        		// instead of preferences.
		        		if(getFlagMode() == 2){
		        		Intent orderIntent = new Intent(getContext(), OrderChartActivity.class);
		        		orderIntent.putExtra("instrument_name", m_Symbol);
	     				orderIntent.putExtra("instrument_display_name", getDisplayName());
	     				orderIntent.putExtra("instrument_decimals", getDecimals());
	     				getContext().startActivity(orderIntent);
		        		}
	        	}
	 				// Reset, so the next press starts a new gesture.
	 				mode = NONE;
	 			}
	         else{
	 			mode = NONE;
	 			Log.e("TAG", "mode=NONE" );
	 				}
	        	
	        	break;
	         
	        case MotionEvent.ACTION_MOVE:{
	        	
	        	// pinch zoom: step the zoom when finger spacing changes by more than 20px
		        	if (mode == ZOOM){
		        		// oldDist is replaced only when the zoom steps, so the 20 px threshold applies
		        		// to the change since the last step, not to a single event's change.
		        		float newDist = spacing(event);
		        		if (newDist > 10f) {
		        			// Example: with oldDist 100, a spacing of 125 zooms in one step and
		        			// sets the baseline to 125; a later spacing of 110 is only -15 and
		        			// changes nothing.
		        			float scale = newDist - oldDist;
		        			if (scale > 20f) {
		        				oldDist = newDist;
		        				setZoom(getZoom() + 1);
		        				invalidate();
		        			} else if (scale < 0 && Math.abs(scale) > 20f) {
		        				oldDist = newDist;
		        				setZoom(getZoom() - 1);
		        				invalidate();
		        			}
		        		}
		        	}
	        	// Read on every move, including zoom moves, so a pinch with the preference at 0
	        	// also scrolls. Value 0 scrolls or drags, 1 builds the bar readout, 2 notifies
	        	// action listeners.
	        	SharedPreferences appPreferences = getContext().getSharedPreferences(
    					"CybeRoPrefs", Context.MODE_PRIVATE);
    				m_StateFix = appPreferences.getInt("m_StateFix", 0);
	        			if(m_StateFix == 0){
	        				android.graphics.Point pos = new android.graphics.Point((int)event.getX(), (int)event.getY());
	        				
	        				// Dragging the selected object takes precedence over scrolling.
	        				if (stateflagObj){
	        					if(getSelected() != null){
	        					getSelected().onMouseMove(event);	        					
	        					invalidate();
	        					}
	        					break;
	        				}
	        				
	        				// pages scrolling
	        				float deltaX = event.getX() - originalX;
	        				// The pixel offset is converted to bars and truncated toward zero.
	        				// Example: a 50 px move with a bar width of 10 gives 5, and moving
	        				// right lowers the position by 5.
	        				float m_BarWidthInMilliseconds = deltaX / getCanvas().getBarWidth();
	        				setPositionDrawObject(originalPosition - (int)m_BarWidthInMilliseconds);	        					
	        				if (m_InteractiveObject != null)
	        				{
	        					m_InteractiveObject.onHitTest(pos);
	        				}
	        				needRepaint();
	        			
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
	        			// Bar index under the finger's x, also passed to Indicator as its current
	        			// index.
	        			m_PositionBar = getTimeline().getIndexAt(m_X);
	        			Indicator.setIndex(m_PositionBar);
	        			// Rebuilt on every move, so the readout only ever shows the bar under the
	        			// latest touch.
	        			m_RealBar = new ArrayList<String>();
	        			m_RealBar.clear();
	        			DecimalFormat formatter = getFormat();
	        			double valueBar = getSeries().getOpen().get(m_PositionBar);
	        			// Zero values and empty slots (NaN) are skipped, so the readout can hold fewer than four lines.
	        			if(valueBar != 0 && !Double.isNaN(valueBar)){
	        				m_RealBar.add(String.format(" O: %s", formatter.format(valueBar)));
	        			}
	        			valueBar = getSeries().getHigh().get(m_PositionBar);
	        			if(valueBar != 0 && !Double.isNaN(valueBar)){		        	  		
	        				m_RealBar.add(String.format(" H: %s", formatter.format(valueBar)));
	        			}
	        			valueBar = getSeries().getLow().get(m_PositionBar);
	        			if(valueBar != 0 && !Double.isNaN(valueBar)){		        	  		
	        				m_RealBar.add(String.format(" L: %s", formatter.format(valueBar)));
	        			}
	        			valueBar = getSeries().getClose().get(m_PositionBar);
	        			if(valueBar != 0 && !Double.isNaN(valueBar)){		        	  		
	        				m_RealBar.add(String.format(" C: %s", formatter.format(valueBar)));
	        			}
	        			needRepaint();		            
	        			}
	        			catch (Exception ex){
	        				ex.printStackTrace();
	        								}	        			
	        	break;		            	
	                }
	        	else{
	        		if(m_StateFix == 2){
	        				// Mode 2 records the touch point and notifies listeners without
	        				// scrolling.
	        				getXTouch = event.getX();
		        			getYTouch  = event.getY();		        			
	        				notifyActionListeners();
	        				needRepaint();
	        				}
	        			}
	        		}
	        		
	        		break;
	        }
	            default:
	            	break;
		}
		// Returning true consumes every event, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

}
