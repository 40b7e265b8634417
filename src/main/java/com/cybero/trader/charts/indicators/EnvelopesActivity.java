/*
 * Lets the user edit envelope period, deviation, displacement and the two band colours for one
 * symbol. onCreate loads an EnvelopesSettings object from the symbol's preferences file and fills
 * three text fields and two colour spinners. Each spinner listener records its band colour and
 * stores its position immediately. onPause parses the fields, copies everything into the settings
 * object and saves it. The service is started in onCreate, bound in onResume, and unbound in
 * onPause and onDestroy.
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

public class EnvelopesActivity extends ActivityEx{
	
	private String m_Symbol;
	/**
	 * Band colour values copied into the settings in onPause. Only the two spinner listeners set
	 * them.
	 */
	private int m_upper_band;
	private int m_lower_band;
	private Spinner lower_band;
	private Spinner upper_band;
	private EditText deviation;
	private EditText displace;
	private EditText period;
	
	private MainService mBoundService;	
	private EnvelopesSettings envelopesSettings;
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
    	setContentView(R.layout.envelopes);
    	customizeActionBar();

    	Intent launchIntent = getIntent();
		Bundle data = launchIntent.getExtras();		
		m_Symbol = data.getString("Symbol");
		// The settings values and both spinner positions share this per-symbol file, named
		// "Indicators." followed by the symbol.
		SharedPreferences sharedpreferences	= getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
		
		/* Start the service from this instance of EnvelopesActivity */
		startService (new Intent(this, MainService.class));
		
		/* Load the saved settings for this symbol */
		envelopesSettings = new EnvelopesSettings();
		// Loading must happen before the fields are filled, because the setText calls below read
		// from this object.
		envelopesSettings.load(sharedpreferences);
		
		deviation = (EditText) findViewById(R.id.e_deviation);	
		period	  = (EditText) findViewById(R.id.e_period);
		displace  = (EditText) findViewById(R.id.e_displace);
		lower_band= (Spinner) findViewById(R.id.e_lower_band);
		upper_band= (Spinner) findViewById(R.id.e_upper_band);
	
		// These keys hold spinner positions, defaulting to the entries of the default colours. The band colours
		// themselves are saved by the settings object under "UColor" and "LColor".
		int e_lower = sharedpreferences.getInt("lower_color", 0);
		int e_upper = sharedpreferences.getInt("upper_color", 2);
		
		period.setText(String.valueOf(envelopesSettings.getPeriod()));	
		// Deviation is a float, so the default is shown as "0.05" and is parsed back as a float in
		// onPause.
		deviation.setText(String.valueOf(envelopesSettings.getDeviation()));
		displace.setText(String.valueOf(envelopesSettings.getDisplace()));
		lower_band.setSelection(e_lower);
		upper_band.setSelection(e_upper);
		
		lower_band.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				
				// Positions 0 to 6 map to fixed colours. Any other position leaves m_lower_band
				// unchanged, but the position is still stored.
				if(position == 0) 
					m_lower_band = Color.RED;
				if(position == 1) 
					m_lower_band = Color.GREEN;
				if(position == 2) 
					m_lower_band = Color.BLUE;
				if(position == 3) 
					m_lower_band = Color.rgb(255,170,0);
				if(position == 4) 
					m_lower_band = Color.rgb(255,107,210);
				if(position == 5) 
					m_lower_band = Color.rgb(130,255,232);
				if(position == 6) 
					m_lower_band = Color.rgb(238,204,255);
				// Only the position is stored here. The colour value reaches the settings when
				// onPause runs.
				editor.putInt("lower_color", position);
				editor.commit();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Uses the same colour table as the lower band, with the position stored under
		// "upper_color".
		upper_band.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				
				if(position == 0) 
					m_upper_band = Color.RED;
				if(position == 1) 
					m_upper_band = Color.GREEN;
				if(position == 2) 
					m_upper_band = Color.BLUE;
				if(position == 3) 
					m_upper_band = Color.rgb(255,170,0);
				if(position == 4) 
					m_upper_band = Color.rgb(255,107,210);
				if(position == 5) 
					m_upper_band = Color.rgb(130,255,232);
				if(position == 6) 
					m_upper_band = Color.rgb(238,204,255);
				editor.putInt("upper_color", position);
				editor.commit();
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
	}
	
	
	private void doBindService(){
		// A flag of 0 binds without creating the service, which relies on the startService call in
		// onCreate.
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
		// Unbinding comes first. The save below uses only preferences, not the service.
		doUnbindService();
		super.onPause();
		// Each field must hold a number of the parsed type. An empty or non-numeric field keeps
		// the previously loaded value.
		envelopesSettings.setDeviation(parseFloatOr(deviation, envelopesSettings.getDeviation()));
		envelopesSettings.setDisplace(parseIntOr(displace, envelopesSettings.getDisplace()));
		envelopesSettings.setPeriod(parseIntOr(period, envelopesSettings.getPeriod()));
		envelopesSettings.setLColor(m_lower_band);
		envelopesSettings.setUColor(m_upper_band);
		
		// The symbol is read again from the launch intent, using the same "Symbol" extra that set
		// m_Symbol.
		Intent launchIntent = getIntent();
		Bundle data = launchIntent.getExtras();
		String symbol = data.getString("Symbol");
		SharedPreferences savedata	= getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
		
		Editor editor = savedata.edit();
		// The settings object writes its own keys into this editor. Nothing is stored until
		// commit, which writes synchronously.
		envelopesSettings.save(editor);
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
