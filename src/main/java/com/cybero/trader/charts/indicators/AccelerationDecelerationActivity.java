/*
 * Lets the user pick the up and down colours for the oscillator of one symbol. The symbol extra
 * from the launch intent names a SharedPreferences file. Spinner positions are stored there under
 * "UPen" and "DPen" on each selection, while onPause copies the colours chosen in this session
 * into the settings and saves them. The activity starts MainService in onCreate, binds to it in
 * onResume, and unbinds in onPause and onDestroy.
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

public class AccelerationDecelerationActivity extends ActivityEx
{
    private AccelerationDecelerationSettings ad;
    private Spinner color_up;
    private Spinner color_down;
    private int m_ColorUp;
    private int m_ColorDown;
	private String m_Symbol;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.acceleration_deceleration_activity);
        
        customizeActionBar();
        Intent launchIntent = this.getIntent();
        // The launch intent must carry a "Symbol" extra; without any extras this call throws.
        m_Symbol = launchIntent.getExtras().getString("Symbol");
        SharedPreferences savedata = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        
        ad = new AccelerationDecelerationSettings();
        ad.load(savedata);
        
        color_up = (Spinner)findViewById(R.id.color_up);
        color_down = (Spinner)findViewById(R.id.color_down);

        startService(new Intent(this, MainService.class));
        
        // Stored positions default to 0 when the file has none.
        int idColorUp = savedata.getInt("UPen", 0);
    	int idColorDown = savedata.getInt("DPen", 0);
    	color_up.setSelection(idColorUp);
    	color_down.setSelection(idColorDown);
    
    	// отслеживание события выбора элемента списка для списка цветов повышения
    	color_up.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
    				long arg3) {
    			  SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = settings.edit();
    			// Positions 0 to 6 each select a colour, and any other position keeps the previous
    			// one. The position, not the colour, is committed at once so the spinner reopens
    			// on it.
    			if (arg2==0) m_ColorUp  = 0xFFFF0000;
    			if (arg2==1) m_ColorUp = 0xFF00FF00;
    			if (arg2==2) m_ColorUp = 0xFF0000FF;
    			if (arg2==3) m_ColorUp = Color.rgb(255,170,0);
    			if (arg2==4) m_ColorUp = Color.rgb(255,107,210);
    			if (arg2==5) m_ColorUp = Color.rgb(130,255,232);
    			if (arg2==6) m_ColorUp = Color.rgb(238,204,255);
                editor.putInt("UPen", arg2);
                editor.commit();
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {
    		}
    		
    	});
    	
    	// отслеживание события выбора элемента списка для списка цветов понижения
    	color_down.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		@Override
    		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
    				long arg3) {
    			  SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
                  SharedPreferences.Editor editor = settings.edit();
    			// Same mapping as the up list, stored under "DPen".
    			if (arg2==0) m_ColorDown  = 0xFFFF0000;
    			if (arg2==1) m_ColorDown = 0xFF00FF00;
    			if (arg2==2) m_ColorDown = 0xFF0000FF;
    			if (arg2==3) m_ColorDown = Color.rgb(255,170,0);
    			if (arg2==4) m_ColorDown = Color.rgb(255,107,210);
    			if (arg2==5) m_ColorDown = Color.rgb(130,255,232);
    			if (arg2==6) m_ColorDown = Color.rgb(238,204,255);
                editor.putInt("DPen", arg2);
                editor.commit();
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {
    		}
    		
    	});
    }

    boolean mIsBound = false;

    private MainService mBoundService;


    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service runs in our own process, so the binder can be cast
            // to its local class to get the service object.
            mBoundService = ((MainService.LocalBinder)service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
        	mBoundService = null;
        }
    };

    private void doBindService() {
        // Flags 0 do not create the service; it is already started in onCreate, so the bind
        // attaches to that running instance.
        bindService(new Intent(AccelerationDecelerationActivity.this, 
                MainService.class), mConnection, 0);
    	// Set as soon as the request is made, so doUnbindService unbinds even before the
    	// connection callback arrives.
    	mIsBound = true;
    }
    
    private void doUnbindService() {
        // The guard makes a second unbind, as in onDestroy after onPause, do nothing.
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }
    
    @Override
    protected void onPause()
    {
    	doUnbindService();

        super.onPause();

        // Помещаем туда изменения
        ad.setDPen(m_ColorDown);
        ad.setUPen(m_ColorUp);
        
	 	// Reads the symbol from the intent again, giving the same preferences file as onCreate.
	 	Intent launchIntent = this.getIntent();
    	String symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedata.edit();
        ad.save(editor);
        editor.commit();
    }

    protected void onStop(){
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
	 * Needs a live connection: mBoundService is null before onServiceConnected and after a
	 * disconnect.
	 */
	public void closeConnection() {
		mBoundService.closeConnection();
	}    
}
