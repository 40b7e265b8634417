/*
 * Screen that edits the Bulls Power period and color for one symbol, taken from the intent's
 * "Symbol" extra, which selects the preferences file "Indicators.<symbol>". onCreate loads the
 * saved settings into the period field and color spinner. Each spinner pick stores its position at
 * once and remembers the matching color. onPause writes the period and color back through the
 * settings object. The main service is started in onCreate and bound between onResume and onPause.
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

public class BullsPowerActivity extends ActivityEx {

    private BullsPowerSettings bp;
    private Spinner color;
    private EditText period;
    private MainService mBoundService;
    /**
     * Color value picked in the spinner; it is copied into the settings on pause.
     */
    private int m_Color;
    private String m_Symbol;
    
    /**
     * Set right after bindService is called and cleared on unbind, so unbindService runs at most
     * once per bind.
     */
    boolean mIsBound = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bullspoweractivity);
        customizeActionBar();
        Intent launchIntent = getIntent();
        m_Symbol = launchIntent.getExtras().getString("Symbol");      

        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);  

        // Start the service
        startService(new Intent(this, MainService.class));        

        bp = new BullsPowerSettings();
        
        bp.load(sharedpreferences);
        
        period = (EditText)findViewById(R.id.bup_period);
        color = (Spinner)findViewById(R.id.bup_color);

        // The spinner position is kept under its own key, apart from the color value the settings
        // store, so the spinner can be restored by index.
        int bpColor = sharedpreferences.getInt("bupColor", 0);
        
        period.setText(String.valueOf(bp.getPeriod()));
        color.setSelection(bpColor);
        
        // Set an item selection listener on the color spinner to capture the
        // chosen color
        color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          // On item selection store the color index
          @SuppressWarnings({ "rawtypes", "unchecked" })
          public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
        	// Instance of shared preferences keyed to the symbol
      	    SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
      	    // Start an editor for the file
      	    final SharedPreferences.Editor editor = settings.edit(); 
      	    
            // Positions 0 to 6 map to fixed colors; any other position leaves m_Color unchanged,
            // though its index is still saved.
            if(arg2==0) {
          	  m_Color = Color.RED;
            }
            if(arg2==1) {
          	  m_Color = Color.GREEN;
            }
            if(arg2==2) {
          	  m_Color = Color.BLUE;
            }
            if(arg2==3) {
          	  m_Color = Color.rgb(255, 170, 0);
            }    
            if(arg2==4) {
          	  m_Color = Color.rgb(255, 107, 210);
            }
            if(arg2==5) {
          	  m_Color = Color.rgb(130, 255, 232);
            }
            if(arg2==6) {
          	  m_Color = Color.rgb(238, 204, 255);
            }            
            // Committing here keeps the spinner position even if onPause never completes its own
            // save.
            editor.putInt("bupColor", arg2);
            editor.commit();	
          }

          public void onNothingSelected(AdapterView<?> arg0) {
            // DO NOTHING
          }
        });           
        
	}  
    
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast assumes the binder is the service's LocalBinder, which gives direct access
            // to the service object.
            mBoundService = ((MainService.LocalBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service is lost unexpectedly.
            mBoundService = null;

        }
    };

    private void doBindService() {

        // Flag 0 does not create the service; the binding relies on the service already started by
        // startService in onCreate.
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
    protected void onPause(){
    	// Settings are saved on every pause, so the edits persist however the screen is left.
    	doUnbindService();
    	super.onPause();
    	// If the period field does not hold a decimal integer, the previous period is kept.
    	bp.setPeriod(parseIntOr(period, bp.getPeriod()));
    	bp.setColor(m_Color);
    	Intent launchIntent = getIntent();
    	String symbol = launchIntent.getExtras().getString("Symbol");    	
        SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);  
        final SharedPreferences.Editor editor = savedata.edit(); 

        // The settings write their fields into the editor; nothing is stored until the commit on
        // the next line.
        bp.save(editor);
        editor.commit();

    }
    
	@Override
    protected void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
        doBindService();
	}
    
	@Override
	protected void onDestroy(){
		// The mIsBound guard makes this harmless when onPause has already unbound.
		doUnbindService();
		super.onDestroy();
	}
	
    public void closeConnection()
    {
    	// Needs a connected binding: mBoundService is assigned in onServiceConnected and set to
    	// null on disconnect.
    	mBoundService.closeConnection();
    }		
}
