/*
 * Edits the Money Flow Index period and line colour for one symbol, whose name arrives as the
 * "Symbol" intent extra. onCreate loads MoneyFlowIndexSettings from that symbol's preferences file
 * and fills the period field and the colour spinner. The spinner listener turns the chosen index
 * into a colour and stores the index, and onPause copies the period and colour into the settings
 * and saves them. MainService is started in onCreate and bound only between onResume and onPause.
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

public class MoneyFlowIndexActivity extends ActivityEx {
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so closeConnection needs a
	 * live connection.
	 */
	private MainService mBoundService;
	boolean mIsBound = false;
	private EditText period;
	private Spinner color;
	private int m_Color;
	private MoneyFlowIndexSettings fi;
	private String m_Symbol;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.money_flow_index_activity);
		customizeActionBar();
		
		Intent launchIntent = getIntent();
		// The preferences file is per symbol, e.g. "EURUSD" opens "Indicators.EURUSD"; the
		// listener and onPause rebuild the same name.
		m_Symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);	
			
		// Started here because doBindService binds with flag 0, which does not create the service.
		startService(new Intent(this, MainService.class));
		
		fi = new MoneyFlowIndexSettings();
        fi.load(sharedpreferences);			
		
		period = (EditText)findViewById(R.id.mf_window);
		color = (Spinner)findViewById(R.id.mf_color);
		// The spinner index is kept under its own key, apart from the colour value that fi saves;
		// a missing key selects the first item.
		int idColor = sharedpreferences.getInt("mf_color", 0);		
		period.setText(String.valueOf(fi.getPeriod()));
		color.setSelection(idColor);
		
		color.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);	
    			SharedPreferences.Editor editor = settings.edit();      
                
            	// Positions 0 to 6 map to preset colours, e.g. position 2 gives Color.BLUE; any
            	// other position leaves m_Color as it was, though its index is still stored.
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

    			editor.putInt("mf_color", position);
                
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
	    // Set right after the call whatever its result; it lets doUnbindService skip a second
	    // unbind when onDestroy follows onPause.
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
		// Unbinding here balances the bind in onResume, so each resume adds one binding.
		doUnbindService();
	   	super.onPause();
	   	// The period field should hold a whole number; on empty or non-numeric text the
	   	// previously loaded period is kept.
	   	fi.setPeriod(parseIntOr(period, fi.getPeriod()));
    	fi.setColor(m_Color);
    	
    	// Reads the same symbol as m_Symbol, so this opens the preferences file that onCreate
    	// loaded from.
    	Intent launchIntent = getIntent();
		String symbol = launchIntent.getExtras().getString("Symbol");		
		SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);	   	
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
		mBoundService.closeConnection();
	}
}
