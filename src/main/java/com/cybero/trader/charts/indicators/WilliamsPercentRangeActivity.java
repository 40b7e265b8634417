/*
 * Settings screen for the Williams %R indicator of one symbol. onCreate loads the indicator
 * settings from the preferences file "Indicators." plus the "Symbol" extra, fills the length field
 * and colour spinner, and starts MainService. Colour choices are stored at once as a spinner
 * position under "wpr_color". onPause unbinds, copies the length field and chosen colour into the
 * settings and saves them to the same file, while onResume binds to MainService again and the
 * connection callbacks keep mBoundService current.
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

public class WilliamsPercentRangeActivity extends ActivityEx {

	private Spinner color;
	private EditText period;
	private int m_Color;
	private String m_Symbol;
    private WilliamsPercentRangeSettings settings;
	
	boolean mIsBound = false;
	private MainService mBoundService;
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.williams_percent_range_activity);
        customizeActionBar();
		Intent launchIntent = getIntent();
		// The launching intent must carry a "Symbol" extra; getExtras() returns null when it has
		// none. The symbol selects which preferences file holds these settings.
		m_Symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
		
		startService(new Intent(this,MainService.class));
		
		settings = new WilliamsPercentRangeSettings();
		settings.load(sharedpreferences);
		
		period = (EditText) findViewById(R.id.wpr_lenght);
		color = (Spinner) findViewById(R.id.wpr_color);
		// The spinner position is kept apart from the settings colour and restores the selection
		// by index, defaulting to the first entry.
		int idColor = sharedpreferences.getInt("wpr_color",0);
		period.setText(String.valueOf(settings.getLength()));
		color.setSelection(idColor);
		
		color.setOnItemSelectedListener(new OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Positions 0..6 give the same colours, in the same order, as DefaultColor; any
				// other position leaves m_Color as it was.
				if (position == 0) {m_Color = Color.RED;}
				if (position == 1) {m_Color = Color.GREEN;}
				if (position == 2) {m_Color = Color.BLUE;}
				if (position == 3) {m_Color = Color.rgb(255, 170, 0);}
				if (position == 4) {m_Color = Color.rgb(255, 107, 210);}
				if (position == 5) {m_Color = Color.rgb(130, 255, 232);}
				if (position == 6) {m_Color = Color.rgb(238, 204, 255);}
				
				// The position, not the colour value, is written here, on every selection.
				editor.putInt("wpr_color", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
        });
	}
	
	
	private void doBindService()
    {
        // Flags of 0 do not create the service, which is why onCreate starts it with startService
        // first.
        bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService()
    {
        // Both onPause and onDestroy call this, so the flag keeps the connection from being
        // unbound twice.
        if (mIsBound)
        {
            unbindService(mConnection);
            mIsBound = false;
        }
    }
	
    @Override
	protected void onPause()
	{
    	doUnbindService();
		super.onPause();
        // The current length is handed to parseIntOr as its fallback value.
        settings.setLength(parseIntOr(period, settings.getLength()));
        settings.setColor(m_Color);

		// Reads the symbol again to reach the same preferences file that onCreate loaded from.
		Intent launchIntent = getIntent();
		String symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, MODE_PRIVATE);
		SharedPreferences.Editor editor = savedata.edit();
		settings.save(editor);
		editor.commit();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		doBindService();
	}

	private ServiceConnection mConnection = new ServiceConnection() 
	{
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
            // The binder is cast to MainService.LocalBinder to reach the service object directly.
            mBoundService = ((MainService.LocalBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) 
        {
            mBoundService = null;
        }
	};
	
	@Override
	protected void onDestroy()
	{
		doUnbindService();
		super.onDestroy();
	}
	
	public void closeConnection()
	{
		// mBoundService is null before the connection callback runs and after a disconnect.
		mBoundService.closeConnection();
	}
}
