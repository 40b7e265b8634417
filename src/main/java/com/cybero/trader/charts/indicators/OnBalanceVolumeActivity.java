/*
 * Lets the user choose the on-balance-volume line colour for one symbol. onCreate loads
 * OnBalanceVolumeSettings from "Indicators." plus the "Symbol" extra and restores the spinner from
 * the stored index "obv_color". The listener maps the chosen position to a colour and commits the
 * index. onPause copies the colour into the settings and saves them to the same file. MainService
 * is started in onCreate, bound in onResume and unbound in onPause and onDestroy.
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
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class OnBalanceVolumeActivity extends ActivityEx
{
    private Spinner color;
	/**
	 * Set only by the spinner listener; it stays 0 until a selection callback arrives, and onPause
	 * saves it either way.
	 */
	private int m_Color;
	
    private OnBalanceVolumeSettings fi;
    private MainService mBoundService;
    private String m_Symbol;
    
    /**
     * Lets doUnbindService skip unbindService when no bind is outstanding.
     */
    boolean mIsBound = false;
	 
	private ServiceConnection mConnection = new ServiceConnection() 
	{
	    public void onServiceConnected(ComponentName className, IBinder service) 
	    {
	     
	        mBoundService = ((MainService.LocalBinder)service).getService();
	    }
	 
	    public void onServiceDisconnected(ComponentName className) 
	    {
	        mBoundService = null;
	    }
	};
    
    @Override public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.on_balance_volume_activity);
        customizeActionBar();
        
        Intent launchIntent = getIntent();
        // The launch intent must supply "Symbol", since the preferences file name is built from
        // it.
        m_Symbol = launchIntent.getExtras().getString("Symbol");
        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        
        // doBindService passes flags 0, which does not create the service, so the service is
        // started here for the later bind to reach.
        startService(new Intent(this, MainService.class));
        
        fi = new OnBalanceVolumeSettings();
        fi.load(sharedpreferences);
        
        color = (Spinner)findViewById(R.id.obv_color);
        // Default index 0 maps to red in the listener, matching the Color.RED default of
        // OnBalanceVolumeSettings.
        final int idColor = sharedpreferences.getInt("obv_color", 0);
        color.setSelection(idColor);
        
        color.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				 
			    // Positions 0 to 6 give red, green, blue and the four rgb colours; any other
			    // position leaves m_Color unchanged, though the position is still stored.
			    if (arg2 == 0) m_Color = Color.RED;
			    if (arg2 == 1) m_Color = Color.GREEN;
			    if (arg2 == 2) m_Color = Color.BLUE;
			    if (arg2 == 3) m_Color = Color.rgb(255, 170, 0);
			    if (arg2 == 4) m_Color = Color.rgb(255, 107, 210);
			    if (arg2 == 5) m_Color = Color.rgb(130, 255, 232);
			    if (arg2 == 6) m_Color = Color.rgb(238, 204, 255);
			    
		        // The spinner position is kept under its own key for onCreate to restore, while
		        // the colour itself is saved through the settings in onPause.
		        editor.putInt("obv_color", arg2);
			    editor.commit();  
			    
			}

			public void onNothingSelected(AdapterView<?> arg0) 
			{
				
			}
        	
        });
    }

    private void doBindService() 
    {
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
    }

	private void doUnbindService() 
	{
		if (mIsBound)
		{
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override protected void onPause() 
    {
    	// Ends the binding taken in onResume.
    	doUnbindService();
    	super.onPause();
    	
    	// The settings hold only this colour, so it is the only value copied before saving.
    	fi.setColor(m_Color);
    	
    	Intent launchIntent = getIntent();
    	String symbol = launchIntent.getExtras().getString("Symbol"); 
        SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedata.edit();
        
        fi.save(editor);
        editor.commit();
        
    }
	
    @Override protected void onStop()
    {
        super.onStop();
    }
    
    @Override protected void onResume() 
    {
        super.onResume();
        doBindService();
    }
    
    @Override protected void onDestroy() 
    {	
    	// A no-op once onPause has unbound and reset mIsBound.
    	doUnbindService();
        super.onDestroy();
    }
    
    public void closeConnection()
    {
    	// Needs a connected service; mBoundService is null before onServiceConnected and after
    	// onServiceDisconnected.
    	mBoundService.closeConnection();
    }
}
