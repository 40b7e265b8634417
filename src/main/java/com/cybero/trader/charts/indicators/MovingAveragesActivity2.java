/*
 * Edits the second moving-average line of one chart symbol. onCreate loads MovingAveragesSettings2
 * from the preferences file "Indicators." plus the "Symbol" intent extra, fills the period and
 * displacement fields, and restores both spinners from the stored indices "idColor2" and
 * "idKind2". The spinner listeners turn a selection into m_Color and m_Kind and store the index at
 * once. onPause copies the text fields and those two values into the settings and saves them to
 * the same file. MainService is started in onCreate, bound in onResume and unbound in onPause and
 * onDestroy.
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

public class MovingAveragesActivity2 extends ActivityEx
{
	/**
	 * Actual colour value handed to the settings in onPause; only the colour spinner listener sets
	 * it, so it stays 0 if that listener never runs.
	 */
	private int m_Color;
    private int m_Kind;
    private Spinner color_spin, kind_spin;
    private MainService mBoundService;
    private EditText displace, period;
    private String m_Symbol;
    private MovingAveragesSettings2 mas2;
    
	/**
	 * True from doBindService until doUnbindService, so unbindService runs at most once per bind.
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
        // Precondition: the launch intent must carry a "Symbol" extra, since it names the
        // preferences file used both for loading here and for saving in onPause.
        m_Symbol = launchIntent.getExtras().getString("Symbol");
        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        
        mas2 = new MovingAveragesSettings2();
        mas2.load(sharedpreferences);
        
        color_spin = (Spinner)findViewById(R.id.colorMA_project_spinner);
        kind_spin = (Spinner)findViewById(R.id.kind_project_spinner);
        
        displace = (EditText)findViewById(R.id.displace_edit);
        period = (EditText)findViewById(R.id.period_edit);
        
        final int displaceInt = mas2.getDisplace();
        final int periodInt = mas2.getPeriod();
        // Default index 1 selects green in the colour listener, which matches the Color.GREEN
        // default of MovingAveragesSettings2 when nothing has been stored yet.
        final int idColor = sharedpreferences.getInt("idColor2", 1);
        final int idKind = sharedpreferences.getInt("idKind2", 0);
        
        displace.setText(String.valueOf(displaceInt));
        period.setText(String.valueOf(periodInt));
        
        // Started here because doBindService binds with flags 0, which does not create the
        // service, so a bind only connects to an instance that is already running.
        startService(new Intent(this, MainService.class));
        
        color_spin.setSelection(idColor);
        kind_spin.setSelection(idKind);
        
        color_spin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				SharedPreferences settings = getSharedPreferences("Indicators." + MovingAveragesActivity2.this.m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// Spinner position maps to colour as 0 red, 1 green, 2 blue and 3 to 6 the rgb
				// values below; any other index leaves m_Color unchanged, although the index is
				// still stored.
				if (arg2 == 0) MovingAveragesActivity2.this.m_Color = Color.RED;
			    if (arg2 == 1) MovingAveragesActivity2.this.m_Color = Color.GREEN;
			    if (arg2 == 2) MovingAveragesActivity2.this.m_Color = Color.BLUE;
			    if (arg2 == 3) MovingAveragesActivity2.this.m_Color = Color.rgb(255, 170, 0);
			    if (arg2 == 4) MovingAveragesActivity2.this.m_Color = Color.rgb(255, 107, 210);
			    if (arg2 == 5) MovingAveragesActivity2.this.m_Color = Color.rgb(130, 255, 232);
			    if (arg2 == 6) MovingAveragesActivity2.this.m_Color = Color.rgb(238, 204, 255);
			    
			    // The index, not the colour, goes under its own key so that onCreate can restore
			    // the spinner position; commit writes it synchronously.
			    editor.putInt("idColor2", arg2);
                editor.commit();
			}

			public void onNothingSelected(AdapterView<?> arg0) {}
        	
        });
        
kind_spin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        
        {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				SharedPreferences settings = getSharedPreferences("Indicators." + MovingAveragesActivity2.this.m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				// Only positions 0 to 3 are copied, so m_Kind equals the spinner position inside
				// that range and keeps its previous value outside it.
				if (arg2 == 0) MovingAveragesActivity2.this.m_Kind = arg2;
			    if (arg2 == 1) MovingAveragesActivity2.this.m_Kind = arg2;
			    if (arg2 == 2) MovingAveragesActivity2.this.m_Kind = arg2;
			    if (arg2 == 3) MovingAveragesActivity2.this.m_Kind = arg2;
			    
			    editor.putInt("idKind2", arg2);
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
    	// Releases the binding made in onResume, so each resume and pause pair binds and unbinds
    	// once.
    	doUnbindService();
    	super.onPause();
    	
    	// Both fields should hold a whole number. Empty or non-numeric text keeps the previous
    	// value.
    	mas2.setDisplace(parseIntOr(displace, mas2.getDisplace()));
    	mas2.setPeriod(parseIntOr(period, mas2.getPeriod()));
    	mas2.setColor(m_Color);
    	mas2.setKind(m_Kind);
    	
    	Intent launchIntent = getIntent();
    	// Same value as m_Symbol, so loading and saving use one preferences file.
    	String symbol = launchIntent.getExtras().getString("Symbol"); 
        
    	SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedata.edit();
        
        mas2.save(editor);
        // Stores whatever mas2.save put into the editor.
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
    	// After onPause has unbound, mIsBound is false and this call does nothing.
    	doUnbindService();
        super.onDestroy();
    }
    
    public void closeConnection()
    {
    	// Valid only while connected; mBoundService is null before onServiceConnected and after
    	// onServiceDisconnected.
    	mBoundService.closeConnection();
    }
}
