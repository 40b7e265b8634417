/*
 * Edits one symbol's Ichimoku settings: three period fields and five colour spinners. onCreate
 * loads an IchimokuSettings object and the saved spinner positions from the SharedPreferences file
 * named "Indicators." plus the Symbol extra, then fills the views. Each spinner listener turns its
 * position into a colour in a field and writes the position back to that file at once. onPause
 * copies the parsed text fields and the colour fields into the settings object and saves it to the
 * same file. The activity also starts MainService and binds to it on each resume.
 */
package com.cybero.trader.charts.indicators;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class IchimokuActivity extends ActivityEx{
	
    /**
     * Set when the binding connects and cleared on disconnect; closeConnection calls through it.
     */
    private MainService mBoundService;
		private EditText tenkan;
		private EditText kijun;
		private EditText senkou;
		private Spinner brushUp;
		private Spinner brushDown;
		private Spinner tenkanColor;
		private Spinner kijunColor;
		private Spinner senkouColor;

		/**
		 * Taken from the Symbol extra; it names the per-symbol preferences file that onCreate and
		 * every listener open.
		 */
		private String m_Symbol;		
		/**
		 * These colour fields are written only by the spinner listeners and read only in onPause;
		 * each stays 0 until its listener has run.
		 */
		private int m_BrushUp;
		private int m_BrushDown;
		private int m_TenkanColor;
		private int m_KijunColor;
		private int m_SenkouColor;
		/**
		 * Loaded in onCreate, then updated from the views and saved back in onPause.
		 */
		private IchimokuSettings indicatorSettings;
		
	
		
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ichimoku_activity );
        customizeActionBar();
        Intent launchIntent = getIntent();
        // The launch intent must carry an extras bundle with a Symbol string; onPause reads the
        // same key again.
        m_Symbol = launchIntent.getExtras().getString( "Symbol" );
        // This one file holds both the settings object's values and the spinner positions read
        // below.
        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        startService(new Intent(this, MainService.class));
        // load must run before the text fields are filled, since the getters below return the
        // loaded periods.
        indicatorSettings = new IchimokuSettings();
        indicatorSettings.load(sharedpreferences);
        tenkan=(EditText)findViewById(R.id.i_tenkan); 
        kijun=(EditText)findViewById(R.id.i_kijun);
        senkou=(EditText)findViewById(R.id.i_senkou); 
        brushUp = (Spinner)findViewById(R.id.i_brush_up); 
        brushDown = (Spinner)findViewById(R.id.i_brush_down);
        tenkanColor = (Spinner)findViewById(R.id.i_tenkanColor);
        kijunColor = (Spinner)findViewById(R.id.i_kijunColor);
        senkouColor = (Spinner)findViewById(R.id.i_senkouColor);
        // These keys hold spinner positions, not colors. A missing key gives the position of the
        // settings' default colour, or 0, the first entry.
        int idbrushUp = sharedpreferences.getInt("i_brushUp", 0);
        int idbrushDown = sharedpreferences.getInt("i_brushDown", 1);
        int idtenkanColor = sharedpreferences.getInt("i_tenkanColor", 0);
        int idkijunColor = sharedpreferences.getInt("i_kijunColor", 0);
        int idsenkouColor = sharedpreferences.getInt("i_senkouColor", 2);
        // Periods are shown as decimal text; onPause parses the text back into the settings
        // object.
        senkou.setText(String.valueOf(indicatorSettings.getSenkou()));
        tenkan.setText(String.valueOf(indicatorSettings.getTenkan()));
        kijun.setText(String.valueOf(indicatorSettings.getKijun()));
        // Selections are restored from the saved positions; the colour values inside
        // indicatorSettings are not used to choose them.
        brushUp.setSelection(idbrushUp);
        brushDown.setSelection(idbrushDown);
        tenkanColor.setSelection(idtenkanColor);
        kijunColor.setSelection(idkijunColor);
        senkouColor.setSelection(idsenkouColor);
		
        // All five listeners share one shape. Positions 0 to 6 map to fixed colours; for example,
        // position 3 stores Color.rgb(255, 170, 0) in the field and 3 under the key. Any other
        // position leaves the field unchanged, but that position is still saved. The position is
        // committed to its "i_" key at once, so the next onCreate restores it. This spinner's
        // colour reaches the settings object through setChinkouColor in onPause.
        senkouColor.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        		Editor settings = sharedpreferences.edit();
		        if(position == 0)
		               m_SenkouColor=Color.RED;
		          if(position == 1)
		               m_SenkouColor=Color.GREEN;
		          if(position == 2)
		               m_SenkouColor=Color.BLUE;
		          if(position == 3)
		               m_SenkouColor= Color.rgb(255, 170, 0);
		          if(position == 4)
		               m_SenkouColor= Color.rgb(255, 107, 210);
		          if(position == 5)
		               m_SenkouColor= Color.rgb(130, 255, 232);
		          if(position == 6)
		               m_SenkouColor= Color.rgb(238, 204, 255);
				settings.putInt("i_senkouColor", position);
				settings.commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
        // The chosen colour reaches the settings object through setKijunColor in onPause.
        kijunColor.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        		Editor settings = sharedpreferences.edit();
		        if(position == 0)
		               m_KijunColor=Color.RED;
		          if(position == 1)
		               m_KijunColor=Color.GREEN;
		          if(position == 2)
		               m_KijunColor=Color.BLUE;
		          if(position == 3)
		               m_KijunColor= Color.rgb(255, 170, 0);
		          if(position == 4)
		               m_KijunColor= Color.rgb(255, 107, 210);
		          if(position == 5)
		               m_KijunColor= Color.rgb(130, 255, 232);
		          if(position == 6)
		               m_KijunColor= Color.rgb(238, 204, 255);
				settings.putInt("i_kijunColor", position);
				settings.commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        // The chosen colour reaches the settings object through setTenkanColor in onPause.
        tenkanColor.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        		Editor settings = sharedpreferences.edit();
		        if(position == 0)
		               m_TenkanColor=Color.RED;
		          if(position == 1)
		               m_TenkanColor=Color.GREEN;
		          if(position == 2)
		               m_TenkanColor=Color.BLUE;
		          if(position == 3)
		               m_TenkanColor= Color.rgb(255, 170, 0);
		          if(position == 4)
		               m_TenkanColor= Color.rgb(255, 107, 210);
		          if(position == 5)
		               m_TenkanColor= Color.rgb(130, 255, 232);
		          if(position == 6)
		               m_TenkanColor= Color.rgb(238, 204, 255);
				settings.putInt("i_tenkanColor", position);
				settings.commit();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        // onPause passes m_BrushUp to setSenkouSpanUpColor.
        brushUp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        		Editor settings = sharedpreferences.edit();
		        if(position == 0)
		               m_BrushUp=Color.RED;
		          if(position == 1)
		               m_BrushUp=Color.GREEN;
		          if(position == 2)
		               m_BrushUp=Color.BLUE;
		          if(position == 3)
		               m_BrushUp= Color.rgb(255, 170, 0);
		          if(position == 4)
		               m_BrushUp= Color.rgb(255, 107, 210);
		          if(position == 5)
		               m_BrushUp= Color.rgb(130, 255, 232);
		          if(position == 6)
		               m_BrushUp= Color.rgb(238, 204, 255);
				settings.putInt("i_brushUp", position);
				settings.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

        });
        
        // onPause passes m_BrushDown to setSenkouSpanDownColor.
        brushDown.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
        		Editor settings = sharedpreferences.edit();
		        if(position == 0)
		               m_BrushDown=Color.RED;
		          if(position == 1)
		               m_BrushDown=Color.GREEN;
		          if(position == 2)
		               m_BrushDown=Color.BLUE;
		          if(position == 3)
		               m_BrushDown= Color.rgb(255, 170, 0);
		          if(position == 4)
		               m_BrushDown= Color.rgb(255, 107, 210);
		          if(position == 5)
		               m_BrushDown= Color.rgb(130, 255, 232);
		          if(position == 6)
		               m_BrushDown= Color.rgb(238, 204, 255);
				settings.putInt("i_brushDown", position);
				settings.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

        });

    }
    
    

	/**
	 * Keeps mBoundService in step with the binding, casting the binder to MainService.LocalBinder
	 * to reach the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
         public void onServiceConnected(ComponentName className, IBinder service) {
             mBoundService = ((MainService.LocalBinder)service).getService();
         }

         public void onServiceDisconnected(ComponentName className) {
             mBoundService = null;
         }
     };
     /**
      * Lets doUnbindService skip unbindService when no bind has been made since the last unbind.
      */
     boolean mIsBound = false;
     /**
      * With flags 0, binding does not create MainService; it connects once the service started in
      * onCreate is running.
      */
     private void doBindService() {
         bindService(new Intent(this, 
                 MainService.class), mConnection, 0);
         mIsBound = true;
     }

     /**
      * Called from both onPause and onDestroy; the flag makes the second call do nothing.
      */
     private void doUnbindService() {
         if (mIsBound) {
             unbindService(mConnection);
             mIsBound = false;
         }
     }
     /**
      * Parsing runs after the unbind and super.onPause. A field with empty or non-numeric text
      * keeps its loaded value.
      */
     @Override
     protected void onPause()
    {
        doUnbindService();
        super.onPause();
				indicatorSettings.setKijun(parseIntOr(kijun, indicatorSettings.getKijun()));
        indicatorSettings.setSenkou(parseIntOr(senkou, indicatorSettings.getSenkou()));
				indicatorSettings.setTenkan(parseIntOr(tenkan, indicatorSettings.getTenkan()));
				indicatorSettings.setSenkouSpanDownColor(m_BrushDown);
				indicatorSettings.setSenkouSpanUpColor(m_BrushUp);
				indicatorSettings.setKijunColor(m_KijunColor);
				indicatorSettings.setTenkanColor(m_TenkanColor);
				// The senkou spinner's colour is stored as the Chinkou colour.
				indicatorSettings.setChinkouColor(m_SenkouColor);
					// Reads the Symbol extra again, so the save goes to the same file that
					// m_Symbol names.
					Intent launchIntent = getIntent();
			    String symbol = launchIntent.getExtras().getString("Symbol");
			    SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
			    Editor settings = savedata.edit();
			    // save only fills the editor; nothing is written until commit runs.
			    indicatorSettings.save(settings);
			    settings.commit();
    }
     
    @Override
    protected void onStop() {
        super.onStop();
    }
     
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Binds again on every resume, to pair with the unbind done in onPause.
    	doBindService();
    }
     
      @Override
       protected void onDestroy()
    {
       doUnbindService();
       super.onDestroy();
     }
    /**
     * Delegates to the bound service; mBoundService is null until onServiceConnected has run.
     */
    public void closeConnection()
    {
           mBoundService.closeConnection();
    }
    
}
