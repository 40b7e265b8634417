/*
 * Edits one symbol's moving average settings: displacement, period, kind and colour. onCreate
 * loads MovingAveragesSettings from the per-symbol preferences file, fills the two text fields and
 * sets both spinners from their saved indices. Each spinner listener records its choice in a field
 * and writes the index straight to preferences. onPause copies the fields and the chosen kind and
 * colour into the settings and saves them. MainService is started in onCreate and bound only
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class MovingAveragesActivity extends ActivityEx {
	
	/**
	 * Null until onServiceConnected and after onServiceDisconnected; closeConnection dereferences
	 * it, so it must be called only while connected.
	 */
	private MainService mBoundService;
	boolean mIsBound = false;
	private Spinner kind_spin, color_spin;
	private EditText displace, period;
	/**
	 * Set by the spinner listeners and read in onPause; until a listener runs, both hold 0.
	 */
	private int m_Kind, m_Color;
	private String m_Symbol;
	private MovingAveragesSettings mas;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.moving_averages_activity);
		customizeActionBar();
		
		Intent launchIntent = getIntent();
		m_Symbol = launchIntent.getExtras().getString("Symbol");
		// Per-symbol file name, e.g. symbol "EURUSD" opens "Indicators.EURUSD"; the listeners and
		// onPause reopen the same name.
		SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        	
        mas = new MovingAveragesSettings();
        mas.load(sharedpreferences);
		
		color_spin = (Spinner)findViewById(R.id.colorMA_project_spinner);
		kind_spin = (Spinner)findViewById(R.id.kind_project_spinner);
		displace = (EditText)findViewById(R.id.displace_edit);
		period = (EditText)findViewById(R.id.period_edit);
		
		int displaceInt = mas.getDisplace();
		int periodInt = mas.getPeriod();
		
		// The spinner indices live under "idColor" and "idKind", apart from the values mas saves;
		// missing keys select the first item.
		int idColor = sharedpreferences.getInt("idColor", 0);
		int idKind = sharedpreferences.getInt("idKind", 0);
		
		displace.setText(String.valueOf(displaceInt));
		period.setText(String.valueOf(periodInt));
			
		// Needed because doBindService binds with flag 0, which does not start the service.
		startService(new Intent(this, MainService.class));
		
		color_spin.setSelection(idColor);
		kind_spin.setSelection(idKind);
				
		color_spin.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);	
    			SharedPreferences.Editor editor = settings.edit();      
                
            	// Positions 0 to 6 map to preset colours, e.g. 1 gives Color.GREEN; other
            	// positions leave m_Color unchanged, though the index is still saved.
            	if(position==0) {
    				m_Color = Color.RED;
    			}
    			
    			if(position==1) {
    				m_Color = Color.GREEN;
    			}
    			
    			if(position==2) {
    				m_Color = Color.BLUE;
    			}
    			
    			if(position==3) {
    				m_Color = Color.rgb(0xff, 0xaa, 0x00);
    			}
    			
    			if(position==4) {
    				m_Color = Color.rgb(0xff, 0x6b, 0xd2);
    			}
    			
    			if(position==5) {
    				m_Color = Color.rgb(0x82, 0xff, 0xe8);
    			}
    			
    			if(position==6) {
    				m_Color = Color.rgb(0xee, 0xcc, 0xff);
    			}

    			editor.putInt("idColor", position);
                
    			editor.commit();
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

		kind_spin.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);	
    			SharedPreferences.Editor editor = settings.edit();  
                                     
            	// Positions 0 to 3 are used directly as kind codes, e.g. 2 equals
            	// MovingAverages.EXPONENTIAL; a higher position keeps the previous m_Kind.
            	if(position==0) {
    				m_Kind = position;
    			}
    			
    			if(position==1) {
    				m_Kind = position;
    			}
    			
    			if(position==2) {
    				m_Kind = position;
    			}
    			
    			if(position==3) {
    				m_Kind = position;
    			}
    			
    			editor.putInt("idKind", position);
                
    			editor.commit();
            }
            
            @Override public void onNothingSelected(AdapterView<?> parent) {}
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
	
	private void doBindService() {
	    bindService(new Intent(this, MainService.class), mConnection, 0);
	    // Set right after the call whatever its result; the guard in doUnbindService then stops
	    // onDestroy from unbinding again after onPause.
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
		// Unbinding here balances the bind in onResume.
		doUnbindService();
	   	super.onPause();
	   	
	   	// A field with empty or non-numeric text keeps its previously loaded value.
	   	mas.setDisplace(parseIntOr(displace, mas.getDisplace()));
	   	mas.setPeriod(parseIntOr(period, mas.getPeriod()));
    	// Colour and kind come from the listener fields, not from mas, so they save whatever the
    	// spinners last reported.
    	mas.setColor(m_Color);
    	mas.setKind(m_Kind);
    	
    	// Rebuilds the same preferences file name as onCreate from the launch intent.
    	Intent launchIntent = getIntent();
		String symbol = launchIntent.getExtras().getString("Symbol");		
		SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);	   	
    	SharedPreferences.Editor editor = savedata.edit();	        
    	mas.save(editor);		        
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
		mBoundService.closeConnection();
	}
}
