/*
 * Edits the settings of the directional-movement indicator for one symbol. onCreate loads an
 * AverageDirectionalMovementIndexSettings from the preferences file "Indicators.<Symbol>", shows
 * its length in a text field and restores three colour spinners from stored positions. Each
 * spinner listener maps its position to a colour held in a field and commits the position at once.
 * onPause copies the length and the three colour fields into the settings object and saves it to
 * the same file. MainService is started in onCreate, bound in onResume and unbound in onPause and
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

public class AverageDirectionalMovementIndexActivity extends ActivityEx {
	private AverageDirectionalMovementIndexSettings admi;
	private Spinner color;
	private Spinner plus;
	private Spinner minus;
	private int m_Color;
	private int m_Plus;
	private int m_Minus;
	private EditText lenght;
	private String m_Symbol;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.average_directional_movement_index_activity);
		customizeActionBar();
		
		Intent param = getIntent();
		// Requires the launching intent to carry a "Symbol" extra, because it names the
		// preferences file and so gives each symbol its own indicator settings.
		m_Symbol = param.getExtras().getString("Symbol");
		
		// Mode 0 is Context.MODE_PRIVATE. The same file name is rebuilt in each listener and in
		// onPause.
		SharedPreferences pref = getSharedPreferences("Indicators."+m_Symbol, 0);
		// The service is started here because the bind in onResume passes flags 0, and with those
		// flags the bind does not create the service.
		startService(new Intent(this, MainService.class));
        
        admi = new AverageDirectionalMovementIndexSettings();
        // Fills the length and the colours from saved values, or from the defaults in the settings
        // class when a key is absent.
        admi.load(pref);
        
        lenght = (EditText) findViewById(R.id.admi_lenght_edit);
        color = (Spinner) findViewById(R.id.admi_color_spinner);
        minus = (Spinner) findViewById(R.id.admi_minus);
        plus = (Spinner) findViewById(R.id.admi_plus);
    			
		int l = admi.getLength();
		lenght.setText(String.valueOf(l));    	

		
		// These keys hold spinner positions, not color values, so the spinners show the same
		// entries on the next open. When never saved they give the default colour's entry, or 0.
		int c = pref.getInt("admiColor", 0);
		int cM = pref.getInt("admiMColor", 0);
		int cP = pref.getInt("admiPColor", 1);
		
		color.setSelection(c);
		minus.setSelection(cM);
		plus.setSelection(cP);

    	// Positions 0 to 6 map to fixed colours, and any other position leaves m_Color unchanged.
    	// The position, not the colour, is committed. For example, choosing entry 3 stores 3 under
    	// admiColor and sets m_Color to rgb(255, 170, 0).
    	color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> par, View view, int pos, long id) {
	        	
	        	SharedPreferences set_pref = getSharedPreferences("Indicators."+m_Symbol, 0);
	        	SharedPreferences.Editor editor = set_pref.edit();

	        	if (pos==0) m_Color = Color.RED; 
	        	if (pos==1) m_Color = Color.GREEN; 
	        	if (pos==2) m_Color = Color.BLUE;
	        	if (pos==3) m_Color = Color.rgb(255, 170, 0);
	        	if (pos==4) m_Color = Color.rgb(255, 107, 210);
	        	if (pos==5) m_Color = Color.rgb(130, 255, 232);
	        	if (pos==6) m_Color = Color.rgb(238, 204, 255);
	        	editor.putInt("admiColor", pos);
	        	editor.commit();
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
    	
    	// Uses the same position-to-colour mapping for the minus line and stores the position
    	// under admiMColor. The colour reaches the settings object as MColor in onPause.
    	minus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> par, View view, int pos, long id) {
	        	
	        	SharedPreferences set_pref = getSharedPreferences("Indicators."+m_Symbol, 0);
	        	SharedPreferences.Editor editor = set_pref.edit();
	        	
	        	if (pos==0) m_Minus = Color.RED; 
	        	if (pos==1) m_Minus = Color.GREEN; 
	        	if (pos==2) m_Minus = Color.BLUE;
	        	if (pos==3) m_Minus = Color.rgb(255, 170, 0);
	        	if (pos==4) m_Minus = Color.rgb(255, 107, 210);
	        	if (pos==5) m_Minus = Color.rgb(130, 255, 232);
	        	if (pos==6) m_Minus = Color.rgb(238, 204, 255);
	        	
	        	editor.putInt("admiMColor", pos);
	        	editor.commit();
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });

    	// Uses the same mapping for the plus line, stores the position under admiPColor and passes
    	// the colour on as PColor in onPause.
    	plus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> par, View view, int pos, long id) {
	         
	        	SharedPreferences set_pref = getSharedPreferences("Indicators."+m_Symbol, 0);
	        	SharedPreferences.Editor editor = set_pref.edit();
	        	
	        	if (pos==0) m_Plus = Color.RED; 
	        	if (pos==1) m_Plus = Color.GREEN; 
	        	if (pos==2) m_Plus = Color.BLUE;
	        	if (pos==3) m_Plus = Color.rgb(255, 170, 0);
	        	if (pos==4) m_Plus = Color.rgb(255, 107, 210);
	        	if (pos==5) m_Plus = Color.rgb(130, 255, 232);
	        	if (pos==6) m_Plus = Color.rgb(238, 204, 255);
	        	editor.putInt("admiPColor", pos);
	        	editor.commit();
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
    	
	}
	
	/**
	 * Set by mConnection once the bind completes and cleared on disconnect, so it is null before
	 * the connection arrives.
	 */
	private MainService mBoundService;
	/**
	 * Lets onPause and onDestroy both call doUnbindService while unbinding only once per bind.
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
	
    /**
     * Called from onResume. The flag is set as soon as the request is made, not when the
     * connection arrives.
     */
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
	   // The service is unbound before saving, and the save steps below do not use it.
	   doUnbindService();
	   super.onPause();
	   
	   admi.setColor(m_Color);
	   // The length loaded in onCreate is passed as parseIntOr's second argument, the value to
	   // fall back on.
	   admi.setLength(parseIntOr(lenght, admi.getLength()));
	   admi.setMColor(m_Minus);
	   admi.setPColor(m_Plus);
	   
	   // The symbol is read again from the intent rather than from m_Symbol. Both come from the
	   // same extra, so the save goes to the file loaded in onCreate.
	   Intent param = getIntent();
	   String Symbol = param.getExtras().getString("Symbol");
	   SharedPreferences oSharedPreferences =  getSharedPreferences("Indicators."+Symbol, 0);
	   SharedPreferences.Editor oEditor = oSharedPreferences.edit();
	   // commit writes synchronously into the same file that the spinner listeners already
	   // committed their positions to.
	   admi.save(oEditor);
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
	 * Dereferences mBoundService directly, so it must only be called while the service is
	 * connected.
	 */
	public void closeConnection() {
		mBoundService.closeConnection();
	}
}
