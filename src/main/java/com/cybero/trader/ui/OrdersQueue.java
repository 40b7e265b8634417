/*
 * Shows the order book of one instrument, named by the instrument_name extra, as up to ten rows of
 * bid and ask prices with their sizes. It starts MainService, binds on resume, unbinds on pause
 * and registers its Handler as the service's notifyHandler while bound. On connection and on later
 * notifications it looks the instrument up by name, subscribes to it if needed and refreshes the
 * toolbar and QueueAdapter, which reads the instrument's Matrix directly. Delta notifications also
 * start the signals carried by the delta data, throttled by m_CounterDelta.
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
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Matrix;
import com.cybero.trader.model.MatrixItem;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.List;

public class OrdersQueue extends ActivityEx {
  private MainService mBoundService;
  private Instrument instrument;
  private QueueAdapter m_Adapter;
  private boolean mIsBound = false;
  private ListView listViews;
  private String instrumentName;
  private Toolbar bar;
  private List<Signal> quotesSignal = new ArrayList<Signal>();

  /**
   * Counts delta messages skipped since the signals were last loaded.
   */
  private int m_CounterDelta = 0;

  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 4:
        bar.setStatus(false);
        break;
      case 9:
        bar.setStatus(false);
        break;
      case 5:
        // Re-resolves the instrument by name, then refreshes the toolbar and the book.
        instrument = mBoundService.getTrader().getInstruments().getInstrument(instrumentName);
        setToolBarData();
        setQueueData();
        break;
      case 3:
        // Marks online and re-resolves the instrument when there is an account; an instrument that
        // is not subscribed is subscribed through subscribeInstrumentWithoutSaving.
        bar.setStatus(true);
        Account account = mBoundService.getTrader().getCurrentAccount();
        if (account != null) {
          instrument = mBoundService.getTrader().getInstruments().getInstrument(instrumentName);
        }
        if (instrument != null && !instrument.isSubscribed()) {
          mBoundService.getTrader().subscribeInstrumentWithoutSaving(instrument.getName(), true);
        }
        break;
      case 6:
        // only every sixth delta update refreshes the signals
        if (m_CounterDelta == 5) {
          // Counting from zero, five messages only raise the counter to 5 and the sixth loads
          // rows. The counter is reset only when that message carries data, so after a null delta
          // the next message tries again.
          DeltaData delta_data = (DeltaData) msg.obj;
          if (delta_data != null) {
            loadRows(delta_data);
            m_CounterDelta = 0;
          }
        } else {
          m_CounterDelta++;
        }
        break;
      case 10:
        String new_version = (String) msg.obj;
        onNewVersionAvailable(new_version);
        break;
      }
    }
  };

  private ServiceConnection mConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      mBoundService = ((MainService.LocalBinder) service).getService();
      if (mBoundService != null) {
        mBoundService.notifyHandler = mHandler;
        // Without a current account, instrument keeps whatever it held, which is null on the first
        // connection.
        Account account = mBoundService.getTrader().getCurrentAccount();
        if (account != null) {
          instrument = mBoundService.getTrader().getInstruments().getInstrument(instrumentName);
        }
        if (instrument != null && !instrument.isSubscribed()) {
          mBoundService.getTrader().subscribeInstrumentWithoutSaving(instrument.getName(), true);
        }
        bar.setStatus(mBoundService.getTrader().isOnline());
        // The toolbar flags use keys made of a prefix and the trader's address, defaulting to
        // true.
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
        bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
        bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
        bar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
        bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));

        setToolBarData();
        setQueueData();

        loadData();
      }
    }

    public void onServiceDisconnected(ComponentName className) {
      mBoundService = null;
    }
  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.orders_queue);
    customizeActionBar();
    bar = (Toolbar) findViewById(R.id.tool_bar);

    Bundle b = getIntent().getExtras();
    // The activity must be started with an instrument_name string extra; getExtras is used without
    // a null check.
    Object instrument_name = b.get("instrument_name");
    instrumentName = (String) instrument_name;

    m_Adapter = new QueueAdapter();
    listViews = (ListView) findViewById(R.id.orders_queue_list);
    listViews.setAdapter(m_Adapter);

    // Started explicitly since doBindService binds with flags 0, which does not create the
    // service.
    startService(new Intent(this, MainService.class));
  }

  void loadData() {
    // Loads signals only when the service is bound and the trader is online.
    if (mBoundService != null && mBoundService.getTrader().isOnline()) {
      DeltaData delta_data = mBoundService.getTrader().getDeltaData();
      loadRows(delta_data);
    }
  }

  /**
   * Replaces quotesSignal with the signal list from the delta data and starts each non-null signal
   * with the base context and its own name.
   */
  private void loadRows(DeltaData data) {
    quotesSignal.clear();
    quotesSignal = data.getSignals();
    for (Signal signal : quotesSignal) {
      if (signal != null) {
        signal.startSignal(getBaseContext(), signal.getName());
      }
    }
  }

  private void doBindService() {
    bindService(new Intent(OrdersQueue.this, MainService.class), mConnection, 0);
    mIsBound = true;
  }

  private void doUnbindService() {
    if (mIsBound) {
      // Detaches the handler only if it is still this activity's, leaving one set by another
      // screen alone.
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
    doBindService();
    loadData();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    doUnbindService();
    super.onDestroy();
  }

  private void setToolBarData() {

    ToolBarData toolbar_data = mBoundService.getToolBarData();
    bar.setData(toolbar_data);

  }

  private void setQueueData() {
    m_Adapter.notifyDataSetChanged();
  }

  public void closeConnection() {
    mBoundService.closeConnection();
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(OrdersQueue.this, Connection.class);
    startActivity(intent);
  }

  private class QueueAdapter extends BaseAdapter {

    public int getCount() {
      // Row count is the ask list size capped at 10, or 0 without an instrument or matrix; 14 asks
      // give 10 rows and 3 asks give 3, so bid levels beyond the ask count are not shown.
      int i = 10;
      if (instrument != null && instrument.getMatrix() != null) {
        i = (instrument.getMatrix().getAskList().size() <= 10 ? instrument.getMatrix().getAskList().size() : 10);
      } else {
        i = 0;
      }
      return i;
    }

    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      Matrix matrix;
      // Relies on instrument being set, which holds whenever getCount returned more than 0.
      matrix = instrument.getMatrix();

      View view;
      TextView textView;
      if (convertView == null) {
        view = LayoutInflater.from(OrdersQueue.this).inflate(R.layout.orders_queue_row, null);
      } else {
        view = convertView;
      }
      if (matrix != null) {
        MatrixItem askItem;
        MatrixItem bidItem;
        askItem = matrix.getAskItem(position);
        bidItem = matrix.getBidItem(position);
        // A side with no item at this position is shown with empty text.

        textView = (TextView) view.findViewById(R.id.glass_row_volume_bid);
        if (textView != null) {
          textView.setText(bidItem != null ? Integer.toString(bidItem.getBidSize()) : "");
        }
        textView = (TextView) view.findViewById(R.id.glass_row_bid);
        if (textView != null) {
          textView.setText(bidItem != null ? instrument.formatValue(bidItem.getPrice()) : "");
        }
        textView = (TextView) view.findViewById(R.id.glass_row_ask);
        if (textView != null) {
          textView.setText(askItem != null ? instrument.formatValue(askItem.getPrice()) : "");
        }
        textView = (TextView) view.findViewById(R.id.glass_row_volume_ask);
        if (textView != null) {
          textView.setText(askItem != null ? Integer.toString(askItem.getAskSize()) : "");
        }
      }
      return view;
    }

  }
}
