/*
 * Shows a single cyclic number wheel, since countview is 1, and starts it at the number passed in
 * the "textnumber" extra. That number is committed to CybeRoPrefs as "textvalue" and read back
 * into textView. getsymbolScrollingInt then splits it into tokens, and those tokens pick each
 * wheel's start item and value range. The listeners keep newnumber in step with the wheel, and
 * onSaveInstanceState and onRestoreInstanceState carry it across recreation. The button reads
 * every wheel in WheelViewList, builds the result string and writes it out.
 */
package com.cybero.trader.wheel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Screen for picking a number on a wheel. On confirm it stores the number in the
 * CybeRoPrefs preferences, keyed by order type, and then finishes.
 */
public class NumberScroll extends ActivityEx {	

	/**
	 * The most recently built wheel. With one wheel it is the only one, and the scroll listener
	 * and the state restore both read and set it.
	 */
	private WheelView hours;
	private StringBuilder resultText;
	private String et;
	private String orderflag;
	private int count; // store Item for obtain result
	private int newnumber; // store value for change scrolltext
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Wheels in build order. A wheel's position here equals the index passed to its constructor,
	 * which the action listener uses to find the wheel before it.
	 */
	private ArrayList<WheelView> WheelViewList;
	/**
	 * Entry i gives wheel i its start item and decides whether it shows two-digit values.
	 */
	private ArrayList<String>  symbolScrolling;
	private ArrayList<String> textlist;
	/**
	 * Number of wheels built and read back. It is set to 1, so only one wheel exists.
	 */
	private int countview;
	private String textView;
	private int m_CountDelta;
	private String text;
	private boolean timeChanged = false;
	/**
	 * True only between onScrollingStarted and onScrollingFinished.
	 */
	private boolean timeScrolled = false;
	private String textshow = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		customizeActionBar();
		
		final LinearLayout ll=(LinearLayout)findViewById(R.id.mainlayout);
				
