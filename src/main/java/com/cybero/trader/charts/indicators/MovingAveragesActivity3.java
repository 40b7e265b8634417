/*
 * Edits the third moving-average line of one chart symbol in the same way as the second-line
 * screen, with MovingAveragesSettings3 and the spinner keys "idColor3" and "idKind3". onCreate
 * reads the settings and stored spinner indices from "Indicators." plus the "Symbol" extra and
 * fills the form. Each spinner listener records its value in a field and commits the index
 * immediately. onPause writes the text fields and those fields back through the settings object.
 * MainService is started once, bound on resume and unbound on pause and destroy.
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

public class MovingAveragesActivity3 extends ActivityEx
{
	/**
	 * Filled only by the colour spinner listener; an int field starts at 0, and that is what
	 * onPause saves if no selection callback has happened.
	 */
	private int m_Color;
    private int m_Kind;
    private Spinner color_spin, kind_spin;
    private MainService mBoundService;
    private EditText displace, period;
    private String m_Symbol;
    private MovingAveragesSettings3 mas3;
    
	/**
	 * Guards doUnbindService so that the pause and destroy paths do not both call unbindService
	 * for one bind.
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
        setContentView(R.layout.moving_averages_activity);
        customizeActionBar();
        
        Intent launchIntent = getIntent();
        // The launch intent must include "Symbol"; the resulting "Indicators.<symbol>" file holds
        // both the settings and the spinner indices.
        m_Symbol = launchIntent.getExtras().getString("Symbol");
        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        
        mas3 = new MovingAveragesSettings3();
        mas3.load(sharedpreferences);
        
        color_spin = (Spinner)findViewById(R.id.colorMA_project_spinner);
        kind_spin = (Spinner)findViewById(R.id.kind_project_spinner);
        
        displace = (EditText)findViewById(R.id.displace_edit);
        period = (EditText)findViewById(R.id.period_edit);
        
        final int displaceInt = mas3.getDisplace();
        final int periodInt = mas3.getPeriod();
        // Default index 2 maps to blue in the listener, in line with the Color.BLUE default of
        // MovingAveragesSettings3.
        final int idColor = sharedpreferences.getInt("idColor3", 2);
        final int idKind = sharedpreferences.getInt("idKind3", 0);
        
        displace.setText(String.valueOf(displaceInt));
        period.setText(String.valueOf(periodInt));
        
        // Binding uses flags 0 and so never creates the service; starting it here gives onResume a
        // running instance to connect to.
        startService(new Intent(this, MainService.class));
        
        color_spin.setSelection(idColor);
        kind_spin.setSelection(idKind);
        
        color_spin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				SharedPreferences settings = getSharedPreferences("Indicators." + MovingAveragesActivity3.this.m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// Position 0 red, 1 green, 2 blue, 3 to 6 the rgb colours; for a position outside
				// 0 to 6 the colour keeps its old value but the position is still committed.
				if (arg2 == 0) MovingAveragesActivity3.this.m_Color = Color.RED;
			    if (arg2 == 1) MovingAveragesActivity3.this.m_Color = Color.GREEN;
			    if (arg2 == 2) MovingAveragesActivity3.this.m_Color = Color.BLUE;
			    if (arg2 == 3) MovingAveragesActivity3.this.m_Color = Color.rgb(255, 170, 0);
			    if (arg2 == 4) MovingAveragesActivity3.this.m_Color = Color.rgb(255, 107, 210);
			    if (arg2 == 5) MovingAveragesActivity3.this.m_Color = Color.rgb(130, 255, 232);
			    if (arg2 == 6) MovingAveragesActivity3.this.m_Color = Color.rgb(238, 204, 255);
			    
			    editor.putInt("idColor3", arg2);
                editor.commit();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
        	
        });
        
		kind_spin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        
        {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				SharedPreferences settings = getSharedPreferences("Indicators." + MovingAveragesActivity3.this.m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// Positions 0 to 3 become the kind as they are; any other position leaves m_Kind
				// untouched.
				if (arg2 == 0) MovingAveragesActivity3.this.m_Kind = arg2;
			    if (arg2 == 1) MovingAveragesActivity3.this.m_Kind = arg2;
			    if (arg2 == 2) MovingAveragesActivity3.this.m_Kind = arg2;
			    if (arg2 == 3) MovingAveragesActivity3.this.m_Kind = arg2;
			    
			    editor.putInt("idKind3", arg2);
                editor.commit();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
        	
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
    	// Drops the binding taken in onResume before the settings are saved.
    	doUnbindService();
    	super.onPause();
    	
    	// parseIntOr gets the value the settings already hold as its fallback, so bad text in a
    	// field leaves the stored number as it was.
    	mas3.setDisplace(parseIntOr(displace, mas3.getDisplace()));
    	mas3.setPeriod(parseIntOr(period, mas3.getPeriod()));
    	mas3.setColor(m_Color);
    	mas3.setKind(m_Kind);
    	
    	Intent launchIntent = getIntent();
    	String symbol = launchIntent.getExtras().getString("Symbol"); 
        
    	SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedata.edit();
        
        mas3.save(editor);
        // Persists what mas3.save wrote into the editor.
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
    	// Does nothing when onPause has already unbound and cleared mIsBound.
    	doUnbindService();
        super.onDestroy();
    }
    
    public void closeConnection()
    {
    	// Requires a live connection; mBoundService is null outside the onServiceConnected and
    	// onServiceDisconnected window.
    	mBoundService.closeConnection();
    }
}
