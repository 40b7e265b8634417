/*
 * Edits the Alligator indicator settings for one symbol, which arrives as the "Symbol" extra of
 * the launch intent. onCreate loads an AlligatorSettings from the private preferences file
 * "Indicators.<symbol>", shows its periods and displacements in text fields, and restores the
 * three colour spinners from positions kept in that same file. Each spinner listener maps its
 * position to a colour field and saves the position at once. onPause copies the colour fields and
 * the parsed text back into the settings and writes them to the file. MainService is started in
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

public class AlligatorActivity extends ActivityEx
{
	/**
	 * Line colours chosen through the spinners; only the listeners assign them, and onPause writes
	 * them into the settings as they are.
	 */
	private int m_JColor;
	private int m_LColor;
	private int m_TColor;
	private EditText m_JPeriod;
	private EditText m_LPeriod;
	private EditText m_TPeriod;
	private EditText m_JDisplace;
	private EditText m_LDisplace;
	private EditText m_TDisplace;
	private Spinner m_JColor_spin;
	private Spinner m_LColor_spin;
	private Spinner m_TColor_spin;
	private String m_Symbol;
	/**
	 * Set by the connection callbacks; null until the service connects and again after the
	 * connection is lost.
	 */
	private MainService mBoundService;
	/**
	 * Set as soon as bindService is called, whether or not it succeeds, so unbinding happens at
	 * most once per bind.
	 */
	boolean mIsBound = false;
	private AlligatorSettings alligatorSettings;
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder serviceBinder)
		{
			// The binder must be a MainService.LocalBinder; any other binder fails this cast.
			mBoundService = ((MainService.LocalBinder)serviceBinder).getService();		    
		}

		public void onServiceDisconnected(ComponentName className)
		{
			// Called when the connection with the service has been unexpectedly lost.
			mBoundService = null;
		}
	};

	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.alligator_activity);
		customizeActionBar();
		
		Intent launchIntent = getIntent();
		// Throws a NullPointerException if the intent carries no extras; a missing "Symbol" key
		// gives null and the file name "Indicators.null".
		m_Symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
		this.alligatorSettings = new AlligatorSettings();
		this.alligatorSettings.load(sharedpreferences);
		
		this.m_JPeriod = (EditText) this.findViewById(R.id.periodJ_edit);
		this.m_LPeriod = (EditText) this.findViewById(R.id.periodL_edit);
		this.m_TPeriod = (EditText) this.findViewById(R.id.periodT_edit);
		this.m_JDisplace = (EditText) this.findViewById(R.id.displaceJ_edit);
		this.m_LDisplace = (EditText) this.findViewById(R.id.displaceL_edit);
		this.m_TDisplace = (EditText) this.findViewById(R.id.displaceT_edit);

		this.m_JColor_spin = (Spinner) this.findViewById(R.id.colorJ_project_spinner);
		this.m_LColor_spin = (Spinner) this.findViewById(R.id.colorL_project_spinner);
		this.m_TColor_spin = (Spinner) this.findViewById(R.id.colorT_project_spinner);

		// The fields show the loaded integers as text, which onPause parses back.
		this.m_JDisplace.setText(String.valueOf(this.alligatorSettings.getJDisplace()));
		this.m_LDisplace.setText(String.valueOf(this.alligatorSettings.getLDisplace()));
		this.m_TDisplace.setText(String.valueOf(this.alligatorSettings.getTDisplace()));

		this.m_JPeriod.setText(String.valueOf(this.alligatorSettings.getJPeriod()));
		this.m_LPeriod.setText(String.valueOf(this.alligatorSettings.getLPeriod()));
		this.m_TPeriod.setText(String.valueOf(this.alligatorSettings.getTPeriod()));

		// Spinner positions share the per-symbol file with the indicator settings, under their own
		// keys. A missing key selects the entry of the settings' default colour, or the first.
		int idJColor = sharedpreferences.getInt("idJColor", 2);
		int idLColor = sharedpreferences.getInt("idLColor", 0);
		int idTColor = sharedpreferences.getInt("idTColor", 0);
		this.m_JColor_spin.setSelection(idJColor);
		this.m_LColor_spin.setSelection(idLColor);
		this.m_TColor_spin.setSelection(idTColor);
		
		// Positions 0 to 6 map to fixed colours, with the same table for all three spinners; a
		// larger position leaves the colour field unchanged but is still saved. commit writes the
		// position synchronously, before the listener returns.
		this.m_JColor_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{		    	
				SharedPreferences settings = AlligatorActivity.this.getSharedPreferences("Indicators." + AlligatorActivity.this.m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				if (position==0)
					AlligatorActivity.this.m_JColor = Color.RED;
			    if (position==1)
			    	AlligatorActivity.this.m_JColor = Color.GREEN;
			    if (position==2)
			    	AlligatorActivity.this.m_JColor = Color.BLUE;
			    if (position==3)
			    	AlligatorActivity.this.m_JColor = Color.rgb(255, 170, 0);
			    if (position==4)
			    	AlligatorActivity.this.m_JColor = Color.rgb(255, 107, 210);
			    if (position==5)
			    	AlligatorActivity.this.m_JColor = Color.rgb(130, 255, 232);
			    if (position==6)
			    	AlligatorActivity.this.m_JColor = Color.rgb(238, 204, 255);
			    
			    editor.putInt("idJColor", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});	  
		
		// Same position-to-colour table as the first spinner, applied to m_LColor and saved under
		// "idLColor".
		this.m_LColor_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{		    	
				SharedPreferences settings = AlligatorActivity.this.getSharedPreferences("Indicators." + AlligatorActivity.this.m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				if (position==0)
					AlligatorActivity.this.m_LColor = Color.RED;
			    if (position==1)
			    	AlligatorActivity.this.m_LColor = Color.GREEN;
			    if (position==2)
			    	AlligatorActivity.this.m_LColor = Color.BLUE;
			    if (position==3)
			    	AlligatorActivity.this.m_LColor = Color.rgb(255, 170, 0);
			    if (position==4)
			    	AlligatorActivity.this.m_LColor = Color.rgb(255, 107, 210);
			    if (position==5)
			    	AlligatorActivity.this.m_LColor = Color.rgb(130, 255, 232);
			    if (position==6)
			    	AlligatorActivity.this.m_LColor = Color.rgb(238, 204, 255);
			    
				editor.putInt("idLColor", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});	  
		

		
		// Same table again, applied to m_TColor and saved under "idTColor".
		this.m_TColor_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{		    	
				SharedPreferences settings = AlligatorActivity.this.getSharedPreferences("Indicators." + AlligatorActivity.this.m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				if (position==0)
					AlligatorActivity.this.m_TColor = Color.RED;
			    if (position==1)
			    	AlligatorActivity.this.m_TColor = Color.GREEN;
			    if (position==2)
			    	AlligatorActivity.this.m_TColor = Color.BLUE;
			    if (position==3)
			    	AlligatorActivity.this.m_TColor = Color.rgb(255, 170, 0);
			    if (position==4)
			    	AlligatorActivity.this.m_TColor = Color.rgb(255, 107, 210);
			    if (position==5)
			    	AlligatorActivity.this.m_TColor = Color.rgb(130, 255, 232);
			    if (position==6)
			    	AlligatorActivity.this.m_TColor = Color.rgb(238, 204, 255);
			    
				editor.putInt("idTColor", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		// Starting the service keeps it running independently of this screen; doBindService passes
		// flags 0, without BIND_AUTO_CREATE, so a bind only connects to a service that already
		// exists.
		this.startService(new Intent(this, MainService.class));
	}
	
	private void doBindService()
	{
	    bindService(new Intent(this, MainService.class), mConnection, 0);
	    mIsBound = true;
	}

	private void doUnbindService()
	{
	    // Prevents a second unbind when onPause has already unbound and onDestroy follows.
	    if (mIsBound)
	    {
	        unbindService(mConnection);
	        mIsBound = false;
	    }
	}
	
	@Override
	protected void onPause()
	{
		// Pairs with the bind made in onResume.
		this.doUnbindService();
		super.onPause();

		// Colours take the listeners' latest values; the spinner positions were already saved by
		// the listeners themselves.
		this.alligatorSettings.setJColor(this.m_JColor);
		this.alligatorSettings.setLColor(this.m_LColor);
		this.alligatorSettings.setTColor(this.m_TColor);
		// A field holding empty or non-numeric text keeps its previous value.
		this.alligatorSettings.setJDisplace(parseIntOr(this.m_JDisplace, this.alligatorSettings.getJDisplace()));
		this.alligatorSettings.setLDisplace(parseIntOr(this.m_LDisplace, this.alligatorSettings.getLDisplace()));
		this.alligatorSettings.setTDisplace(parseIntOr(this.m_TDisplace, this.alligatorSettings.getTDisplace()));
		this.alligatorSettings.setJPeriod(parseIntOr(this.m_JPeriod, this.alligatorSettings.getJPeriod()));
		this.alligatorSettings.setLPeriod(parseIntOr(this.m_LPeriod, this.alligatorSettings.getLPeriod()));
		this.alligatorSettings.setTPeriod(parseIntOr(this.m_TPeriod, this.alligatorSettings.getTPeriod()));

		// Reads the symbol from the intent again; it matches m_Symbol from onCreate, so the
		// settings go to the file they were loaded from.
		Intent launchIntent = getIntent();
		String symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedata.edit();

		this.alligatorSettings.save(editor);

		// commit writes synchronously, so the settings are stored before the pause completes.
		editor.commit();
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Bound on every resume and unbound on every pause, so the connection exists only between
	    // onResume and onPause.
	    this.doBindService();
	}
	
	@Override
	protected void onDestroy() {
	    this.doUnbindService();
	    super.onDestroy();
	}
	
	/**
	 * Requires a connected service: mBoundService is null before onServiceConnected runs and after
	 * a disconnect, and a call then throws a NullPointerException.
	 */
	public void closeConnection(){
		mBoundService.closeConnection();
	}
}
