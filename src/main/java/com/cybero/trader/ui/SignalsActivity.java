/*
 * Shows the trading signals held by the bound MainService as a list, together with a toolbar of
 * account figures. onCreate starts the service and builds the list, while onResume and onPause
 * bind and unbind it. Once the service connects, the activity hands it mHandler and then loads the
 * toolbar and rows from the trader's current DeltaData. From then on the service's messages drive
 * connection status, toolbar refreshes and throttled row reloads. m_items is the single row model
 * that loadRows rebuilds, the adapter renders and item clicks read by position.
 */
package com.cybero.trader.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.signals.SelectGroupSignals;
import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.listrowtypes.ListItem;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.List;

public class SignalsActivity extends ActivityEx {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected or on exit. Every toolbar and
     * data method dereferences it, so callers check it for null first.
     */
    MainService mBoundService;
    /**
     * Guards unbindService so that onPause and onDestroy can both call doUnbindService without
     * unbinding the same connection twice.
     */
    boolean mIsBound = false;
    private ProgressDialog progressDialog;
    private ToolbarOrders bar;
    private QuotesPositionsAdapter m_rowAdapter;
    private ListView m_rowView;
    private LayoutInflater inflater;
    public void setUi() {
        setToolBarData();
    }
    public void updateToolBar(){
        ToolBarData toolbar_data = mBoundService.getToolBarData();
        bar.setData(toolbar_data);
    }
    /**
     * Each toolbar section's visibility flag is read from preferences under a key suffixed with
     * the trader's address, defaulting to true. This gives each server address its own toolbar
     * choices. updateToolBar only pushes new data and leaves these flags as they are.
     */
    public void setToolBarData() {
        SharedPreferences settings = this.getSharedPreferences("CybeRoPrefs", 0);
        ToolBarData toolbar_data = mBoundService.getToolBarData();
        bar.setBillState(settings.getBoolean("checkAccount"+mBoundService.getTrader().getAddr(), true));
        bar.setBalanceState(settings.getBoolean("checkBalance"+mBoundService.getTrader().getAddr(), true));
        bar.setFundsState(settings.getBoolean("checkFunds"+mBoundService.getTrader().getAddr(), true));
        bar.setProfitState(settings.getBoolean("checkProfit"+mBoundService.getTrader().getAddr(), true));
        bar.setData(toolbar_data);
    }

