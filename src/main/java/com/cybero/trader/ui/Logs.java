/*
 * Shows the trading service's log messages in a list and keeps a toolbar of connection status and
 * account data current. onCreate starts MainService, and each onResume binds to it; once
 * connected, the activity installs its Handler as the service's notifyHandler, takes the trader's
 * log list, restores toolbar display states from preferences and refreshes everything. From then
 * on the Handler reacts to numbered messages from the service: status changes, toolbar and list
 * refreshes, throttled signal reloads and new-version notices. onPause and onDestroy unbind,
 * detaching the Handler only if it is still this activity's.
 */
package com.cybero.trader.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.LogMessage;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.List;

public class Logs extends ActivityEx {
	
	private ListView listLogs;
	private LogsAdapter m_Adapter;
	private Toolbar bar;
	private boolean mIsBound;    
    private MainService mBoundService;
	private List<LogMessage> m_Logs;
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	
	/**
	 * Counts rate updates (message 6) since the last signal reload. A reload happens only when it
	 * reads 5, so five messages increment it and the sixth reloads and resets it to 0. If that
	 * message carries no data, it stays at 5 and the next message tries again.
	 */
	private int m_CounterDelta = 0;	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsBound = false;
        setContentView(R.layout.logs);
        customizeActionBar();
        bar = (Toolbar) findViewById(R.id.tool_bar);
        m_Adapter = new LogsAdapter();
        listLogs = (ListView) this.findViewById(R.id.logs_list);
		listLogs.setAdapter(m_Adapter);
        startService(new Intent(Logs.this, MainService.class));
    }
    
	/**
	 * Does nothing until the service is bound and the trader is online. onResume calls it before
	 * the new binding completes, so onServiceConnected calls it again.
	 */
	void loadData()
	{
		if (mBoundService != null) {
			if (mBoundService.getTrader().isOnline()) {
				DeltaData delta_data = mBoundService.getTrader().getDeltaData();
				loadRows(delta_data);
			}
		}
	}
	
	/**
	 * Replaces the current signal list with the one from the delta data, then starts each non-null
	 * signal under its own name.
	 */
	private void loadRows(DeltaData data)
	{
		quotesSignal.clear();
		quotesSignal = data.getSignals();
		for(Signal signal : quotesSignal)
		{
			if (signal != null){
				 signal.startSignal(getBaseContext(), signal.getName());
			}
		}		
	}
	
	//-----------------------------------Async service----------------------------------------------------	
	
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) 
        {
        	// The service's message code picks the action. Codes not listed here are ignored.
        	switch (msg.what)
        	{
        		// Both calls read the bound service and the adapter, so this code assumes a
        		// connection already exists.
        		case 5:
                    setToolBarData();
                    setDealsData();
                    break;
        		case 6:
        	        // Only every sixth rate update refreshes the signals
        	        if (m_CounterDelta == 5)
        	        {
            	        DeltaData delta_data = (DeltaData)msg.obj;
                        if (delta_data != null) {
                        	loadRows(delta_data);
                            m_CounterDelta = 0;            	
                        }        	        	
        	        }
        	        else
        	        	m_CounterDelta++;                   
        	        break;
                // Code 3 marks the toolbar online; codes 4 and 9 mark it offline.
                case 3:
                    bar.setStatus(true);
                    break;  
                case 4:
                    bar.setStatus(false);
                    break;  
                case 9:
                    bar.setStatus(false);
                    break;                                                                                        
                case 10:
                    // For code 10 the message object is the new version string.
                    String new_version = (String)msg.obj;                               
                    onNewVersionAvailable(new_version);
                    break;
        	}
                        
        }
    };
	
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to MainService.LocalBinder to reach the service object directly.
            mBoundService = ((MainService.LocalBinder)service).getService();
            if (mBoundService != null) {
               mBoundService.notifyHandler = mHandler;
               // The adapter reads this list directly, so new entries only appear after
               // notifyDataSetChanged, which message 5 triggers.
               m_Logs = mBoundService.getTrader().getLogs();
               
               bar.setStatus(mBoundService.getTrader().isOnline());
               // Each preference key joins a flag name with the trader's address, so each address
               // keeps its own toolbar display states. A missing key defaults to true.
               SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
               bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
               bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
               bar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
               bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
               setToolBarData();
               setDealsData();
               loadData();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    private void doBindService() {
        // Flag 0 does not create the service, so the binding connects only because onCreate
        // already started it.
        bindService(new Intent(Logs.this,
                MainService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            // Clears the handler only if it is still ours, so a handler installed by another
            // screen in the meantime stays in place.
            if (mBoundService != null && mBoundService.notifyHandler == mHandler) {
                mBoundService.notifyHandler = null;
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onPause() {
        doUnbindService();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unbind from the service
        doUnbindService();
        super.onDestroy();
    }
    
    private void setToolBarData()
    {
    	// Requires a bound service.
    	ToolBarData toolbar_data = mBoundService.getToolBarData();
		bar.setData(toolbar_data);    	
    }
    
    private void setDealsData()
    {
    	m_Adapter.notifyDataSetChanged();
    }
    
    // Close connection
    public void closeConnection()
    {
    	// Delegates to the bound service and requires one to be connected.
    	mBoundService.closeConnection();
    }
    
	private class LogsAdapter extends BaseAdapter {

		@Override
		public int getCount() 
		{
			// Reports an empty list until the service has connected and supplied its logs.
			return (m_Logs == null)? 0: m_Logs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = null;
			if(m_Logs != null)
			{
				if (convertView == null) 
				{
					LayoutInflater inflater = LayoutInflater.from(Logs.this);
					// A recycled row from convertView is reused; otherwise a new row is inflated
					// without a parent.
					convertView = inflater.inflate(R.layout.log_row, null);
				} 
				LogMessage log = m_Logs.get(position);
				if(log != null)
				{
					TextView date = (TextView) convertView.findViewById(R.id.log_date);
					TextView text = (TextView) convertView.findViewById(R.id.log_text);
					date.setText(log.date);
					text.setText(log.log_message);
					view = convertView;
				}
			}
			return view;
		}		
	} 
}
