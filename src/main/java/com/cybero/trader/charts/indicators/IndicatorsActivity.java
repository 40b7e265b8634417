package com.cybero.trader.charts.indicators;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ListView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

/**
 * Lists every indicator for one symbol. Settings live in the preferences file "Indicators." plus
 * the symbol, the same file the per-indicator editors write.
 */
public class IndicatorsActivity extends ActivityEx {
    private SharedPreferences m_Preferences;
    private IndicatorSettings[] m_Indicators;
    private MainService mBoundService;

    /**
     * Guards unbinding, since both onPause and onDestroy call doUnbindService, and unbinding a
     * connection that is not registered throws.
     */
    boolean mIsBound = false;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            // This is called when the connection with the service has been
            // established, giving us the service object.
            mBoundService = ((MainService.LocalBinder) iservice).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mBoundService = null;
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indicatorslist);
        customizeActionBar();

        ListView listView = (ListView) findViewById(R.id.List);
        m_Indicators = IndicatorSettings.CreateIndicators();
        Bundle extras = getIntent().getExtras();
        String symbol = (String)extras.get("symbol");
        String preferencesName = "Indicators." + symbol;

        m_Preferences = getSharedPreferences(preferencesName, MODE_PRIVATE);

        for (IndicatorSettings is : m_Indicators) {
            is.load(m_Preferences);
        }

        IndicatorAdapter adapter = new IndicatorAdapter(this,
                m_Indicators, symbol);
        listView.setAdapter(adapter);

        // The binding in onResume passes no auto-create flag, so this start is what keeps the
        // service running for it.
        startService(new Intent(this, MainService.class));
    } 
    

    // ***********************************************************************************
    // *********  For Binding the Service
    // **************************

    private void doBindService() {
        // Establish a connection with the service. We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }


    private void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onPause() {

        // Saving before pausing lets an editor opened from this list load the current values.
        saveAll();

        doUnbindService();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Re-reads settings on return, because an editor saves into the same file in its own
        // onPause, which runs before this resume.
        loadAll();
        super.onResume();

        doBindService();
    }

    @Override
    protected void onDestroy() {
        doUnbindService();

        super.onDestroy();
     }
    
    
    /**
     * mBoundService is null until the connection is made and after it drops.
     */
    public void closeConnection() {
        mBoundService.closeConnection();
    }
    

    private void saveAll() {
        SharedPreferences.Editor editor = m_Preferences.edit();
        for (IndicatorSettings is : m_Indicators) {
            is.save(editor);
            editor.commit();
        }
    }

    private void loadAll() {
        for (IndicatorSettings is : m_Indicators) {
            is.load(m_Preferences);
        }
    }
}
