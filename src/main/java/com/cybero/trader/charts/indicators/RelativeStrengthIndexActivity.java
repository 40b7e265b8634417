/*
 * Screen for editing the RSI period and colour of one symbol. onCreate loads the settings from the
 * symbol's preferences file and fills the period field and the colour spinner. The spinner
 * listener maps each position to a colour and stores the position at once. onPause writes the
 * period and the mapped colour back through the settings object. The service is started in
 * onCreate, bound in onResume and unbound in onPause and onDestroy.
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

public class RelativeStrengthIndexActivity  extends ActivityEx {

		private String m_Symbol;
		
		private EditText period;
		private Spinner color_spin;
		private int m_Color;

		private RelativeStrengthIndexSettings rsi;
	    private MainService mBoundService;
	    /**
	     * Set when a bind is requested, so the unbind runs at most once even though both onPause
	     * and onDestroy call doUnbindService.
	     */
	    boolean mIsBound = false;
	    
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.relative_strength_index_activity);

			customizeActionBar();
			
			Intent launchIntent = getIntent();
			// The launching intent must carry a "Symbol" extra; it picks the "Indicators.<symbol>"
			// preferences file that this screen reads and writes.
			m_Symbol = launchIntent.getExtras().getString("Symbol");
			
			SharedPreferences sharedpreferences = getSharedPreferences("Indicators."+m_Symbol, Context.MODE_PRIVATE);

			rsi = new RelativeStrengthIndexSettings();			
			rsi.load(sharedpreferences);
						
		    color_spin = (Spinner) findViewById(R.id.colorMA_project_spinner);
		    
		    period = (EditText) findViewById(R.id.period_edit);
			
			int periodInt = rsi.getPeriod();

			// "rsiColor" holds the spinner position, not a colour. It is restored with
			// setSelection, so positions must keep their meaning.
			int idColor = sharedpreferences.getInt("rsiColor", 0);
						
			color_spin.setSelection(idColor);
			period.setText(String.valueOf(periodInt));

			// Positions 0 to 6 map to fixed colours; any other position leaves m_Color unchanged.
			// The position is committed here, but the colour reaches the settings only in onPause.
			color_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			    	SharedPreferences SP = getSharedPreferences("Indicators."+m_Symbol, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = SP.edit();
					
			    	if (arg2 == 0){
			    		m_Color=Color.RED;
			    	}
			    	if (arg2 == 1){
			    		m_Color=Color.GREEN;
			    	}
			    	if (arg2 == 2){
			    		m_Color=Color.BLUE;
			    	}
			    	if (arg2 == 3){
			    		m_Color=Color.rgb(255, 170, 0);
			    	}
			    	if (arg2 == 4){
			    		m_Color=Color.rgb(255, 107, 210);
			    	}
			    	if (arg2 == 5){
			    		m_Color=Color.rgb(130, 255, 232);
			    	}
			    	if (arg2 == 6){
			    		m_Color=Color.rgb(238, 204, 255);
			    	}
			    	
					editor.putInt("rsiColor", arg2);
					editor.commit();
			    }

			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
			 });			
			
			// Started here because doBindService passes flags 0, which binds without creating the
			// service.
			startService(new Intent(this, MainService.class));
		}
		

	    private ServiceConnection mConnection = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder service) {
	            mBoundService = ((MainService.LocalBinder)service).getService();
	        }

	        public void onServiceDisconnected(ComponentName className) {
	            // After disconnection closeConnection has no service to call until the next bind.
	            mBoundService = null;
	        }
	    };

	    private void doBindService() {
	        bindService(new Intent(this, 
	                MainService.class), mConnection, 0);
	        mIsBound = true;
	    }

	    private void doUnbindService() {
	        if (mIsBound) {

	            unbindService(mConnection);
	            mIsBound = false;
	        }
	    }	    

		@Override
		protected void onPause() {
			// Unbinds before saving. The period and the last mapped colour are then written
			// through the settings object under its own keys, next to the spinner position stored
			// earlier.
			doUnbindService();
		    super.onPause();
		    
		    
		    // The period text must parse as an int; empty or non-numeric input keeps the
		    // previous period.
		    rsi.setPeriod(parseIntOr(period, rsi.getPeriod()));
		    rsi.setColor(m_Color);
			
		    Intent launchIntent = getIntent();
			String symbol = launchIntent.getExtras().getString("Symbol");
			
			SharedPreferences savedata = getSharedPreferences("Indicators."+symbol, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedata.edit();
			
			rsi.save(editor);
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

	    public void closeConnection() {
	    	// Needs a connected service; mBoundService is null before onServiceConnected and after
	    	// onServiceDisconnected.
	    	mBoundService.closeConnection();
	    }
	


}
