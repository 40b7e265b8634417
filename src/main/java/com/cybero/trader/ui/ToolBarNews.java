/*
 * Shows a horizontal toolbar whose flipper cycles through up to four text views (account name,
 * balance, profit and funds), plus two image buttons that open a calendar page or the positions
 * screen. A caller sets the four show flags first, then passes a ToolBarData to setData. setData
 * adds or refreshes a child view for each flag that is on and removes the child for each flag that
 * is off. Each child's view id equals its info type (0 account, 1 balance, 2 profit, 3 funds), and
 * every add, update and remove finds the child by that id.
 */
package com.cybero.trader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybero.trader.R;
import com.cybero.trader.model.structs.ToolBarData;

import java.text.DecimalFormat;

public class ToolBarNews extends LinearLayout{
	private boolean billChecked = false; 
	private boolean balanceChecked = false;
	private boolean fundsChecked = false;
	private boolean profitChecked = false;
	private String option = null;
	private ToolBarFlipper mFlipper;
	/**
	 * Formats balance, profit and funds with exactly two decimals and no grouping, so 1234.5
	 * becomes "1234.50"; both constructors configure it the same way.
	 */
	private DecimalFormat df = new DecimalFormat();
	private Context con; 
	
	/**
	 * This constructor does not inflate the layout, so mFlipper stays null. The null checks in
	 * addChild, stopFlipper and the remove methods then make those calls do nothing.
	 */
	public ToolBarNews(Context context) {
		super(context);
		this.con = context;
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		df.setGroupingUsed(false);
	}
	
