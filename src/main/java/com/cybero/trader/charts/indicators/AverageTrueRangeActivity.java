/*
 * Edits the ATR period and colour for one symbol, using the preferences file "Indicators.<Symbol>"
 * named by the intent's Symbol extra. onCreate loads AverageTrueRangeSettings, shows the period
 * and restores the colour spinner from a stored position. The spinner listener maps each position
 * to a colour and commits the position under atraColor. onPause saves the period and that colour
 * through the settings object. MainService is bound in onResume and unbound in onPause and
 * onDestroy.
 */
package com.cybero.trader.charts.indicators;

import android.content.ComponentName;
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

public class AverageTrueRangeActivity extends ActivityEx {
	private AverageTrueRangeSettings atra;
	private EditText period;
	private Spinner color_spin;
	private int m_Color;
	private String m_Symbol;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.average_true_range_activity);
		customizeActionBar();
		
		Intent param = getIntent();
		m_Symbol = param.getExtras().getString("Symbol");
		
		SharedPreferences pref = getSharedPreferences("Indicators."+m_Symbol, 0);

		// The service is started here because the bind in onResume uses flags 0, which do not
		// create it.
		startService(new Intent(this, MainService.class));
        
        atra = new AverageTrueRangeSettings();
        atra.load(pref);
        
        period = (EditText) findViewById(R.id.atra_period);
        color_spin = (Spinner) findViewById(R.id.atra_color);
        
		int p = atra.getPeriod();
		// This is a spinner position, not a colour. It defaults to 0, the red entry, which matches
		// the settings' default colour.
		int c = pref.getInt("atraColor", 0);
        
		period.setText(String.valueOf(p));
		color_spin.setSelection(c);
        
        color_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> par, View view, int pos, long id) {
	        	
	        	SharedPreferences set_pref = getSharedPreferences("Indicators."+m_Symbol, 0);
	        	SharedPreferences.Editor editor = set_pref.edit();
	        	
	        	// Positions outside 0 to 6 leave m_Color as it was. For example, position 2 gives
	        	// Color.BLUE and stores 2 under atraColor.
	        	if (pos==0) m_Color = Color.RED; 
	        	if (pos==1) m_Color = Color.GREEN; 
	        	if (pos==2) m_Color = Color.BLUE;
	        	if (pos==3) m_Color = Color.rgb(255, 170, 0);
	        	if (pos==4) m_Color = Color.rgb(255, 107, 210);
	        	if (pos==5) m_Color = Color.rgb(130, 255, 232);
	        	if (pos==6) m_Color = Color.rgb(238, 204, 255);
	        	editor.putInt("atraColor", pos);
	        	editor.commit();
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	}
	
	private MainService mBoundService;
	/**
	 * Guards doUnbindService so that the calls from onPause and onDestroy unbind only once per
	 * bind.
	 */
	boolean mIsBound = false;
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
	   doUnbindService();
	   super.onPause();
	   
	   // The loaded period is passed as the fallback argument to parseIntOr.
	   atra.setPeriod(parseIntOr(period, atra.getPeriod()));
	   atra.setColor(m_Color);
	   
	   Intent param = getIntent();
	   // This reads the same extra as m_Symbol, so the save goes to the file loaded in onCreate.
	   String Symbol = param.getExtras().getString("Symbol");
	   SharedPreferences oSharedPreferences =  getSharedPreferences("Indicators."+Symbol, 0);
	   SharedPreferences.Editor oEditor = oSharedPreferences.edit();
	   atra.save(oEditor);
	   oEditor.commit();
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
	 * Needs mBoundService, which is null until the connection is made and again after a
	 * disconnect.
	 */
	public void closeConnection() {
		mBoundService.closeConnection();
	}
}
