/*
 * Shows the account's open positions in a list kept current by MainService, which this activity
 * starts, binds to on resume and unbinds from on pause. Once bound, onServiceConnected makes
 * mHandler the service's notifyHandler, so status, toolbar and delta messages arrive on that
 * handler and drive the toolbar, the progress dialog and the rows. Each applied delta rebuilds
 * m_items through loadRows and starts its signals through loadSignal, and QuotesPositionsAdapter
 * draws m_items by row type. If the service has no trader or account, loadData sends the user to
 * the Connection screen and finishes.
 */
package com.cybero.trader;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.trader.charts.ChartActivity;
import com.cybero.trader.model.Position;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.Connection;
import com.cybero.trader.ui.Deals;
import com.cybero.trader.ui.Logs;
import com.cybero.trader.ui.OrderActivity;
import com.cybero.trader.ui.SelectGroupInstruments;
import com.cybero.trader.ui.ToolbarSignal;
import com.cybero.trader.ui.listrowtypes.ListItem;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.List;

public class PositionList extends ActivityEx {

	private ListView m_rowView;
	private QuotesPositionsAdapter m_rowAdapter;
	/**
	 * Rows the adapter draws, indexed like the list positions; loadRows rebuilds it with the
	 * positions header at index 0, so the click handlers read m_items.get(position) directly.
	 */
	private ArrayList<ListItem> m_items = new ArrayList<ListItem>();
	private ToolbarSignal bar;
	private LayoutInflater inflater;
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	private List<Position> positionsList = new ArrayList<Position>();
	private ProgressDialog progressDialog;
	private boolean FlagConnect = false;
	/**
	 * Last network error dialog, kept so that a new error dismisses it before showing the next one
	 * instead of stacking dialogs.
	 */
	private AlertDialog alert;
	// Skipped delta messages; the list is refreshed on every sixth one
	private int m_CounterDelta = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_position_list);

		inflater = LayoutInflater.from(this);
		setContentView(R.layout.position_list);
		customizeActionBar();
		initSideBar();

		bar = (ToolbarSignal) findViewById(R.id.tool_bar_signal);


		// The service is started here because doBindService binds with flags 0, which attaches to
		// a running service but does not create one.
		startService(new Intent(this, MainService.class));

		createQuotesPositionsList();
	}

	private void createQuotesPositionsList() {
		m_rowView = (ListView) findViewById(R.id.quotes_positions_list);

		m_rowView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
											int position, long arg3) {
						// getView sets each row view's id to its row type, so id 1 means a
						// position row; only those rows open the position screen for the
						// instrument at that index.
						if (view.getId() == 1) {
							Intent intent = new Intent(PositionList.this,
									com.cybero.trader.ui.Position.class);
							intent.putExtra("instrument_name",
									m_items.get(position).getName());
							startActivity(intent);
						}
					}
				});

		m_rowView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
												   View view, int position, long arg3) {
						// Header rows (ids 0 and 2) do nothing, but the long press is still
						// consumed by returning true.
						if (view.getId() == 0 || view.getId() == 2) {
							// ничего не делать
						} else {
							ListItem li = m_items.get(position);

							// ChartActivity gets the instrument through the CybeRoPrefs
							// preferences rather than intent extras; commit() writes them
							// synchronously, so they are stored before the activity starts.
							Intent intent = new Intent();
							intent.setClass(getBaseContext(),
									ChartActivity.class);
							SharedPreferences settings = getSharedPreferences(
									"CybeRoPrefs", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("PositionName", li.getName());
							editor.putString("PositiondisplayName",
									li.getDisplayName());
							editor.putInt("PositionDecimals",
									li.getDecimals());
							editor.commit();
							startActivity(intent);
						}
						return true;
					}
				});

		m_rowAdapter = new QuotesPositionsAdapter();
		m_rowView.setAdapter(m_rowAdapter);
	}

	/**
	 * Created during activity construction without a Looper argument, so it runs on the main
	 * thread and may touch views; the service posts here once onServiceConnected installs it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MessageTypes.Error_Network:
				bar.setStatus(false);
				// The open progress dialog is dismissed and dropped, so the next Start_Connection
				// creates a fresh one.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				onNetworkConnectError();
				break;
			// Bad credentials send the user back to the Connection screen to enter new ones.
			case MessageTypes.Error_Password:
				bar.setStatus(false);
				Toast.makeText(PositionList.this, "Incorrect login/password", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Intent intent1 = new Intent(PositionList.this, Connection.class);
				startActivity(intent1);
				break;

			case MessageTypes.Start_Connection:
				// Each connection attempt gets a new dialog; OnLine, OffLine and both error
				// messages dismiss it and null the field.
				progressDialog = new ProgressDialog(PositionList.this);
				progressDialog.setMessage(getResources().getString(
						R.string.connectionProgress));
				progressDialog.show();
				break;

			case MessageTypes.OnLine:
				bar.setStatus(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				break;
			case MessageTypes.DisconnectedByUser:
				bar.setStatus(false);
				break;
			case MessageTypes.OffLine:
				bar.setStatus(false);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case MessageTypes.UpdateToolBar:
				setToolBarData();
				break;
			case MessageTypes.Delta:
				// The counter runs from 0 to 5: five messages only increment it, and the sixth,
				// seeing 5, applies its own delta and resets, so the deltas of the five skipped
				// messages are never drawn. A null obj leaves the counter at 5, so the next
				// message is tried instead.
				if (m_CounterDelta == 5) {
					DeltaData delta_data = (DeltaData) msg.obj;
					if (delta_data != null) {
						loadRows(delta_data);
						loadSignal(delta_data);
						m_CounterDelta = 0;
					}
				} else {
					m_CounterDelta++;
				}
				break;
			case MessageTypes.FirstDelta:
				// The first delta is read from the trader rather than from msg.obj and is applied
				// at once, ignoring the counter; this needs mBoundService to be bound.
				DeltaData delta_data = mBoundService.getTrader().getDeltaData();
				loadRows(delta_data);
				loadSignal(delta_data);
				break;
			case MessageTypes.NewVersion:
				// The message object carries the new version string.
				String new_version = (String) msg.obj;
				onNewVersionAvailable(new_version);
				break;
			}
		}
	};

	private void loadSignal(DeltaData d) {
		// If getSignals throws, quotesSignal stays the previous list, now cleared, so no signal
		// starts for this delta.
		quotesSignal.clear();
		try {
			quotesSignal = d.getSignals();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!quotesSignal.isEmpty()) {
			for (Signal signal : quotesSignal) {
				if (signal != null) {
					// Each non-null signal is started under its own name.
					signal.startSignal(getBaseContext(), signal.getName());
				}
			}
		}
	}

	private void loadRows(DeltaData d) {
		// If getPositions throws, positionsList keeps the previous delta's positions, and those
		// rows are drawn again.
		try {
			positionsList = d.getPositions();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Rebuilt from scratch each time: for three positions m_items becomes four items, with the
		// header at 0 and the positions at 1 to 3, and notifyDataSetChanged then redraws the whole
		// list.
		m_items.clear();
		// positions header
		m_items.add(new ListItem(0));
		if (!positionsList.isEmpty()) {
			for (Position position : positionsList) {
				m_items.add(new ListItem(this, position));
			}
		}
		m_rowAdapter.notifyDataSetChanged();
	}



	public void onNetworkConnectError() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must choose: Yes opens the system wireless
		// settings in a new task, and No only closes the dialog.
		builder.setMessage(getResources().getString(R.string.gotosettings))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// launch settings activity
								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.cancel();
							}
						});
		if (alert != null) {
			alert.dismiss();
		}
		alert = builder.create();
		alert.show();

	}

	private void loadData() {
		// bindService connects asynchronously, so this can run while mBoundService is still null
		// and then does nothing; onServiceConnected calls it again once the service is available.
		if (mBoundService != null)
			if (mBoundService.getTrader() != null
					&& mBoundService.getTrader().getCurrentAccount() != null) {
				ToolBarData toolbar_data = mBoundService.getToolBarData();
				SharedPreferences settings = getSharedPreferences(
						"CybeRoPrefs", MODE_PRIVATE);
				// Toolbar field visibility is stored per server address, under keys such as
				// "checkAccount" plus the trader's address, and defaults to true when never set.
				bar.setBillState(settings.getBoolean("checkAccount"
						+ mBoundService.getTrader().getAddr(), true));
				bar.setBalanceState(settings.getBoolean("checkBalance"
						+ mBoundService.getTrader().getAddr(), true));
				bar.setFundsState(settings.getBoolean("checkFunds"
						+ mBoundService.getTrader().getAddr(), true));
				bar.setProfitState(settings.getBoolean("checkProfit"
						+ mBoundService.getTrader().getAddr(), true));
				bar.setStatus(mBoundService.getTrader().isOnline());
				bar.setData(toolbar_data);

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("AddresConnection",
						mBoundService.getTrader().getAddr());
				editor.commit();

				// Rows and signals are loaded only while online; when offline, the list keeps
				// whatever it last showed.
				if(mBoundService.getTrader().isOnline()) {
					DeltaData delta_data = mBoundService.getTrader().getDeltaData();
					loadRows(delta_data);
					loadSignal(delta_data);
				}
			} else {
				// Without a trader or a current account there is nothing to show, so the
				// Connection screen opens flagged as a first connect and this activity finishes.
				Intent intent = new Intent(this, Connection.class);
                intent.putExtra("first_connect",true);
				startActivity(intent);
				super.finish();
			}
	}

	public void setUi() {
		setToolBarData();
	}

	public void updateToolBar() {
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		bar.setData(toolbar_data);
	}

	/**
	 * Same preference lookup as loadData but without its null checks, so it needs a bound service
	 * that has a trader; it runs on UpdateToolBar messages and from setUi.
	 */
	public void setToolBarData() {
		SharedPreferences settings = getSharedPreferences(
				"CybeRoPrefs", MODE_PRIVATE);
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		bar.setBillState(settings.getBoolean(
				"checkAccount" + mBoundService.getTrader().getAddr(), true));
		bar.setBalanceState(settings.getBoolean(
				"checkBalance" + mBoundService.getTrader().getAddr(), true));
		bar.setFundsState(settings.getBoolean(
				"checkFunds" + mBoundService.getTrader().getAddr(), true));
		bar.setProfitState(settings.getBoolean(
				"checkProfit" + mBoundService.getTrader().getAddr(), true));
		bar.setData(toolbar_data);
	}

	MainService mBoundService;
	boolean mIsBound = false;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service is reached through its LocalBinder, so it runs in this process and its
			// object is used directly.
			mBoundService = ((MainService.LocalBinder) service).getService();

			// From here on the service's notifications reach mHandler; status, toolbar and rows
			// are then filled in from the service's current state.
			mBoundService.notifyHandler = mHandler;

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
			// Called when the connection to the service is lost, not on unbindService; nulling
			// mBoundService makes loadData skip its work.
			mBoundService = null;
		}
	};

	private void doBindService() {
		// Flags 0 means no automatic creation, so this relies on the startService call in
		// onCreate; mIsBound is set at once although the connection itself arrives later.
		bindService(new Intent(PositionList.this, MainService.class),
				mConnection, 0);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// notifyHandler is cleared only if it still points at this handler, so another screen
			// that has since installed its own handler keeps receiving messages.
			if (mBoundService != null && mBoundService.notifyHandler == mHandler)
				mBoundService.notifyHandler = null;
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onPause() {
		// Unbinding here pairs with binding in onResume, so mHandler gets no messages while the
		// activity is in the background; the call in onDestroy then does nothing because mIsBound
		// is false.
		doUnbindService();
		super.onPause();
		// An open connection dialog is cancelled so that it is not left attached to a paused
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
		// Fills the screen from the service reference kept since the last binding, if there is
		// one; on first start mBoundService is null and the load waits for onServiceConnected.
		loadData();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.positions_quotes_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.connect) {
			Intent intent = new Intent(PositionList.this, Connection.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.exit) {
			// On exit the connection is closed and the service stopped, then the home screen is
			// brought forward and this activity finishes; the next launch starts the service again
			// from onCreate.
			if (mBoundService != null)
				mBoundService.closeConnection();
			stopService(new Intent(PositionList.this, MainService.class));
			mBoundService = null;
			mHandler.removeCallbacksAndMessages(null); // updates already queued need the service

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

			super.finish();
		} else if (item.getItemId() == R.id.instruments) {
			Intent intent = new Intent(PositionList.this,
					SelectGroupInstruments.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.deals) {
			Intent intent = new Intent(PositionList.this, Deals.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.logs) {
			Intent intent = new Intent(PositionList.this, Logs.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.order) {
			Intent intent = new Intent(PositionList.this, OrderActivity.class);
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	static class PositionHolder {
		ImageView position_trend;
		TextView instrument_name;
		TextView order_volume;
		TextView order_price;
		TextView order_profit;

		TextView position_sl_price;
		TextView position_sl_profit;
		TextView position_tp_price;
		TextView position_tp_profit;
	}

	static class HeaderHolder {
		TextView list_header;
	}

	// Row types (also used as view ids): 0 positions header, 1 position,
	// 2 quotes header, 3 quote, 8 quotes column header
	public class QuotesPositionsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts m_items, so the list shows exactly the rows that loadRows built.
			return m_items.size();
		}

		public Object getItem(int position) {
			// Row data is read from m_items by index, not through getItem.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Header rows (types 0, 2 and 8) are disabled so they cannot be selected or clicked; a
		 * null entry counts as enabled.
		 */
		public boolean isEnabled(int position) {
			ListItem item = m_items.get(position);
			if (item == null
					|| (item.getType() != 0
					&& item.getType() != 2 && item
					.getType() != 8))
				return true;
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, and a view's id records which layout it holds; each branch below
			// inflates a new layout when the recycled id differs from the item type. For example,
			// a header view (id 0) handed back for a position item (type 1) fails the id check,
			// and position_row is inflated instead.
			View v = convertView;

			ListItem item = m_items.get(position);

			// With no recycled view, the layout is chosen from the item type, and the type is
			// stored as the view id.
			if (v == null) {
				System.out.println("Create!");
				if (item.getType() == 1) {
					v = inflater.inflate(R.layout.position_row, null);
					v.setId(1);
				} else if (item.getType() == 3) {
					v = inflater.inflate(R.layout.quotes_row, null);
					v.setId(3);
				} else if (item.getType() == 2) {
					v = inflater.inflate(R.layout.list_header, null);
					v.setId(2);
				} else if (item.getType() == 0) {

					v = inflater.inflate(R.layout.list_header, null);
					v.setId(0);
				} else if (item.getType() == 8) {
					v = inflater.inflate(R.layout.quotes_row_header, null);
					v.setId(8);
				}
			}

			if (item.getType() == 1) {

				if (v.getId() != 1) {
					v = inflater.inflate(R.layout.position_row, null);
					v.setId(1);
				}

				ImageView trend_img = (ImageView) v
						.findViewById(R.id.position_trend);
				if (trend_img != null) {
					// Position trends are compared exactly: 1 shows pos_plus, -1 shows pos_minus
					// and 0 clears the image; any other value leaves the image a recycled view
					// already had.
					if (item.getTrend() == 1)
						trend_img.setImageResource(R.drawable.pos_plus);
					else if (item.getTrend() == -1)
						trend_img.setImageResource(R.drawable.pos_minus);
					else if (item.getTrend() == 0)
						trend_img.setImageBitmap(null);
				}

				TextView name = (TextView) v
						.findViewById(R.id.instrument_name);
				if (name != null) {
					name.setText(item.getDisplayName());
				}
				TextView labelVolume = (TextView) v
						.findViewById(R.id.order_volume);

				if (labelVolume != null) {
					labelVolume.setText(item.getVolume());
				}

				TextView labelPrice = (TextView) v
						.findViewById(R.id.order_price);

				if (labelPrice != null) {
					labelPrice.setText(item.getPrice());
				}

				TextView labelProfit = (TextView) v
						.findViewById(R.id.order_profit);

				if (labelProfit != null) {
					labelProfit.setText(item.getProfit());
				}

				TextView labelSlPrice = (TextView) v
						.findViewById(R.id.position_sl_price);
				if (labelSlPrice != null) {
					labelSlPrice.setText(item.getSLPrice());
				}

				TextView labelSlProfit = (TextView) v
						.findViewById(R.id.position_sl_profit);
				if (labelSlProfit != null) {
					labelSlProfit.setText(item.getSLProfit());
				}

				TextView labelTpPrice = (TextView) v
						.findViewById(R.id.position_tp_price);
				if (labelTpPrice != null) {
					labelTpPrice.setText(item.getTPPrice());
				}

				TextView labelTpProfit = (TextView) v
						.findViewById(R.id.position_tp_profit);
				if (labelTpProfit != null) {
					labelTpProfit.setText(item.getTPProfit());
				}

			} else if (item.getType() == 3) {

				if (v.getId() != 3) {
					v = inflater.inflate(R.layout.quotes_row, null);
					v.setId(3);
				}

				TextView name = (TextView) v
						.findViewById(R.id.instrument_name);
				if (name != null) {
					name.setText(item.getDisplayName());
				}

				TextView labelBid = (TextView) v
						.findViewById(R.id.quote_bid_price);
				if (labelBid != null) {
					labelBid.setText(item.getBid());
				}

				TextView labelAsk = (TextView) v
						.findViewById(R.id.quote_ask_price);
				if (labelAsk != null) {
					labelAsk.setText(item.getAsk());
				}

				ImageView trend_img = (ImageView) v
						.findViewById(R.id.quote_trend);
				if (trend_img != null) {
					// Quote trends go by sign only, so any positive value shows arrow_up and any
					// negative value shows arrow_down.
					if (item.getTrend() > 0)
						trend_img.setImageResource(R.drawable.arrow_up);
					else if (item.getTrend() < 0)
						trend_img.setImageResource(R.drawable.arrow_down);
					else if (item.getTrend() == 0)
						trend_img.setImageBitmap(null);
				}

				TextView labelDelta = (TextView) v
						.findViewById(R.id.quote_delta_price);
				if (labelDelta != null) {
					labelDelta.setText(item.getDelta());
				}

				TextView labelMinMax = (TextView) v
						.findViewById(R.id.quote_minmax_price);
				if (labelMinMax != null) {
					labelMinMax.setText(item.getMinmax());
				}

			} else if (item.getType() == 0) {
				if (v.getId() != 0) {
					v = inflater.inflate(R.layout.list_header, null);
					v.setId(0);
				}

				TextView header_position_txt = (TextView) v
						.findViewById(R.id.list_header);

				// Types 0 and 2 share the list_header layout and differ only in the header text
				// set here.
				header_position_txt.setText(R.string.orders_text);
			} else if (item.getType() == 2) {

				if (v.getId() != 2) {
					v = inflater.inflate(R.layout.list_header, null);
					v.setId(2);
				}

				TextView header_quotes_txt = (TextView) v
						.findViewById(R.id.list_header);
				header_quotes_txt.setText(R.string.quotes_text);
			} else if (item.getType() == 8) {
				// The quotes column header has no data, so it only needs the right layout.
				if (v.getId() != 8) {
					v = inflater.inflate(R.layout.quotes_row_header, null);
					v.setId(8);
				}
			}

			return v;
		}

	}
}
