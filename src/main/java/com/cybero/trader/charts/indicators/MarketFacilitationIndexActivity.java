/*
 * Lets the user pick four bar colours for the market facilitation index of one symbol, which is
 * passed in the "Symbol" extra. onCreate loads MarketFacilitationIndexSettings and the saved
 * spinner positions from the "Indicators.<symbol>" preferences. Each spinner listener maps its
 * position to a colour field and stores that position at once. onPause copies the four colour
 * fields into the settings object and saves it to the same preferences, so the new colours reach
 * the settings only when the screen is left. MainService is started in onCreate, bound in onResume
 * and unbound in onPause and onDestroy.
 */
package com.cybero.trader.charts.indicators;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class MarketFacilitationIndexActivity extends ActivityEx {
	
	/**
	 * Set only while the connection is up, and cleared to null when the service disconnects.
	 */
	private MainService mBoundService;
	/**
	 * Records that bindService was called, so that doUnbindService, run from both onPause and
	 * onDestroy, unbinds only once per bind.
	 */
	boolean mIsBound = false;
	
	private String m_Symbol;
	
	private Spinner downdownColor, downupColor, updownColor, upupColor;
	/**
	 * Colour values chosen through the spinners. Each starts at 0 and changes only when its
	 * listener sees a position from 0 to 6; onPause writes all four into fi.
	 */
	private int m_downdownColor,m_downupColor,m_updownColor,m_upupColor;
	private MarketFacilitationIndexSettings fi;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_facilitation_index_activity);
		this.customizeActionBar();
		
		Intent launchIntent = getIntent();
		// The extras must contain "Symbol". The same value names the preference file used here, in
		// the listeners and in onPause.
		m_Symbol = launchIntent.getExtras().getString("Symbol");

		SharedPreferences sharedpreferences = getSharedPreferences("Indicators."+
				m_Symbol, Context.MODE_PRIVATE);
		
		// Started here because doBindService binds with flags 0, which connects only to a service
		// that is already running and does not create it.
		startService(new Intent(this,MainService.class));

		fi = new MarketFacilitationIndexSettings();
		// Loaded before the spinners are set up, so onPause can save it back with the four pens
		// replaced.
		fi.load(sharedpreferences);
		
		downdownColor = (Spinner) findViewById(R.id.mfi_down_down_color);
		downupColor = (Spinner) findViewById(R.id.mfi_down_up_color);
		updownColor = (Spinner) findViewById(R.id.mfi_up_down_color);
		upupColor = (Spinner) findViewById(R.id.mfi_up_up_color);
		
		// loading the sharedPreferences
		int iddowndownColor = sharedpreferences.getInt("i_downdownColor", 0);
		int iddownupColor = sharedpreferences.getInt("i_downupColor", 0);
		int idupdownColor = sharedpreferences.getInt("i_updownColor", 0);
		int idupupColor = sharedpreferences.getInt("i_upupColor", 0);
		
		// Restoring the positions may invoke the listeners below, which then set the colour fields
		// from these positions.
		downdownColor.setSelection(iddowndownColor);
		downupColor.setSelection(iddownupColor);
		updownColor.setSelection(idupdownColor);
		upupColor.setSelection(idupupColor);
		
		//saving to the shared.pref when any change on the Spinner selection
        downdownColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

					// Opens the same "Indicators.<symbol>" file that onCreate loaded from.
					SharedPreferences settings = 
							getSharedPreferences("Indicators."+m_Symbol,
									      Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings.edit();
					
					// Positions 0 to 6 map to seven fixed colours. Any other position leaves
					// m_downdownColor unchanged, though it is still stored below. For example,
					// position 3 gives Color.rgb(255, 170, 0).
					if(arg2 == 0){
						m_downdownColor=Color.RED;
					}
					if(arg2 == 1){
						m_downdownColor=Color.GREEN;
					}
					if(arg2 == 2){
						m_downdownColor=Color.BLUE;
					}
					if(arg2 == 3){
						m_downdownColor=Color.rgb(255, 170, 0);
					}
					if(arg2 == 4){
						m_downdownColor=Color.rgb(255, 107, 210);
					}
					if(arg2 == 5){
						m_downdownColor=Color.rgb(130, 255, 232);
					}
					if(arg2 == 6){
						m_downdownColor=Color.rgb(238, 204, 255);
					}
					// store the selected spinner position
					editor.putInt("i_downdownColor", arg2);
					// commit writes synchronously on every selection, so the position is stored
					// even before onPause saves fi.
					editor.commit();
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// we do nothing
					}
				});
		
		// Same position-to-colour table as the down-down spinner, stored under "i_downupColor" and
		// kept in m_downupColor.
		downupColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			SharedPreferences settings = 
					getSharedPreferences("Indicators."+m_Symbol,
							      Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			
			if(arg2 == 0){
				m_downupColor=Color.RED;
			}
			if(arg2 == 1){
				m_downupColor=Color.GREEN;
			}
			if(arg2 == 2){
				m_downupColor=Color.BLUE;
			}
			if(arg2 == 3){
				m_downupColor=Color.rgb(255, 170, 0);
			}
			if(arg2 == 4){
				m_downupColor=Color.rgb(255, 107, 210);
			}
			if(arg2 == 5){
				m_downupColor=Color.rgb(130, 255, 232);;
			}
			if(arg2 == 6){
				m_downupColor=Color.rgb(238, 204, 255);;
			}
			// store the selected spinner position
			editor.putInt("i_downupColor", arg2);
			editor.commit();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// we do nothing
			}
		});
		
		// Same table again, stored under "i_updownColor" and kept in m_updownColor.
		updownColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			SharedPreferences settings = 
					getSharedPreferences("Indicators."+m_Symbol,
							      Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			
			if(arg2 == 0){
				m_updownColor=Color.RED;
			}
			if(arg2 == 1){
				m_updownColor=Color.GREEN;
			}
			if(arg2 == 2){
				m_updownColor=Color.BLUE;
			}
			if(arg2 == 3){
				m_updownColor=Color.rgb(255, 170, 0);
			}
			if(arg2 == 4){
				m_updownColor=Color.rgb(255, 107, 210);
			}
			if(arg2 == 5){
				m_updownColor=Color.rgb(130, 255, 232);;
			}
			if(arg2 == 6){
				m_updownColor=Color.rgb(238, 204, 255);;
			}
			// store the selected spinner position
			editor.putInt("i_updownColor", arg2);
			editor.commit();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// we do nothing
			}
		});
		
		// Same table again, stored under "i_upupColor" and kept in m_upupColor.
		upupColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			SharedPreferences settings = 
					getSharedPreferences("Indicators."+m_Symbol,
							      Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			
			if(arg2 == 0){
				m_upupColor=Color.RED;
			}
			if(arg2 == 1){
				m_upupColor=Color.GREEN;
			}
			if(arg2 == 2){
				m_upupColor=Color.BLUE;
			}
			if(arg2 == 3){
				m_upupColor=Color.rgb(255, 170, 0);
			}
			if(arg2 == 4){
				m_upupColor=Color.rgb(255, 107, 210);
			}
			if(arg2 == 5){
				m_upupColor=Color.rgb(130, 255, 232);;
			}
			if(arg2 == 6){
				m_upupColor=Color.rgb(238, 204, 255);;
			}
			// store the selected spinner position
			editor.putInt("i_upupColor", arg2);
			editor.commit();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// we do nothing
			}
		});
		
		
		
	}
	
	/**
	 * Receives the MainService instance through its LocalBinder once binding succeeds.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// we are getting the service
			mBoundService = ((MainService.LocalBinder)service).getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// we lost the service
			mBoundService = null;
		}
	};
	
	/**
	 * mIsBound is set right after the bind request, without waiting for onServiceConnected.
	 */
	private void doBindService() {
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
	}
	
	private void doUnbindService() {
		// detach our existing connection.
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}	
	