	public ToolBarNews(final Context con, AttributeSet attrs) {
		super(con, attrs);
		this.con = con;
		df.setMinimumFractionDigits(2);
		df.setMaximumFractionDigits(2);
		df.setGroupingUsed(false);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));						
		LayoutInflater inflater = (LayoutInflater)
		con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.toolbar_news, this);
	    // Reads the option attribute declared for the Toolbar styleable; the TypedArray is
	    // recycled right after the single read.
	    TypedArray ta = con.obtainStyledAttributes(attrs, R.styleable.Toolbar);
	    option = ta.getString(R.styleable.Toolbar_option);
	    ta.recycle();
	    
	    mFlipper = (ToolBarFlipper)findViewById(R.id.flipper);
	    // Setting animations and listener for mFlipper
	    mFlipper.setInAnimation(AnimationUtils.loadAnimation(con, R.anim.push_up_in));
	    mFlipper.setOutAnimation(AnimationUtils.loadAnimation(con, R.anim.push_up_out));
	    mFlipper.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {	
				Intent intent = new Intent(con, Balance.class);
				con.startActivity(intent);			
				
			}
		});
	    // Setting listener for toNews ImageView 
	    ImageView toNews = (ImageView) findViewById(R.id.news);
        toNews.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The calendar address comes from a string resource and opens in whatever app
				// handles ACTION_VIEW for it.
				String url = getResources().getString(R.string.url_calendar);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( url ) );
				con.startActivity( browserIntent );								
			}
		});
        // Setting listener for toMain ImageView 
        ImageView toMain = (ImageView) findViewById(R.id.main);
        toMain.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(con, PositionsQuotes.class);
				con.startActivity(intent);		
			}
		});
	}
	
	public void stopFlipper(){
		if(mFlipper != null)
		  mFlipper.stopFlipping();
	}
	
	/**
	 * The four flags only record which views to show; nothing changes on screen until the next
	 * setData call.
	 */
	public boolean getBillState() {
		return billChecked;
	}
	public void setBillState(boolean state) {
		billChecked = state;
	}
	
	public boolean getBalanceState() {
		return balanceChecked;
	}
	public void setBalanceState(boolean state) {
		balanceChecked = state;
	}
	
	public boolean getFundsState() {
		return fundsChecked;
	}
	public void setFundsState(boolean state) {
		fundsChecked = state;
	}
	
	public boolean getProfitState() {
		return profitChecked;
	}		
	public void setProfitState(boolean state) {
		profitChecked = state;
	}	
	
	/**
	 * Hides the account view
	 */	
	public void setBill(String value){		
		// The value argument is ignored; this does the same as uncheckBillName.
		billChecked = false;		
		if(mFlipper != null && mFlipper.findViewById(0) != null)
			mFlipper.removeView(mFlipper.findViewById(0));
	}
	
	/**
	 * Removes the child by view id, which equals the info type, so balance is id 1; funds and
	 * profit below use ids 3 and 2.
	 */
	public void uncheckBalance(){		
		balanceChecked = false;		
		if(mFlipper != null && mFlipper.findViewById(1) != null)			
			mFlipper.removeView(mFlipper.findViewById(1));			
	}
	
	public void uncheckBillName(){		
		billChecked = false;		
		if(mFlipper != null && mFlipper.findViewById(0) != null)
			mFlipper.removeView(mFlipper.findViewById(0));					
	}
	
	public void uncheckFunds(){		
		fundsChecked = false;		
		if(mFlipper != null && mFlipper.findViewById(3) != null)
			mFlipper.removeView(mFlipper.findViewById(3));
	}
	
	public void uncheckProfit(){					
		profitChecked = false;		
		if(mFlipper != null && mFlipper.findViewById(2) != null)
			mFlipper.removeView(mFlipper.findViewById(2));		 			
	}
	
	/**
	 * Add view with toolbar info
	 * @param value - string with toolbar info
	 * @param type - kind of info: 0 account, 1 balance, 2 profit, 3 funds
	 */	
	public void addChild(String value, int type)
	{
		if(mFlipper != null){
			
			// Looks up an existing child by its id, so repeated setData calls update the text in
			// place instead of adding duplicates.
			View view = mFlipper.findViewById(type);
			StringBuilder sb = new StringBuilder();
			String begin = null;
			// Full string forming depending on the type
			switch (type) {
			// The account entry is skipped unless billChecked is set, while the other types are
			// added regardless of their flags, so setData is what enforces those.
			case 0:				
				if(billChecked)
					begin = con.getString(R.string.toolbar_account);
				else 
					return;
				break;
			case 1:
				begin = con.getString(R.string.toolbar_balance);
				break;
			case 2:
				begin = con.getString(R.string.toolbar_profit);
				break;
			case 3:
				begin = con.getString(R.string.toolbar_funds);
				break;
			}
			sb.append(begin);
			sb.append("<br>");
			// The value is shown as larger text on a second line under the label, parsed as HTML,
			// for example label<br><font size=+2><big>1234.50</big></font>.
			sb.append("<font size=+2><big>");
			sb.append(value);
			sb.append("</big></font>");
			if (null != view) {
				// update the existing view, adapt and put the text as necessary
				((TextView) view).setText(android.text.Html.fromHtml(sb.toString()));							
			} else {
				// create and add a new view
				TextView child = new TextView(mFlipper.getContext());
				
		        child.setText(android.text.Html.fromHtml(sb.toString()));
		        child.setHeight(LayoutParams.FILL_PARENT);
		        child.setWidth(LayoutParams.FILL_PARENT);
		        child.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);   
				// view ID is the info type
		        child.setId(type); 		        
		        mFlipper.addView(child);		        								
			}	
			// Start flipping
			if(!mFlipper.isFlipping() && type!=0)
				mFlipper.startFlipping();				
		}	
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Flipping is stopped before the view leaves the window so the flipper no longer advances
		// on its own.
		mFlipper.stopFlipping();
		try {
			super.onDetachedFromWindow();
		}catch (IllegalArgumentException e) {
			// ignored on detach
		}
	}	
	/**
	 * Active/inactive toolbar
	 * @param online - define status toolbar
	 */
	public void setStatus(boolean online){
		// Both branches set the same background resource, so the online flag leaves the look
		// unchanged.
		if(online){			
			mFlipper.setBackgroundResource(R.drawable.toolbar_bg);					
		}
		else{
			mFlipper.setBackgroundResource(R.drawable.toolbar_bg);
		}
	}
	
	/**
	 * Loading data toolbar
	 * @param toolbarData - data for drawing toolbar
	 */
	public void setData(ToolBarData toolbarData)
	{						
		if(toolbarData != null){
			// count ends as shown minus hidden, so with four flags it equals -2 only when exactly
			// one view is shown; flipping then stops since there is nothing to cycle. Example:
			// only balance on gives +1 -1 -1 -1 = -2.
			int count = 0;
			if(billChecked){					
				//fill toolbar with info about Account				
				addChild(toolbarData.billName, 0); 
				count++;
			}				
			else{
				// Remove this view
				uncheckBillName();
				count--;
			}
			if(balanceChecked){
				addChild(df.format(toolbarData.balance), 1);
				count++;
			}
			else{
				uncheckBalance();
				count--;
			}
			if(profitChecked){					
				addChild(df.format(toolbarData.profit), 2);
				count++;
			}
			else{
				uncheckProfit();
				count--;
			}
			if(fundsChecked){
				addChild(df.format(toolbarData.funds), 3);
				count++;
			}
			else{
				uncheckFunds();
				count--;
			}
			if(count == -2)
				mFlipper.stopFlipping();
		}
		
	}
}