    // Row types / view ids: 0 and 4 are non-clickable rows (4 is the header), 5 is a signal row
    public class QuotesPositionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null, so click handling reads the row straight from m_items by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Rows of type 0 and 4 cannot be clicked. A null entry counts as enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            ListItem item = m_items.get(position);
            return (item == null || (item.getType() != 0
                    && item.getType() != 4));
        }



        /**
         * Each fresh view gets its row type as its view id (5 or 4). A recycled convertView whose
         * id differs from the item's type is re-inflated rather than reused, so a header layout
         * never ends up showing signal data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ListItem item = m_items.get(position);
            if (v == null) {
                System.out.println("Create!");
                if (item.getType() == 5) {
                    v = inflater.inflate(R.layout.signal_row, null);
                    v.setId(5);
                } else if (item.getType() == 4) {
                    v = inflater.inflate(R.layout.list_header, null);
                    v.setId(4);
                }
            }
                // Signal rows fill name, bid and ask only when the layout has those TextViews.
                // Each findViewById result is null-checked for that reason.
                if (item.getType() == 5) {
                    if (v.getId() != 5) {
                        v = inflater.inflate(R.layout.signal_row, null);
                        v.setId(5);
                    }

                    TextView name = (TextView) v.findViewById(R.id.signal_name);
                    if (name != null) {
                        name.setText(item.getDisplayName());
                    }

                    TextView labelBid = (TextView) v.findViewById(R.id.signal_bid_price);
                    if (labelBid != null) {
                        labelBid.setText(item.getBid());
                    }

                    TextView labelAsk = (TextView) v.findViewById(R.id.signal_ask_price);
                    if (labelAsk != null) {
                        labelAsk.setText(item.getAsk());
                    }
                }
            // Shows a plus icon for an active signal and a minus icon otherwise, whenever the
            // current layout has this image.
            ImageView signal_active = (ImageView) v.findViewById(R.id.signal_active);
            if (signal_active != null){
                if (item.getCheckActive()){
                    signal_active.setImageResource(R.drawable.plus_s);
                }else {
                    signal_active.setImageResource(R.drawable.minus_s);
                }
            }
            // Only the signal layout has signal_info. A null here is how a header view is
            // recognised before its title is set.
            TextView signalInfo = (TextView) v.findViewById(R.id.signal_info);
            if (signalInfo != null){
                signalInfo.setText(item.getSignalRaw());
            }else {
                if (item.getType() == 4) {
                    if (v.getId() != 4) {
                        v = inflater.inflate(R.layout.list_header, null);
                        v.setId(4);
                    }

                    TextView header = (TextView) v.findViewById(R.id.list_header);
                    header.setText("сигналы");
                }
            }

            // Called on every bind, including rebinds of rows already on screen.
            item.start();
            return v;
        }
    }

    private AlertDialog alert;
    private ArrayList<ListItem> m_items = new ArrayList<ListItem>();
    private List<Signal> quotesSignal = new ArrayList<Signal>();

    /**
     * Counts delta messages since the last reload, running from 0 to 5.
     */
    private int m_CounterDelta = 0;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // connection lost
                    bar.setStatus(false);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    onNetworkConnectError();
                    break;
                case 3: // connected
                    bar.setStatus(true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case 4: // connecting
                    bar.setStatus(false);
                    break;
                case 9: // connection failed
                    bar.setStatus(false);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
                case 5: // toolbar data changed
                    SignalsActivity.this.setToolBarData();
                    break;
                case 6: // delta update; only every sixth one reloads the rows
                    // Five messages raise the counter to 5, and the sixth reloads the rows and
                    // resets it to 0. If that sixth message carries no DeltaData, the counter
                    // stays at 5, so the next message that has data reloads.
                    if (m_CounterDelta == 5) {
                            DeltaData delta_data = (DeltaData) msg.obj;
                        if (delta_data != null){
                            loadRows(delta_data);
                            m_CounterDelta = 0;
                        }
                }else {
                        m_CounterDelta++;
                    }
                    break;
                case 10: // new version available
                    String new_version = (String) msg.obj;
                    onNewVersionAvailable(new_version);
                    break;
            }
        }
    };

    /**
     * Binding is done with flags 0, so this callback fires only while the service started in
     * onCreate is running.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((MainService.LocalBinder) service).getService();
            mBoundService.notifyHandler = mHandler;

            // Order matters here: the status is set first, then the per-address toolbar flags,
            // then the toolbar data, and finally loadData fills the list or redirects to the
            // connection screen.
            if (mBoundService != null) {
                bar.setStatus(mBoundService.getTrader().isOnline());
                mBoundService.notifyHandler = mHandler;
                setUi();
                updateToolBar();
                loadData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };
    /**
     * Any dialog still showing is dismissed before the new one is built, so repeated
     * connection-lost messages leave only one dialog on screen. The dialog cannot be cancelled by
     * back, so the user must answer. Yes opens the wireless settings screen and No just closes the
     * dialog.
     */
    public void onNetworkConnectError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gotosettings)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // прикрепляем новый флаг к интенту
                        startActivity(intent);
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        if (alert != null) {
            alert.dismiss();
        }

        alert = builder.create();
        alert.show();
    }

    /**
     * The service is started here and only bound in onResume, so it keeps running between pauses.
     * The list and adapter exist before any binding, so loadRows can always notify m_rowAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.signal_view);
        customizeActionBar();
        initSideBar();
        Button add_orders = (Button) findViewById(R.id.add_signal);
        add_orders.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SelectGroupSignals.class);
                startActivity(intent);
            }
        });
        bar = (ToolbarOrders) findViewById(R.id.tool_bar);
        startService(new Intent(this, MainService.class));
        createQuotesPositionsList();
    }

    /**
     * Tapping a row copies that signal's name, prices, display name, point weight and decimals
     * into the shared preferences. SignalParams is opened only afterwards.
     */
    private void createQuotesPositionsList() {
        m_rowView = (ListView) findViewById(R.id.quotes_positions_list);
        m_rowAdapter = new QuotesPositionsAdapter();
        m_rowView.setAdapter(m_rowAdapter);
        m_rowView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view.getId() != 4 && view.getId() != 4) {
                    Intent intent = new Intent(SignalsActivity.this, SignalParams.class);

                    SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("signal_name", m_items.get(position).getName());
                    editor.putString("signalNameAsk", m_items.get(position).getAsk());
                    editor.putString("signalNameBid", m_items.get(position).getBid());
                    editor.putString("signal_displayname", m_items.get(position).getDisplayName());
                    editor.putString("signal_PointWeight", String.valueOf(m_items.get(position).getPointWeight()));
                    editor.putInt("signal_decimal", m_items.get(position).getDecimals());
                    // commit writes synchronously, so these values are stored before SignalParams
                    // is started.
                    editor.commit();

                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Does nothing while no service is bound, which is the case on the first onResume before the
     * connection arrives. Without a trader or a current account it sends the user to Connection
     * with first_connect set and closes this screen. Otherwise it restores the toolbar and saves
     * the trader's address under AddresConnection.
     */
    private void loadData() {
        if (mBoundService != null) {
            if (mBoundService.getTrader() != null && mBoundService.getTrader().getCurrentAccount() != null) {
                ToolBarData toolbar_data = mBoundService.getToolBarData();

                SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);

                bar.setBillState(settings.getBoolean("checkAccount"+mBoundService.getTrader().getAddr(), true));
                bar.setBalanceState(settings.getBoolean("checkBalance"+mBoundService.getTrader().getAddr(), true));
                bar.setFundsState(settings.getBoolean("checkFunds"+mBoundService.getTrader().getAddr(), true));
                bar.setProfitState(settings.getBoolean("checkProfit"+mBoundService.getTrader().getAddr(), true));
                bar.setStatus(mBoundService.getTrader().isOnline());
                bar.setData(toolbar_data);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("AddresConnection", mBoundService.getTrader().getAddr());
                editor.commit();

                // Rows are built only while online; offline the list keeps whatever it last
                // showed.
                if (mBoundService.getTrader().isOnline()) {

                    DeltaData delta_data = mBoundService.getTrader().getDeltaData();
                    loadRows(delta_data);
                }
            } else {
                Intent intent = new Intent(this, Connection.class);
                intent.putExtra("first_connect", true);
                startActivity(intent);
            super.finish();
            }
        }
    }

    /**
     * Rebuilds m_items from the signals in data, one ListItem per non-null signal, in list order.
     * For example, signals [A, null, B] produce two rows. The adapter is notified at the end, so
     * the ListView redraws from the new rows.
     */
    private void loadRows(DeltaData data){

        quotesSignal.clear();
        quotesSignal = data.getSignals();

        m_items.clear();

        for(Signal signal: quotesSignal){
            if (signal != null){
                m_items.add(new ListItem(this, signal));
            }
        }

        m_rowAdapter.notifyDataSetChanged();

    }
    /**
     * Flags 0 mean the bind does not create the service; it only attaches to the instance started
     * in onCreate.
     */
    private void doBindService() {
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

    /**
     * The handler is detached only if it is still this activity's, so one registered later by
     * another screen is left in place. Unbinding does not trigger onServiceDisconnected, so
     * mBoundService keeps its reference across the pause.
     */
    @Override
    protected void onPause() {
        if (mBoundService != null && mBoundService.notifyHandler == mHandler) {
            mBoundService.notifyHandler = null;
        }
        doUnbindService();
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Because mBoundService survives onPause, returning to this screen refreshes from the old
     * reference right away. The rebind that follows refreshes again when it connects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doBindService();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Safe to repeat after onPause, since doUnbindService checks mIsBound.
        doUnbindService();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signal_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.connect) {
            Intent intent = new Intent(this, Connection.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.exit) {
            // The connection is closed before the service is stopped, and the service may already
            // be unbound, hence the null check.
            if (mBoundService != null) {
                mBoundService.closeConnection();
            }
            stopService(new Intent(this, MainService.class));
            mBoundService = null;
            mHandler.removeCallbacksAndMessages(null); // updates already queued need the service
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            super.finish();
        } else if (item.getItemId() == R.id.deals) {
            Intent intent = new Intent(this, Deals.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.logs) {
            Intent intent = new Intent(this, Logs.class);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