@Override
protected void onPause() {
	// Unbinding on every pause and rebinding on every resume means the service is held only while
	// this screen is in front.
	doUnbindService();
	super.onPause();
	// saving the chosen values
	fi.setDDPen(m_downdownColor);
	fi.setDUPen(m_downupColor);
	fi.setUDPen(m_updownColor);
	fi.setUUPen(m_upupColor);
	
	// Reads the symbol from the intent again. It is the same value as m_Symbol, so the settings go
	// back to the file they were loaded from.
	Intent launchIntent = getIntent();
	String symbol = launchIntent.getExtras().getString("Symbol");
	SharedPreferences savedata = getSharedPreferences("Indicators."+symbol,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = savedata.edit();
	// fi.save fills the editor and commit then writes it, next to the "i_" position keys that the
	// listeners stored.
	fi.save(editor);
	editor.commit();
	
}
	
@Override
protected void onStop() {
	super.onStop();
}

@Override
protected void onResume() {
	super.onResume();
	doBindService();
}

@Override
protected void onDestroy() {
	doUnbindService();
	super.onDestroy();
}	

/**
 * Uses the bound service, so it relies on onServiceConnected having run and on no later disconnect
 * having cleared mBoundService.
 */
public void closeConnection(){
	mBoundService.closeConnection();
}

}
