/*
 * Lets the user set the window and colour of the momentum indicator for the symbol in the "Symbol"
 * extra. onCreate loads MomentumSettings from the "Indicators.<symbol>" preferences, fills the
 * window field and restores the colour spinner from its stored position. The spinner listener maps
 * a position to a colour and saves the position at once. The window text and the colour reach the
 * settings only when onPause saves them. MainService is started in onCreate and is bound only
 * between onResume and onPause.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class MomentumActivity extends ActivityEx {
	
	private MainService mBoundService;
	boolean mIsBound = false;
	
	private String m_Symbol;
	private Spinner color;
	/**
	 * Colour chosen through the spinner. It starts at 0 and changes only for positions 0 to 6.
	 */
	private int m_Color;
	private MomentumSettings fi;
	private EditText window;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.momentum_activity);
		this.customizeActionBar();
		
		Intent launchIntent = getIntent();
		m_Symbol = launchIntent.getExtras().getString("Symbol");

		SharedPreferences sharedpreferences = getSharedPreferences("Indicators."+
				m_Symbol, Context.MODE_PRIVATE);
		
		startService(new Intent(this,MainService.class));

		fi = new MomentumSettings();
		fi.load(sharedpreferences);
		
		window = (EditText) findViewById(R.id.m_window);
		color = (Spinner) findViewById(R.id.m_color);
		
		// loading the sharedPreferences
		int idColor = sharedpreferences.getInt("m_color", 0);
		
		window.setText(String.valueOf(fi.getWindow()));
		color.setSelection(idColor);

		//saving to the shared.pref when any change on the Spinner selection
        color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

					SharedPreferences settings = 
							getSharedPreferences("Indicators."+m_Symbol,
									      Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = settings.edit();
					// Seven fixed colours by position; for example, position 2 gives Color.BLUE.
					// An unknown position leaves m_Color unchanged but is still stored.
					if(arg2 == 0){
						m_Color=Color.RED;
					}
					if(arg2 == 1){
						m_Color=Color.GREEN;
					}
					if(arg2 == 2){
						m_Color=Color.BLUE;
					}
					if(arg2 == 3){
						m_Color=Color.rgb(255, 170, 0);
					}
					if(arg2 == 4){
						m_Color=Color.rgb(255, 107, 210);
					}
					if(arg2 == 5){
						m_Color=Color.rgb(130, 255, 232);
					}
					if(arg2 == 6){
						m_Color=Color.rgb(238, 204, 255);
					}
					// store the selected spinner position
					editor.putInt("m_color", arg2);
					editor.commit();
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// we do nothing
					}
				});
		
		
	}
	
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
	
	private void doBindService() {
		// Flags 0 do not create the service, which is why onCreate starts it first.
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
	doUnbindService();
	super.onPause();
	// saving the chosen values
	fi.setWindow(parseIntOr(window, fi.getWindow()));
	// Saves m_Color as it stands, whether or not the spinner changed during this visit.
	fi.setColor(m_Color);
	
	Intent launchIntent = getIntent();
	String symbol = launchIntent.getExtras().getString("Symbol");
	SharedPreferences savedata = getSharedPreferences("Indicators."+symbol,
		Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = savedata.edit();
	// The settings are saved to the same symbol file they were loaded from, next to the "m_color"
	// position.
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
 * Relies on the connection being up, because mBoundService is null until onServiceConnected runs
 * and again after a disconnect.
 */
public void closeConnection(){
	mBoundService.closeConnection();
}
	

	

}
