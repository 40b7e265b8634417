/*
 * Screen for editing the RVI period and the colours of the RVI and signal lines for one symbol.
 * onCreate starts the service, loads the settings from the symbol's preferences and fills the
 * period field and both spinners. Each spinner maps a position to a colour and commits the
 * position at once. onPause copies the period and both colours into the settings and saves them.
 * Binding happens in onResume, and unbinding happens in onPause and onDestroy.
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

public class RelativeVigorIndexActivity  extends ActivityEx {

		private String m_Symbol;
		
		private EditText period;
		private Spinner rvi_color;
		private Spinner rvis_color;
		
		/**
		 * Colours mapped from the last spinner selections; they are copied into the settings only
		 * in onPause.
		 */
		private int m_rviColor;
		private int m_rvisColor;
		
		private RelativeVigorIndexSettings fi;
	    private MainService mBoundService;
	    boolean mIsBound = false;
	    
	    
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.relative_vigor_index_activity);

			customizeActionBar();
			
			Intent launchIntent = getIntent();
			m_Symbol = launchIntent.getExtras().getString("Symbol");
			
			// All indicator screens for a symbol share the "Indicators.<symbol>" file; the spinner
			// positions are kept there as "rvi_color" and "rvis_color", next to the settings' own
			// keys.
			SharedPreferences sharedpreferences = getSharedPreferences("Indicators."+m_Symbol, Context.MODE_PRIVATE);
			
			// Started before any bind because doBindService passes flags 0, which does not create
			// the service.
			startService(new Intent(this, MainService.class));
			
			fi = new RelativeVigorIndexSettings();			
			fi.load(sharedpreferences);
		    
		    period = (EditText) findViewById(R.id.rvi_period);
		    rvi_color = (Spinner) findViewById(R.id.rvi_color);
		    rvis_color = (Spinner) findViewById(R.id.rvis_color);
			
			// These keys hold spinner positions, not colours, and are restored with setSelection;
			// position 0 is used when nothing is stored.
			int idrviColor = sharedpreferences.getInt("rvi_color", 0);
			int idrvisColor = sharedpreferences.getInt("rvis_color", 0);
						
			period.setText(String.valueOf(fi.getPeriod()));
						
			rvi_color.setSelection(idrviColor);
			rvis_color.setSelection(idrvisColor);								

			// Positions 0 to 6 map to fixed colours; other positions leave m_rviColor as it was.
			// The position is committed here and the colour only in onPause.
			rvi_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			    	SharedPreferences SP = getSharedPreferences("Indicators."+m_Symbol, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = SP.edit();
					
			    	if (arg2 == 0){
			    		m_rviColor=Color.RED;
			    	}
			    	if (arg2 == 1){
			    		m_rviColor=Color.GREEN;
			    	}
			    	if (arg2 == 2){
			    		m_rviColor=Color.BLUE;
			    	}
			    	if (arg2 == 3){
			    		m_rviColor=Color.rgb(255, 170, 0);
			    	}
			    	if (arg2 == 4){
			    		m_rviColor=Color.rgb(255, 107, 210);
			    	}
			    	if (arg2 == 5){
			    		m_rviColor=Color.rgb(130, 255, 232);
			    	}
			    	if (arg2 == 6){
			    		m_rviColor=Color.rgb(238, 204, 255);
			    	}
			    	
					editor.putInt("rvi_color", arg2);
					editor.commit();
			    }

			    public void onNothingSelected(AdapterView<?> arg0) {
			    }
			 });			

			// Same mapping as the RVI spinner, kept separately for the signal line.
			rvis_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					SharedPreferences SP = getSharedPreferences("Indicators."+m_Symbol, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = SP.edit();
					
			    	if (arg2 == 0){
			    		m_rvisColor=Color.RED;
			    	}
			    	if (arg2 == 1){
			    		m_rvisColor=Color.GREEN;
			    	}
			    	if (arg2 == 2){
			    		m_rvisColor=Color.BLUE;
			    	}
			    	if (arg2 == 3){
			    		m_rvisColor=Color.rgb(255, 170, 0);
			    	}
			    	if (arg2 == 4){
			    		m_rvisColor=Color.rgb(255, 107, 210);
			    	}
			    	if (arg2 == 5){
			    		m_rvisColor=Color.rgb(130, 255, 232);
			    	}
			    	if (arg2 == 6){
			    		m_rvisColor=Color.rgb(238, 204, 255);
			    	}
					
					editor.putInt("rvis_color", arg2);
					editor.commit();
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});



		}
	    
	    

	    private ServiceConnection mConnection = new ServiceConnection() {
	        public void onServiceConnected(ComponentName className, IBinder service) {
	            mBoundService = ((MainService.LocalBinder)service).getService();
	        }

	        public void onServiceDisconnected(ComponentName className) {
	            mBoundService = null;
	        }
	    };

	    /**
	     * mIsBound becomes true before the connection arrives, so doUnbindService unbinds at most
	     * once per bind.
	     */
	    private void doBindService() {
	        bindService(new Intent(this, 
	                MainService.class), mConnection, 0);
	        mIsBound = true;
	    }

	    private void doUnbindService() {
	        if (mIsBound) {
	            // Detach our existing connection.
	            unbindService(mConnection);
	            mIsBound = false;
	        }
	    }	    

		@Override
		protected void onPause() {
			// Runs on every pause, so leaving the screen writes the period and both colours into
			// the symbol's preferences.
			doUnbindService();
		    super.onPause();
		    
		    // An empty or non-integer period field keeps the previous period.
		    fi.setPeriod(parseIntOr(period, fi.getPeriod()));
		    fi.setRVIColor(m_rviColor);
		    fi.setRVISColor(m_rvisColor);
		    
		    Intent launchIntent = getIntent();
			String symbol = launchIntent.getExtras().getString("Symbol");
			
			SharedPreferences savedata = getSharedPreferences("Indicators."+symbol, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = savedata.edit();
			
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
		
	    public void closeConnection() {
	    	// Works only while connected; mBoundService is null before onServiceConnected and
	    	// after onServiceDisconnected.
	    	mBoundService.closeConnection();
	    }
	
	


}