		/** Preferences used to pass the number **/	 
		SharedPreferences settings = getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// cc and count both start at 1, and cc is stored as "valueCount".
		int cc = count = 1;
		//get intents
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			text = extras.getString("textnumber"); // value
			orderflag = extras.getString("flagorder"); // order type, e.g. market or limit
			if (text == null) text="0";
		}        
        // text must parse as an int. It falls back to "0" only when the extras exist but hold no
        // "textnumber".
        int oldnumber = Integer.parseInt(text);
		newnumber=oldnumber;
          
		editor.putString("textvalue", text);
		editor.putInt("valueCount", cc); 
		editor.commit();   
        		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		/** Row holding the wheels **/
		final LinearLayout linearLayout = new LinearLayout(getBaseContext());
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				width, 200);		
		layout.height = 200;
		layout.weight = 200;
		layout.gravity = Gravity.CENTER;
		linearLayout.setLayoutParams(layout);		
		
		// Reads back the value committed just above, so textView equals text here.
		textView = settings.getString("textvalue", null);	
		int countItem = 1;
		countview = countItem;
		// scrolling past the edge of a wheel moves the wheel before it
		OnWheelActionListener action=new OnWheelActionListener(){

			public void onScrollDown(WheelView wheel) {
				// getCount gives the index the wheel was built with. Wheel 0 has no wheel before
				// it, so it never moves another. Scrolling down on wheel 2 would move wheel 1 one
				// item forward.
				m_CountDelta = wheel.getCount();
					if(m_CountDelta > 0)
					{
						WheelView wv = WheelViewList.get(m_CountDelta - 1);
						wv.setCurrentItem(wv.getCurrentItem() + 1);
					}			
					
				
			}

			public void onScrollUp(WheelView wheel) {
				m_CountDelta = wheel.getCount();
					if(m_CountDelta > 0)
					{
						WheelView wv = WheelViewList.get(m_CountDelta - 1);
						wv.setCurrentItem(wv.getCurrentItem() - 1);
					}				
						
				
			}		
			};
		/** Wheel scrolled listener **/
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
				
				// hours is the last wheel built, so newnumber follows that wheel whichever wheel
				// finished scrolling.
				newnumber = hours.getCurrentItem();
											
	        }
		};			
		/** Wheel clicked listener **/
		OnWheelClickedListener click = new OnWheelClickedListener() {
		public void onItemClicked(WheelView wheel, int itemIndex) {
			// Moves the clicked item to the centre with animation.
			wheel.setCurrentItem(itemIndex, true);
		}
		};			
		WheelViewList = new ArrayList<WheelView>();
		symbolScrolling = new ArrayList<String>();
    	symbolScrolling.clear();
    	symbolScrolling = getsymbolScrollingInt();		
		for (int count=0; count < countview; count++)
		{
    		hours = new WheelView(getBaseContext(),count);
    		hours.setVisibleItems(3);
    		// The token is used directly as the start item, e.g. "250" starts the wheel at item
    		// 250.
    		int setCount=Integer.parseInt(symbolScrolling.get(count));
    		// Wheel 0 always gets 0..1000. A later wheel gets two-digit 0..99 when the last token
    		// or its own token is longer than one character, and 0..9 otherwise.
    		if(symbolScrolling.get(countview-1).length()>1 && count != 0 )hours.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 0, 99 ,String.format("%s",  "%02d")));	
    		else if(count==0)hours.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 0, 1000));	
    		else{     			
    			if(symbolScrolling.get(count).length()>1)hours.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 0, 99,String.format("%s",  "%02d")));	
    			else hours.setViewAdapter(new NumericWheelAdapter(getBaseContext(), 0, 9));	
    			}		
    		hours.setCurrentItem(setCount);
    		hours.setCyclic(true);
    		
    		layoutParams = new LinearLayout.LayoutParams(300, 300);
    		layoutParams.height = 200;
    		// The width of display width minus 60 plus the two 30-pixel margins spans the full
    		// display width.
    		layoutParams.width = width-60;
    		layoutParams.leftMargin = 30;
    	    layoutParams.rightMargin = 30;   
    	    layoutParams.gravity = Gravity.CENTER;
    		hours.setLayoutParams(layoutParams);
    		hours.addClickingListener(click);
    		hours.addScrollingListener(scrollListener);
    		hours.addActionListener(action);
    		WheelViewList.add(hours);
    		linearLayout.addView(hours);
    					
    	  }
		LinearLayout main = new LinearLayout(getBaseContext());
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(0,0,0,100);
		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(width,height);
		Params.gravity=Gravity.CENTER;
		main.setLayoutParams(Params);		
				
		main.addView(linearLayout);		
		Button bt = new Button(getBaseContext());
		CharSequence enter_volume = getResources().getString(R.string.enter_volume);		
		bt.setText(enter_volume);
		
		bt.setBackgroundResource(R.drawable.button_gray);
		bt.setWidth(20);
		resultText = new StringBuilder();
		

	    bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				
				// Cleared on each press so repeated presses don't append to an earlier result.
				resultText.setLength(0);
				for (int count = 0; count < countview; count++)
				{
					int value = WheelViewList.get(count).getCurrentItem();
					// The first and last wheels print plain numbers. A middle wheel under 10 is
					// zero-padded, so 7 becomes "07" and keeps its two-digit slot. With one wheel,
					// 250 gives "250".
					if (symbolScrolling.get(countview-1).toString().length()==2 && count==countview-1 && value<10) {
						resultText.append(String.format("%d",  value));
					}else if (count == 0 || count == countview-1 || value >= 10)
						resultText.append(String.format("%d", value));
						else {
							resultText.append(String.format("0%d",  value));
						}
				}
				et = resultText.toString();
				/** Save results **/
				SharedPreferences settings = getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
		 		SharedPreferences.Editor editor = settings.edit();
		 		
		 		editor.putString("resulttext", et);
		 		// Only "market" and "limit" get an order-specific key and flag. Any other value, or none,
		 		// stores only resulttext.
		 		if ("market".equals(orderflag)) {
		 			editor.putString("marketorder", et);
			 		editor.putBoolean("FlagEventMarket", true);
			 	} else 
			 	if ("limit".equals(orderflag)) {
			 		editor.putString("limitorder", et);
			 		editor.putBoolean("FlagEventLimit", true);
			 	}
		 		editor.commit();
				finish();
			}
		});
	    		
		main.addView(bt);
		ll.addView(main);
	}
	public void run() {		
		 
	}
	public String getResultText() {
		return et;
	}
	
	/**
	 * Splits textView on whitespace and returns a list holding only the first token, e.g. "12 34"
	 * gives ["12"]. textView must be set first, which onCreate does before calling this.
	 */
	public ArrayList<String> getsymbolScrollingInt()
    {
			textlist = new ArrayList<String>();			
			textlist.clear();
			
			StringTokenizer st;
			ArrayList<String> mass = new ArrayList<String>(); 
			st = new StringTokenizer(textView);
	    	while (st.hasMoreElements()) {
	    		textlist.add(st.nextToken().toString());
	    		}
	    	if (textlist != null){
	    		String text = textlist.get(0).toString();
			mass.add(text);
	    		}
	    	else {mass.add("0");}
	    	
			return mass;  	
			
    }
		
	public void onSaveInstanceState(Bundle savedInstanceState) {
		int oldnumber = Integer.parseInt(text);
		if (newnumber == oldnumber) {
			newnumber=oldnumber;
		}
        // Saved so that onRestoreInstanceState can put the wheel back on the same item after
        // recreation.
        savedInstanceState.putInt("newCurrentItem", newnumber);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        newnumber = savedInstanceState.getInt("newCurrentItem"); 
        // Runs after super has restored the view hierarchy, then moves the wheel to the saved
        // item.
        hours.setCurrentItem(newnumber);
    }
}
