/*
 * Lets the user edit the force index period and line colour for one symbol. onCreate loads a
 * ForceIndexSettings object from the symbol's preferences file and fills the period field and
 * colour spinner. The spinner listener records the chosen colour, and onPause copies the edited
 * values into the settings object and saves them. The service is started in onCreate, bound in
 * onResume, and unbound in onPause and onDestroy.
 */
package com.cybero.trader.charts.indicators;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class ForceIndexActivity extends ActivityEx{
	
	private Spinner color;
	/**
	 * Colour value handed to the settings in onPause. Only the spinner listener assigns it.
	 */
	private int m_Color;
	private String m_Symbol;
	private EditText period;
	private MainService mBoundService;	
	private ForceIndexSettings forceIndexSettings;
	/**
	 * True between doBindService and doUnbindService. When onPause has already unbound, the unbind
	 * in onDestroy is skipped.
	 */
	boolean mIsBound = false;
	
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service){        	
        	mBoundService = ((MainService.LocalBinder)service).getService();        	
        }
        public void onServiceDisconnected(ComponentName className) {        	
        	mBoundService = null;
        }
	};
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.force_index_activity);
    	customizeActionBar();

    	Intent launchIntent = getIntent();
		Bundle data = launchIntent.getExtras();		
		m_Symbol = data.getString("Symbol");
		// The settings values and the spinner position share this per-symbol file, named
		// "Indicators." followed by the symbol.
		SharedPreferences sharedpreferences	= getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
		
		// The service is started here because the later bindService call passes no auto-create
		// flag and so depends on the service already existing.
		startService (new Intent(this, MainService.class));
		
		forceIndexSettings = new ForceIndexSettings();
		forceIndexSettings.load(sharedpreferences);
		
		period = (EditText) findViewById(R.id.fi_period);	
		color  = (Spinner) findViewById(R.id.fi_color);
		
		// Holds a spinner position under its own key, separate from the colour value that the
		// settings object saves. Position 0 maps to RED, the settings default.
		int idColor = sharedpreferences.getInt("fi_color", 0);
		period.setText(String.valueOf(forceIndexSettings.getPeriod()));	
		color.setSelection(idColor);
		
		color.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				
				// Positions 0 to 6 map to fixed colours. Any other position leaves m_Color
				// unchanged, but the position is still stored.
				if(position == 0) 
					m_Color = Color.RED;
				if(position == 1) 
					m_Color = Color.GREEN;
				if(position == 2) 
					m_Color = Color.BLUE;
				if(position == 3) 
					m_Color = Color.rgb(255,170,0);
				if(position == 4) 
					m_Color = Color.rgb(255,107,210);
				if(position == 5) 
					m_Color = Color.rgb(130,255,232);
				if(position == 6) 
					m_Color = Color.rgb(238,204,255);
			
				editor.putInt("fi_color", position);
				editor.commit();
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});		
	}
	
	
	private void doBindService(){
		// A flag of 0 binds without creating the service. mConnection fills mBoundService once the
		// connection is made.
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
	}
	private void doUnbindService(){
		if (mIsBound){
			unbindService(mConnection);
			mIsBound = false;
		}
	}	
	
	@Override protected void onPause() {
		doUnbindService();
		super.onPause();
		// Empty or non-numeric text in the period field keeps the previous period.
		forceIndexSettings.setPeriod(parseIntOr(period, forceIndexSettings.getPeriod()));
		forceIndexSettings.setColor(m_Color);
		
		Intent launchIntent = getIntent();
		Bundle data = launchIntent.getExtras();
		String symbol = data.getString("Symbol");
		SharedPreferences savedata	= getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
		
		Editor editor = savedata.edit();
		// The settings object writes its own keys into this editor. Nothing is stored until
		// commit, which writes synchronously.
		forceIndexSettings.save(editor);
		editor.commit();
	}
	
	@Override protected void onStop() {
		super.onStop();
	}
	
	@Override protected void onResume() {
		super.onResume();		
		doBindService();
	}
	
	@Override protected void onDestroy() {
	    doUnbindService();
		super.onDestroy();
	}
    
    /**
     * Forwards to the bound service. mBoundService is non-null only between onServiceConnected and
     * onServiceDisconnected.
     */
    public void closeConnection(){
    	mBoundService.closeConnection();
    }
}
