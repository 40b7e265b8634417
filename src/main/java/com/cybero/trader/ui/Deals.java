/*
 * Shows the current account's deals from MainService in a list, with account figures and online
 * status in a toolbar. onCreate starts the service, onResume binds to it and onPause unbinds. When
 * the connection arrives it installs mHandler as the service's notifyHandler, reads the deal
 * collection and the toolbar flags, and refreshes the screen. After that, messages from the
 * service update the deals, the status and the signals. DealsAdapter reads m_Deals directly, so
 * each replacement of that field is followed by notifyDataSetChanged.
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
import com.cybero.trader.model.Account;
import com.cybero.trader.model.Deal;
import com.cybero.trader.model.DealCollection;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.types.DeltaData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Deals extends ActivityEx {
    private Toolbar bar;
    private ListView listDeals;
    /**
     * loadRows replaces this list with the one taken from the delta data.
     */
    private List<Signal> quotesSignal = new ArrayList<Signal>();
    private DealsAdapter m_Adapter;

    /**
     * Stays null until a connection finds a current account; while it is null the adapter reports
     * zero rows.
     */
    private DealCollection m_Deals;
    private SimpleDateFormat dateFormater;
    /**
     * Counts type-6 messages skipped since the last signal reload, from 0 up to 5.
     */
    private int m_CounterDelta = 0;

    private MainService mBoundService;
    /**
     * Set when binding is requested, before any connection arrives, so doUnbindService can run
     * before onServiceConnected.
     */
    private boolean mIsBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deals);
        customizeActionBar();
        initSideBar();

        // Deal rows show only the time of day; the date part is not shown.
        dateFormater = new SimpleDateFormat("HH:mm:ss");
        bar = (Toolbar) findViewById(R.id.tool_bar);
        m_Adapter = new DealsAdapter();

        listDeals = (ListView) findViewById(R.id.deals_list);
        listDeals.setAdapter(m_Adapter);

        // doBindService binds with flag 0, which does not create the service, so the service must
        // be started here.
        startService(new Intent(this, MainService.class));
    }

    @Override
    protected void onDestroy() {
        // After onPause has unbound, mIsBound is false and this call does nothing.
        doUnbindService();
        super.onDestroy();
    }

    /**
     * Loads nothing until a service reference exists and the trader is online. Binding is
     * asynchronous, so on the first resume mBoundService is still null and the first load happens
     * in onServiceConnected. Later resumes can use the reference from the earlier connection,
     * because unbinding does not clear it.
     */
    void loadData() {
        if (mBoundService != null) {
            if (mBoundService.getTrader().isOnline())
            {
                DeltaData delta_data = mBoundService.getTrader().getDeltaData();
                loadRows(delta_data);
            }
        }
    }

    private void loadRows(DeltaData data) {
        // Empties the previous list object, then points the field at the list from the delta data.
        // Each non-null signal in that list is started under its own name.
        quotesSignal.clear();
        quotesSignal = data.getSignals();
        for (Signal signal : quotesSignal) {
            if (signal != null) {
                signal.startSignal(getBaseContext(), signal.getName());
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires a binder of type MainService.LocalBinder, so the service has to
            // run in this process.
            mBoundService = ((MainService.LocalBinder)service).getService();
            if (mBoundService!=null)
            {
               // From here on the service's notifications reach this activity's handler.
               mBoundService.notifyHandler = mHandler;

                Account account = mBoundService.getTrader().getCurrentAccount();
                // With no current account, m_Deals keeps its earlier value, which is null on the
                // first connection.
                if (account!=null)
                    m_Deals = account.getDeals();

               // The toolbar flags are stored per trader address under keys such as "checkBalance"
               // followed by the address, and default to true when absent. setToolBarData reads
               // the same four flags again.
               SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
               bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
               bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
               bar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
               bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
               bar.setStatus(mBoundService.getTrader().isOnline());
               setToolBarData();
               // The toolbar is filled first, then the list is redrawn, then the signals are
               // loaded.
               setDealsData();
               loadData();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Android calls this only when the service is lost unexpectedly, not after
            // unbindService, so the reference survives a normal unbind.
            mBoundService = null;
        }
    };

    private void doBindService() {
        bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            // The handler is cleared only if it is still this activity's, so a handler set later
            // by another screen is left in place.
            if (mBoundService != null && mBoundService.notifyHandler == mHandler)
                mBoundService.notifyHandler = null;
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
        // Binds on every resume, matched by the unbind in onPause.
        doBindService();
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setToolBarData() {
        // Needs a bound service; it is called only from onServiceConnected and from message 5.
        ToolBarData toolbar_data = mBoundService.getToolBarData();
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);;
        bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
        bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
        bar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
        bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
        bar.setData(toolbar_data);
    }

    private void setDealsData() {
        // The adapter keeps no copy of the data, so this makes the ListView query getCount and
        // getView again against the current m_Deals.
        m_Adapter.notifyDataSetChanged();
    }

    private class DealsAdapter extends BaseAdapter {
        public DealsAdapter() {
        }

        public int getCount() {
            return (m_Deals == null) ? 0 : m_Deals.getSize();
        }

        public Deal getItem(int position) {
            return m_Deals.getDealByKeyPosition(position);
        }

        public long getItemId(int id) {
            return id;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (m_Deals == null) return null;
            if (convertView == null) {
                // Rows are recycled: a new deal_row is inflated only when the ListView passes no
                // view to reuse.
                convertView = LayoutInflater.from(Deals.this).inflate(R.layout.deal_row, null);
            }
            Deal deal = m_Deals.getDealByKeyPosition(position);
            if (deal == null) return null;

            TextView instrumentView = (TextView) convertView.findViewById(R.id.instrument);
            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            TextView volumeView = (TextView) convertView.findViewById(R.id.volume);
            TextView priceView = (TextView) convertView.findViewById(R.id.price);
            TextView orderIdView = (TextView) convertView.findViewById(R.id.order_id);

            // Each field is filled only if the row layout contains that view.
            if (instrumentView != null)
                instrumentView.setText(deal.getInstrument().displayName());
            if (timeView != null)
                timeView.setText(dateFormater.format(deal.getDealTime()));
            if (volumeView != null)
                volumeView.setText(Integer.toString(deal.getVolume()));
            if (priceView != null)
                priceView.setText(deal.getInstrument().formatValue(deal.getPrice()));
            if (orderIdView != null) {
                String orderId;
                // Order IDs -1, -2 and -3 appear as fixed two-letter codes. Every other value is
                // printed as a number, for example 42 as "42" and -4 as "-4".
                switch (deal.getOrderID()) {
                    case -1:
                        orderId = "RO";
                        break;
                    case -2:
                        orderId = "TN";
                        break;
                    case -3:
                        orderId = "MC";
                        break;
                    default:
                        orderId = Integer.toString(deal.getOrderID());
                }
                orderIdView.setText(orderId);
            }

            return convertView;
        }
    }

    public void closeConnection()
    {
        // Requires a bound service.
        mBoundService.closeConnection();
    }

    // Notifications posted by MainService
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 5 reloads deals from the current account and refreshes the toolbar and list. 3
            // marks the toolbar online, while 4 and 9 mark it offline. 6 carries DeltaData, and 10
            // carries a version string. Other codes are ignored.
            switch (msg.what) {
                case 5:
                    m_Deals = mBoundService.getTrader().getCurrentAccount().getDeals();
                    setToolBarData();
                    setDealsData();
                    break;
                case 3:
                    bar.setStatus(true);
                    break;
                case 4:
                    bar.setStatus(false);
                    break;
                case 9:
                    bar.setStatus(false);
                    break;
                case 6:
                    // only every sixth delta update reloads the signals
                    if (m_CounterDelta == 5) {
                        // Worked example: the first five messages raise the counter from 0 to 5,
                        // and the sixth reloads the signals and resets the counter to 0. If the
                        // object is null the counter stays at 5, so the next message tries again.
                        DeltaData delta_data = (DeltaData) msg.obj;
                        if (delta_data != null) {
                            loadRows(delta_data);
                            m_CounterDelta = 0;
                        }
                    } else
                        m_CounterDelta++;
                    break;
                case 10:
                    // The string is handed to onNewVersionAvailable without any check.
                    String new_version = (String) msg.obj;
                    onNewVersionAvailable(new_version);
                    break;
            }
        }

    };

}
