/*
 * Shows the current account's pending orders as a list and opens an editor screen when a row is
 * tapped. The activity starts MainService in onCreate, binds to it on each resume and unbinds on
 * pause. Once connected it registers its Handler as the service's notifyHandler, fills the toolbar
 * and builds the order list, and later Handler messages refresh the toolbar, the online status or
 * the list. loadOrders filters and sorts the account's orders into m_items, which OrderAdapter
 * renders and the click listener reads by position, so the list must be rebuilt before
 * notifyDataSetChanged.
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
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.Order;
import com.cybero.trader.model.OrderCollection;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.listrowtypes.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderActivity extends ActivityEx {
  /**
   * Set from the binder in onServiceConnected; unbindService does not call onServiceDisconnected,
   * so after a pause this still holds the previous reference.
   */
  MainService mBoundService;
  /**
   * True between doBindService and doUnbindService, so the unbind runs once even though both
   * onPause and onDestroy call it.
   */
  boolean mIsBound = false;
  private ToolbarOrders bar;
  private Account currentAccount;
  private ProgressDialog progressDialog;
  /**
   * Orders kept by loadOrders before they are wrapped into m_items; cleared and refilled on each
   * load.
   */
  private List<Order> listOrders = new ArrayList<Order>();
  private ListView m_rowView;
  private OrderAdapter m_rowAdapter;

  /**
   * Rows shown by OrderAdapter; an index here equals the ListView position, which the click
   * listener relies on.
   */
  private ArrayList<ListItem> m_items = new ArrayList<ListItem>();

  private LayoutInflater inflater;

  /**
   * Receives the service's notifications while this activity is the registered notifyHandler. Each
   * branch that closes the progress dialog also nulls it, so a later branch does not dismiss it a
   * second time.
   */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // Re-reads the current account from the trader and reapplies the toolbar flags and data.
      case 5:
        currentAccount = mBoundService.getTrader().getCurrentAccount();
        setToolBarData();
        break;
      // Marks the toolbar offline, closes any progress dialog and offers to open the wireless
      // settings.
      case 1:
        bar.setStatus(false);
        if (progressDialog != null) {
          progressDialog.dismiss();
          progressDialog = null;
        }
        onNetworkConnectError();
        break;
      case 9:
        bar.setStatus(false);
        if (progressDialog != null) {
          progressDialog.dismiss();
          progressDialog = null;
        }
        break;
      // The only branch of this handler that marks the toolbar online.
      case 3:
        bar.setStatus(true);
        if (progressDialog != null) {
          progressDialog.dismiss();
          progressDialog = null;
        }
        break;
      // Rebuilds the order list from the account's current orders.
      case 6:
        loadOrders();
        break;
      case 4:
        bar.setStatus(false);
        break;
      case 10:
        // msg.obj carries the new version string, which is passed on to onNewVersionAvailable.
        String new_version = (String) msg.obj;
        onNewVersionAvailable(new_version);
        break;
      }
    }
  };

  private ServiceConnection mConnection = new ServiceConnection() {
    // Runs on the main thread some time after bindService returns. After the handler is
    // registered, setUi, updateToolBar, loadOrders and loadData all read from the service just
    // obtained.
    public void onServiceConnected(ComponentName className, IBinder service) {
      mBoundService = ((MainService.LocalBinder) service).getService();
      if (mBoundService != null) {
        bar.setStatus(mBoundService.getTrader().isOnline());
      }
      mBoundService.notifyHandler = mHandler;
      currentAccount = mBoundService.getTrader().getCurrentAccount();

      setUi();
      updateToolBar();
      loadOrders();

      // Also sends the user to the Connection screen and finishes this activity when the trader
      // has no current account.
      loadData();
    }

    public void onServiceDisconnected(ComponentName className) {
      mBoundService = null;
    }
  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.inflater = LayoutInflater.from(this);
    setContentView(R.layout.order_view);
    customizeActionBar();
    initSideBar();
    bar = (ToolbarOrders) findViewById(R.id.tool_bar);
    // Started explicitly because doBindService binds with flags 0, which does not create the
    // service, so binding alone would not connect unless it were already running.
    startService(new Intent(this, MainService.class));
    createOrdersList();
  }

  public void updateToolBar() {
    ToolBarData toolbar_data = mBoundService.getToolBarData();
    bar.setData(toolbar_data);
  }

  public void setUi() {
    setToolBarData();
  }

  /**
   * Each toggle is read from a key made of a fixed prefix plus the trader's address, defaulting to
   * true, so every address keeps its own set; the balance flag, for example, uses checkBalance
   * followed by the address.
   */
  public void setToolBarData() {
    SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);

    ToolBarData toolbar_data = mBoundService.getToolBarData();
    bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
    bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
    bar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
    bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
    bar.setData(toolbar_data);
  }

  /**
   * Does nothing until the service is bound. Without a trader or a current account it opens
   * Connection with first_connect set and finishes this activity.
   */
  private void loadData() {
    if (mBoundService != null) {
      if (mBoundService.getTrader() == null || mBoundService.getTrader().getCurrentAccount() == null) {
        Intent intent = new Intent(this, Connection.class);
        intent.putExtra("first_connect", true);
        startActivity(intent);
        super.finish();
      } else {
        ToolBarData toolbar_data = mBoundService.getToolBarData();

        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);

        bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
        bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
        bar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
        bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
        bar.setStatus(mBoundService.getTrader().isOnline());

        bar.setData(toolbar_data);

        // Remembers the address last used under AddresConnection; commit writes the preference
        // synchronously.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AddresConnection", mBoundService.getTrader().getAddr());
        editor.commit();
      }
    }
  }

  /**
   * Builds a dialog that cannot be cancelled by back; Yes opens the system wireless settings in a
   * new task and No just closes the dialog.
   */
  public void onNetworkConnectError() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    builder.setMessage(getResources().getString(R.string.gotosettings)).setCancelable(false)
        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
          }
        }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
    // Any dialog still held in alert is dismissed before being replaced, so repeated errors do not
    // stack dialogs.
    if (alert != null)
      alert.dismiss();
    alert = builder.create();
    alert.show();
  }

  /**
   * Tapping a row chooses the editor by order kind. "SL" and "TS" open StopLossActivity and "TP"
   * opens TakeProfitActivity. A market order opens MarketOrder and any other kind LimitOrder, in edit
   * mode with the order id.
   */
  private void createOrdersList() {
    m_rowView = (ListView) findViewById(R.id.order_list);
    m_rowAdapter = new OrderAdapter();
    m_rowView.setAdapter(m_rowAdapter);
    m_rowView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() != 4 && view.getId() != 4) {

          m_items.get(position).getSLP();
          m_items.get(position).getTPP();
          m_items.get(position).getTSS();
          String kind = m_items.get(position).getKind();
          if (kind.equals("SL") || kind.equals("TS")) {
            Intent intent = new Intent(OrderActivity.this, StopLossActivity.class);
            // Stop-loss and take-profit screens receive only the instrument name, not the order
            // id.
            intent.putExtra("instrument_name", m_items.get(position).getName());
            startActivity(intent);
          } else if (kind.equals("TP")) {
            Intent intent = new Intent(OrderActivity.this, TakeProfitActivity.class);
            intent.putExtra("instrument_name", m_items.get(position).getName());
            startActivity(intent);
          } else {
            Intent intent = new Intent(OrderActivity.this, kind.equals("Market") ? MarketOrder.class : LimitOrder.class);
            intent.putExtra("instrument_name", m_items.get(position).getName());
            intent.putExtra("edit_mode", true);
            intent.putExtra("order_id", m_items.get(position).getOrderId());
            startActivity(intent);
          }
        }
      }
    });
  }
  
  /**
   * Keeps only orders whose state is 0 or 3, sorts them by instrument display name ignoring case,
   * then rebuilds m_items with one ListItem per order. For names Brent, eurusd and EURGBP the rows
   * come out as Brent, EURGBP, eurusd. If the account has no order collection, m_items keeps its
   * old rows but the adapter is still notified.
   */
  private void loadOrders() {
    if (mBoundService != null) {
      currentAccount = mBoundService.getTrader().getCurrentAccount();
      if (currentAccount != null) {
        listOrders.clear();
        OrderCollection orders = currentAccount.getOrders();
        if (orders != null) {
          for (Order order : orders) {
            int m_state = order.getState();
            if (m_state == 0 || m_state == 3) {
              listOrders.add(order);
            }

            Collections.sort(listOrders, new Comparator<Order>() {
              public int compare(final Order order1, final Order order2) {
                String instr1 = ((Order) order1).getInstrument().displayName();
                String instr2 = ((Order) order2).getInstrument().displayName();
                return instr1.toLowerCase().compareTo(instr2.toLowerCase());
              }
            });
          }
          m_items.clear();
          for (Order order : listOrders) {
            m_items.add(new ListItem((ActivityEx)this, order));
          }
        }
        m_rowAdapter.notifyDataSetChanged();
      }
    }
  }
  
  private void doBindService() {
    // Flags 0 means this binding connects only to a running service, which onCreate has started.
    bindService(new Intent(OrderActivity.this, MainService.class), mConnection, 0);
    mIsBound = true;
  }

  private void doUnbindService() {
    if (mIsBound) {
      // The handler is cleared only if it is still this activity's, so one registered meanwhile by
      // another screen stays in place.
      if (mBoundService != null && mBoundService.notifyHandler == mHandler) {
        mBoundService.notifyHandler = null;
      }
      unbindService(mConnection);
      mIsBound = false;
    }
  }

  @Override
  protected void onPause() {
    // Unbinding on pause stops notifications while the activity is not in front.
    doUnbindService();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    doBindService();
    // On the first resume the connection is not yet established, so this returns early and
    // onServiceConnected loads the data instead.
    loadData();
  }

  @Override
  protected void onDestroy() {
    doUnbindService();
    super.onDestroy();
  }

  /**
   * Renders m_items. Each row view's id is set to its item type, 7 for an order row and 6 for a
   * header, and a recycled view is re-inflated when that id does not match.
   */
  public class OrderAdapter extends BaseAdapter {

    public int getCount() {
      return m_items.size();
    }

    public Object getItem(int position) {
      return null;
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Returning false makes ListView ask isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      // Items of type 0 or 4 cannot be clicked; a null item counts as enabled.
      ListItem item = m_items.get(position);
      return (item == null || (item.getType() != 0 && item.getType() != 4));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;

      final ListItem item = m_items.get(position);

      if (v == null) {
        System.out.println("Create!");
        
        if (item.getType() == 7) {
          v = inflater.inflate(R.layout.order_row, null);
          v.setId(7);
        } else if (item.getType() == 6) {
          v = inflater.inflate(R.layout.list_header, null);
          v.setId(6);
        }
      }
      if (item.getType() == 7) {
        if (v.getId() != 7) {
          v = inflater.inflate(R.layout.order_row, null);
          v.setId(7);
        }
        TextView name = (TextView) v.findViewById(R.id.order_name);
        if (name != null) {
          name.setText(item.getOrderName());
        }
        
        TextView order_limit = (TextView) v.findViewById(R.id.order_type);
        StringBuilder kind = new StringBuilder();
        kind.append(getResources().getString(R.string.order_type) );          
        kind.append(item.getKind());
        if (order_limit != null) {
          order_limit.setText(kind.toString());
        }
        
        StringBuilder volume = new StringBuilder();
        volume.append(getResources().getString(R.string.order_volume) );
        volume.append(item.getVolumeOrder());
        TextView order_value = (TextView) v.findViewById(R.id.order_value);
        if (order_value != null) {
          order_value.setText(volume.toString());
        }
      }

      // The trend icon and the price are set for the row whatever its type, outside the order-row
      // block.
      ImageView orderImage = (ImageView) v.findViewById(R.id.order_trend);

      if (item.getFlag()) {
        orderImage.setImageResource(R.drawable.plus);
      } else {
        orderImage.setImageResource(R.drawable.minus);
      }

      StringBuilder price = new StringBuilder();
      price.append(getResources().getString(R.string.order_price) );
      price.append(item.getPriceOrder());
      TextView order_price = (TextView) v.findViewById(R.id.order_price);
      if (order_price != null) {
        order_price.setText(price.toString());
      }

      // The duration label starts with the order_limit prefix; a duration other than 1 or 0 leaves
      // just the prefix.
      StringBuilder sbOrderType = new StringBuilder();
      sbOrderType.append(getResources().getString(R.string.order_limit) );
      TextView order_type = (TextView) v.findViewById(R.id.order_limit);
      if (order_type != null) {
        // 1 = daily, 0 = good till cancel
        if (item.getDuration() == 1) {
          sbOrderType.append(getResources().getString(R.string.order_daily) );
        } else if (item.getDuration() == 0) {
          sbOrderType.append(getResources().getString(R.string.order_gtc) );
        }        
        order_type.setText(sbOrderType.toString());
      } else if (item.getType() == 6) {
        if (v.getId() != 6) {
          v = inflater.inflate(R.layout.list_header, null);
          v.setId(6);
        }
        TextView list_header = (TextView) v.findViewById(R.id.list_header);
        list_header.setText("Ордера");
      }
      
      return v;
    }
 
  }
}
