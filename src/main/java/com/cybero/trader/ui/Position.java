/*
 * Shows one instrument's position in the current trading account as a list: a bid/ask row, a
 * volume/price/profit row, a stop-loss row, a take-profit row, an orders header, one row per
 * pending order, and a footer of buttons. The activity starts MainService, binds to it on resume
 * and registers its Handler so trader messages update the toolbar and trigger reloads.
 * loadPosition pulls the account, instrument, position and matching orders from the trader, and
 * the adapter renders them. Closing the position posts a ClosePRequest whose result comes back
 * through onComplete, which fills lastError and dismisses the progress dialog whose dismiss
 * listener shows that message.
 */
package com.cybero.trader.ui;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Order;
import com.cybero.trader.model.OrderCollection;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.requests.ClosePositionRequest;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Position extends ActivityEx {
	private LayoutInflater inflater;
	private String instrumentName;
	private Instrument positionInstrument;
	/**
	 * Model position for instrumentName in the current account, looked up again by loadPosition
	 * and by the stop-loss and take-profit clicks; null when the account holds none, and the rows
	 * then show "--".
	 */
	private com.cybero.trader.model.Position position;
	private ListView m_rowView;
	private ListAdapter m_rowAdapter;
	private ToolbarPosition bar;
	private Account currentAccount;
	/**
	 * Orders shown as rows 5 and up; row index minus 5 is the index into this list, both in
	 * getView and in the click listener.
	 */
	private List<Order> listOrders = new ArrayList<Order>();
	/**
	 * Replaced wholesale by each delta's signal list in loadRows.
	 */
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	private ProgressDialog progressDialog;
	/**
	 * Text shown by the dismiss listener of the progress dialog, set in onComplete before that
	 * dialog is dismissed.
	 */
	private String lastError;
	/**
	 * Enabled by loadPosition only while the position volume is nonzero.
	 */
	private Button closeOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.position_detalize);

		customizeActionBar();
		initSideBar();

		// The launching intent must carry an instrument_name extra; with no extras at all
		// getExtras returns null and this line throws.
		instrumentName = (String) this.getIntent().getExtras()
				.get("instrument_name");
		inflater = LayoutInflater.from(this);
		bar = (ToolbarPosition) findViewById(R.id.tool_bar);
		// Starting the service keeps it alive on its own, because doBindService binds with flags 0
		// and so never creates the service itself.
		startService(new Intent(this, MainService.class));

		createPositionList();
	}

	/**
	 * Set in onServiceConnected and cleared only by onServiceDisconnected, so after an unbind it
	 * still points at the last service instance.
	 */
	MainService mBoundService;
	boolean mIsBound = false;

	/**
	 * Only an online trader yields delta data; otherwise signals are left as they were.
	 */
	void loadData() {
		if ((mBoundService != null) && (mBoundService.getTrader().isOnline())) {
			DeltaData delta_data = mBoundService.getTrader().getDeltaData();
			loadRows(delta_data);
		}
	}

	/**
	 * Each non-null signal in the new delta is started with the base context and its own name.
	 */
	private void loadRows(DeltaData data) {
		quotesSignal.clear();
		quotesSignal = data.getSignals();
		for (Signal signal : quotesSignal) {
			if (signal != null)
				signal.startSignal(getBaseContext(), signal.getName());
		}
	}

	private void doBindService() {
		bindService(new Intent(this, MainService.class), mConnection, 0);
		// Marked bound as soon as the request is made, before onServiceConnected runs, so
		// doUnbindService will still unbind a connection that has not arrived yet.
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// The service's handler is cleared only if it is still this activity's handler, so one
			// registered by another screen stays in place.
			if ((mBoundService != null)
					&& (mBoundService.notifyHandler == mHandler))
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
		// Binding is asynchronous: on the first resume mBoundService is still null and the refresh
		// happens in onServiceConnected; on later resumes the reference kept from the previous
		// connection is used straight away.
		doBindService();
		if (mBoundService != null) {
			setToolBarData();
			loadPosition();
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the service to run in this process and return
			// MainService.LocalBinder.
			mBoundService = ((MainService.LocalBinder) service).getService();
			if (mBoundService != null)
				mBoundService.notifyHandler = mHandler;
			bar.setStatus(mBoundService.getTrader().isOnline());
			// Toolbar section flags are stored per trader address in the CybeRoPrefs file under
			// keys such as "checkAccount" plus the address, and default to shown.
			SharedPreferences settings = getSharedPreferences(
					"CybeRoPrefs", 0);
			bar.setBillState(settings.getBoolean("checkAccount"
					+ mBoundService.getTrader().getAddr(), true));
			bar.setBalanceState(settings.getBoolean("checkBalance"
					+ mBoundService.getTrader().getAddr(), true));
			bar.setFundsState(settings.getBoolean("checkFunds"
					+ mBoundService.getTrader().getAddr(), true));
			bar.setProfitState(settings.getBoolean("checkProfit"
					+ mBoundService.getTrader().getAddr(), true));
			setToolBarData();
			loadPosition();
			if (mBoundService != null)
				loadData();

		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}

	};

	/**
	 * Counts delta messages since the last reload; see case 6.
	 */
	private int m_CounterDelta = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 3, 4 and 9 only switch the toolbar status (3 online, 4 and 9 offline), 5
			// refreshes the account and toolbar, 6 carries a DeltaData, 10 carries a version
			// string.
			switch (msg.what) {
			case 4:
				bar.setStatus(false);
				break;
			case 3:
				bar.setStatus(true);
				break;
			case 9:
				bar.setStatus(false);
				break;
			case 5:
				currentAccount = mBoundService.getTrader().getCurrentAccount();
				setToolBarData();
				break;
			case 6:
				// Reload only every sixth delta update
				if (m_CounterDelta == 5) {
					loadPosition();
					// If a delta arrives without data the counter stays at 5, so the very next
					// delta message tries the reload again.
					DeltaData delta_data = (DeltaData) msg.obj;
					if (delta_data != null) {
						loadRows(delta_data);
						m_CounterDelta = 0;
					}
				} else
					m_CounterDelta++;

				break;
			case 10:
				String new_version = (String) msg.obj;
				onNewVersionAvailable(new_version);
				break;
			}
		}
	};

	private void createPositionList() {
		m_rowView = (ListView) findViewById(R.id.positions);

		m_rowView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Row views carry their list index as id (see getView): 0 is bid/ask and does
				// nothing, 1 opens a market order, 2 stop loss, 3 take profit, 4 is the disabled
				// header, and 5 and up are order rows.
				if (view.getId() == 1) {
					Intent intent = new Intent(Position.this, MarketOrder.class);
					intent.putExtra("instrument_name", instrumentName);
					startActivity(intent);
				}
				if (view.getId() == 2) {
					try {
						// The position is looked up again before leaving; if that throws, for
						// example with no current account yet, no screen opens.
						position = currentAccount.getPositions().find(
								positionInstrument);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					Intent intent = new Intent(Position.this,
							StopLossActivity.class);
					intent.putExtra("instrument_name", instrumentName);
					startActivity(intent);
				}
				if (view.getId() == 3) {
					try {
						position = currentAccount.getPositions().find(
								positionInstrument);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					Intent intent = new Intent(Position.this,
							TakeProfitActivity.class);
					intent.putExtra("instrument_name", instrumentName);
					startActivity(intent);
				}
				if (view.getId() > 4) {
					try {
						// Kind 0 orders are edited in MarketOrder and every other kind in
						// LimitOrder, both in edit mode with the order id.
						Order order = listOrders.get(view.getId() - 5);

						Intent intent;

						if (order.getKind() != 0)
							intent = new Intent(Position.this, LimitOrder.class);
						else
							intent = new Intent(Position.this, MarketOrder.class);

						intent.putExtra("instrument_name",
								positionInstrument.getName());
						intent.putExtra("edit_mode", true);
						intent.putExtra("order_id", order.getOrderID());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		View layout = inflater.inflate(R.layout.position_buttons, null);

		Button newOrderButton=(Button)layout.findViewById(R.id.new_order);
		newOrderButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Position.this, OrderChartActivity.class);
				// Until loadPosition has found the instrument, the button does nothing.
				if (positionInstrument!=null){
					intent.putExtra("instrument_name", instrumentName);
					intent.putExtra("instrument_ask", positionInstrument.formatValue(positionInstrument.getAsk()));
					intent.putExtra("instrument_bid", positionInstrument.formatValue(positionInstrument.getBid()));
					intent.putExtra("instrument_display_name", positionInstrument.displayName());
					intent.putExtra("instrument_decimals", positionInstrument.getDecimals());
					startActivity(intent);
				}
			}
		});

		Button glassButton=(Button)layout.findViewById(R.id.orders_queue);
		glassButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Position.this, OrdersQueue.class);
				intent.putExtra("instrument_name", instrumentName);
				startActivity(intent);		}
		});

		closeOrder=(Button) layout.findViewById(R.id.close_order);
		closeOrder.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				createOrder();
			}
		});

        // The footer is added before setAdapter, which older platform versions require for
        // ListView footers.
        m_rowView.addFooterView(layout);

		m_rowAdapter = new PositionAdapter();
		m_rowView.setAdapter(m_rowAdapter);

	}

	/**
	 * Five fixed rows followed by one row per entry in listOrders; getItem has no backing object
	 * and the item id is the index.
	 */
	public class PositionAdapter extends BaseAdapter {

		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only the orders header row at index 4 is not clickable.
			return (position != 4);
		}

		@Override
		public int getCount() {
			return listOrders.size() + 5; // BID/ASK + VOL/PRICE + SL + TP +
											// ORDR_HEADER
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {

			// The adapter reports the single default view type, so a recycled view can come from a
			// different row; each branch below compares the stored id with its index and inflates
			// its own layout when they differ.
			if (convertView == null) {
				if (index == 0) {
					convertView = inflater.inflate(R.layout.position_bid_ask,
							null);
					convertView.setId(0);
				} else if (index == 1) {
					convertView = inflater.inflate(
							R.layout.position_volume_profit, null);
					convertView.setId(1);
				} else if (index == 2) {
					convertView = inflater.inflate(R.layout.position_sl_row,
							null);
					convertView.setId(2);
				} else if (index == 3) {
					convertView = inflater.inflate(R.layout.position_tp_row,
							null);
					convertView.setId(3);
				} else if (index == 4) {
					convertView = inflater.inflate(R.layout.list_header, null);
					convertView.setId(4);
				} else if (index > 4) {
					convertView = inflater.inflate(R.layout.position_order_row,
							null);
					convertView.setId(index);
				}
			}

			if (index == 0) {
				if (convertView.getId() != 0) {
					convertView = inflater.inflate(R.layout.position_bid_ask,
							null);
					convertView.setId(0);
				}

				ImageView trend_img = (ImageView) convertView
						.findViewById(R.id.quote_trend);
				if (trend_img != null) {
					int trend = 0;
					if (positionInstrument != null)
						trend = positionInstrument.getTrend();
					if (trend > 0) {
						trend_img.setImageResource(R.drawable.arrow_up);
					} else if (trend < 0) {
						trend_img.setImageResource(R.drawable.arrow_down);
					} else {
						trend_img.setImageBitmap(null);
					}
				}

				TextView name = (TextView) convertView
						.findViewById(R.id.order_instrument_name);
				if (positionInstrument != null) {
					if (positionInstrument.displayName() != null)
						name.setText(positionInstrument.displayName());
					else
						name.setText(positionInstrument.getName());

					// Every render of this row writes the instrument name, decimals and display
					// name to CybeRoPrefs and commits synchronously.
					SharedPreferences settings = convertView.getContext()
							.getSharedPreferences("CybeRoPrefs", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PositionName",
							positionInstrument.getName());
					editor.putInt("PositionDecimals",
							positionInstrument.getDecimals());
					editor.putString("PositiondisplayName",
							positionInstrument.displayName());
					editor.commit();

					TextView ask = (TextView) convertView
							.findViewById(R.id.order_price_ask);
					ask.setText(positionInstrument
							.formatValue(positionInstrument.getAsk()));
					TextView bid = (TextView) convertView
							.findViewById(R.id.order_price_bid);
					bid.setText(positionInstrument
							.formatValue(positionInstrument.getBid()));
				}
			} else if (index == 1) {
				if (convertView.getId() != 1) {
					convertView = inflater.inflate(
							R.layout.position_volume_profit, null);
					convertView.setId(1);
				}
				TextView volume_text = (TextView) convertView
						.findViewById(R.id.position_volume);
				if (position != null) {
					volume_text.setText(position.formatSignedValue(position
							.getVolume()));
				} else {
					volume_text.setText("--");
				}

				TextView price_text = (TextView) convertView
						.findViewById(R.id.position_price);

				StringBuilder sbPrice = new StringBuilder(getResources()
						.getString(R.string.price));
				sbPrice.append(": ");

				if (position != null) {
					sbPrice.append(positionInstrument.formatValue(position
							.getPrice()));
				} else {
					sbPrice.append("--");
				}

				price_text.setText(sbPrice.toString());

				TextView profit_text = (TextView) convertView
						.findViewById(R.id.position_profit);

				StringBuilder sbProfit = new StringBuilder(getResources()
						.getString(R.string.profit));
				sbProfit.append(": ");
				// Profit is shown only when the position belongs to the very account object now
				// current; otherwise "--".
				if ((position != null)
						&& (position.getAccount() == currentAccount))
					sbProfit.append(positionInstrument.formatSignedPrecision(
							position.getBalanceFPL(), 2));
				else
					sbProfit.append("--");

				profit_text.setText(sbProfit.toString());
			} else if (index == 2) {
				if (convertView.getId() != 2) {
					convertView = inflater.inflate(R.layout.position_sl_row,
							null);
					convertView.setId(2);
				}

				TextView stop_loss_cost = (TextView) convertView
						.findViewById(R.id.stop_loss_price);

				StringBuilder sbPriceSl = new StringBuilder(getResources()
						.getString(R.string.price));
				sbPriceSl.append(": ");
				// A trailing-stop price takes precedence over the stop-loss price; a zero price
				// means none is set.
				if ((position != null)
						&& ((position.getSLPrice() != 0) || (position
								.getTSPrice() != 0))) {
					if (position.getTSPrice() != 0) {
						sbPriceSl.append(positionInstrument
								.formatValue(position.getTSPrice()));
					} else if (position.getSLPrice() != 0) {
						sbPriceSl.append(positionInstrument
								.formatValue(position.getSLPrice()));
					}
				} else {
					sbPriceSl.append("--");
				}

				stop_loss_cost.setText(sbPriceSl.toString());

				TextView stop_loss_profit = (TextView) convertView
						.findViewById(R.id.stop_loss_profit);

				StringBuilder sbPriceSlProfit = new StringBuilder(
						getResources().getString(R.string.profit));
				sbPriceSlProfit.append(": ");

				if ((position != null)
						&& ((position.getSLPrice() != 0) || (position
								.getTSPrice() != 0))) {
					if (position.getTSPrice() != 0) {
						// Profit at the stop is (stop price minus entry price) times signed volume
						// times the clear rate, e.g. stop 1.2050, entry 1.2000, volume -10, rate 1
						// gives 0.0050 × -10 = -0.05, a loss for the short position.
						double profit = (position.getTSPrice() - position
								.getPrice())
								* position.getVolume()
								* position.getInstrument().getClearRate();
						sbPriceSlProfit
								.append(position.getInstrument()
										.formatSignedValue(profit, 2));
					} else if (position.getSLPrice() != 0) {
						double profit = (position.getSLPrice() - position
								.getPrice())
								* position.getVolume()
								* position.getInstrument().getClearRate();
						sbPriceSlProfit
								.append(position.getInstrument()
										.formatSignedValue(profit, 2));
					}
				} else {
					sbPriceSlProfit.append("--");
				}

				stop_loss_profit.setText(sbPriceSlProfit.toString());

			} else if (index == 3) {
				if (convertView.getId() != 3) {
					convertView = inflater.inflate(R.layout.position_tp_row,
							null);
					convertView.setId(3);
				}

				TextView take_profit_cost = (TextView) convertView
						.findViewById(R.id.take_profit_price);
				StringBuilder sbPriceTp = new StringBuilder(getResources()
						.getString(R.string.price));
				sbPriceTp.append(": ");
				if ((position != null) && (position.getTPPrice() != 0)) {
					sbPriceTp.append(positionInstrument.formatValue(position
							.getTPPrice()));
				} else {
					sbPriceTp.append("--");
				}
				take_profit_cost.setText(sbPriceTp.toString());
				TextView take_profit_profit = (TextView) convertView
						.findViewById(R.id.take_profit_profit);

				StringBuilder sbTpProfit = new StringBuilder(getResources()
						.getString(R.string.profit));
				sbTpProfit.append(": ");

				// Same formula as the stop-loss row, using the take-profit price.
				if ((position != null) && (position.getTPPrice() != 0)) {
					double profit = (position.getTPPrice() - position
							.getPrice())
							* position.getVolume()
							* position.getInstrument().getClearRate();
					sbTpProfit.append(position.getInstrument()
							.formatSignedValue(profit, 2));
				} else {
					sbTpProfit.append("--");
				}

				take_profit_profit.setText(sbTpProfit.toString());
			} else if (index == 4) {
				if (convertView.getId() != 4) {
					convertView = inflater
							.inflate(R.layout.list_header, null);
					convertView.setId(4);
				}

				TextView orders_header = (TextView) convertView
						.findViewById(R.id.list_header);
				orders_header.setText(getResources().getString(
						R.string.orders_header));
			} else {
				// getCount adds 5 to the order count, so index 5 and up always falls inside
				// listOrders.
				Order order = listOrders.get(index - 5);
				// Any id of 5 or more is accepted, because all order rows share one layout; the id
				// is then set to the row this view now shows.
				if (convertView.getId() < 5) {
					convertView = inflater.inflate(R.layout.position_order_row,
							null);
					convertView.setId(index);
				}
				convertView.setId(index);

				TextView order_type = (TextView) convertView
						.findViewById(R.id.position_order_type);

				StringBuilder sbOrderType = new StringBuilder();

				// Kinds not matched here leave the type empty, so the text starts with the comma.
				switch (order.getKind()) {
				case 0:
					sbOrderType.append("Market");
					break;
				case 4:
					sbOrderType.append("Limit");
					break;
				case 7:
					sbOrderType.append("Stop");
					break;
				case 1:
					sbOrderType.append("SL");
					break;
				case 2:
					sbOrderType.append("TP");
					break;
				case 3:
					sbOrderType.append("TS");
					break;
				}

				sbOrderType.append(", ");

				// Duration 1 shows the daily label and 0 the good-till-cancelled label; any other
				// value adds nothing after the comma.
				if (order.getDuration() == 1)
					sbOrderType.append(getResources().getString(
							R.string.order_daily));
				else if (order.getDuration() == 0)
					sbOrderType.append(getResources().getString(
							R.string.order_gtc));

				order_type.setText(sbOrderType.toString());

				TextView order_volume = (TextView) convertView
						.findViewById(R.id.position_order_volume);
				if (position != null) {
					// Volume times action gives a signed amount, e.g. volume 3 with action -1
					// shows -3, formatted by the position.
					order_volume.setText(position.formatSignedValue(order
							.getVolume() * order.getAction()));
				} else {
					order_volume.setText("--");
				}

				TextView order_price = (TextView) convertView
						.findViewById(R.id.position_order_price);

				StringBuilder sbOrderPrice = new StringBuilder(getResources()
						.getString(R.string.price));
				sbOrderPrice.append(": ");
				sbOrderPrice.append(positionInstrument.formatValue(order
						.getPrice()));
				order_price.setText(sbOrderPrice.toString());

				TextView order_remain = (TextView) convertView
						.findViewById(R.id.position_order_remain);

				StringBuilder sbOrderRemain = new StringBuilder(getResources()
						.getString(R.string.remain));
				sbOrderRemain.append(": ");
				if (position != null) {
					sbOrderRemain.append(position.formatSignedValue(order
							.getRemains() * order.getAction()));
				} else {
					sbOrderRemain.append("--");
				}

				order_remain.setText(sbOrderRemain.toString());
			}

			return convertView;
		}
	}

	/**
	 * Refreshes account, instrument and position from the trader, then rebuilds listOrders and the
	 * close button state; the list is redrawn only when both an account and a position exist, so
	 * with no position the rows keep their last content.
	 */
	private void loadPosition() {
		if (mBoundService != null) {
			currentAccount = mBoundService.getTrader().getCurrentAccount();
			positionInstrument = mBoundService.getTrader()
					.getInstruments().find(instrumentName);

			try {
				// A missing current account makes this throw, and the method returns with the
				// orders left as they were.
				position = currentAccount.getPositions().find(
						positionInstrument);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if ((currentAccount != null) && (position != null)) {
				if (currentAccount != null) {
					listOrders.clear();
					OrderCollection orders = currentAccount.getOrders();
					if (orders != null) {
						for (Order order : orders) {
							order.getState();
							// SL, TP and TS orders are not listed
							if ((!order.getDeleted())
									&& (order.getInstrument() == positionInstrument)
									&& ((order.getKind() != 1)
											&& (order.getKind() != 2) && (order
											.getKind() != 3))) {

								// Only live orders on this very instrument object are kept, and
								// stop-loss, take-profit and trailing-stop kinds are left out.
								listOrders.add(order);
							}
						}

						// Every listed order has the same instrument, so the comparator returns
						// zero for each pair and the stable sort keeps the collection's order.
						Collections.sort(listOrders, new Comparator<Order>() {
							@Override
							public int compare(Order order1, Order order2) {
								String instr1 = order1.getInstrument().displayName();
								String instr2 = order2.getInstrument().displayName();

								return instr1.toLowerCase().compareTo(
										instr2.toLowerCase());
							}
						});

						// The close button is enabled for long and short positions alike and
						// disabled only at zero volume.
						int visibleButton=position.getVolume();
						if(visibleButton>0)
						closeOrder.setEnabled(true);
						else if(visibleButton<0)
						closeOrder.setEnabled(true);
						else
						closeOrder.setEnabled(false);
					}
				}

				((BaseAdapter) m_rowAdapter).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Needs a bound service; with none this throws.
	 */
	public void closeConnection() {
		mBoundService.closeConnection();
	}

	/**
	 * Posts a request that closes the whole position by trading its absolute volume in the
	 * opposite direction, e.g. volume -5 is sent as volume 5 with action 1, a buy. When offline
	 * only an error dialog is shown.
	 */
	public void createOrder() {
		if (!mBoundService.getTrader().isOnline()){
			createDialog(getString(R.string.error_connection), null).show();
		} else {
			ClosePositionRequest request = new ClosePositionRequest();
			try {
				request.setInstrument(positionInstrument);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				request.setAccount(currentAccount);
				// If the account or volume cannot be set the method returns quietly, with no
				// request posted and no dialog.
				int temp=Math.abs(position.getVolume());
				request.setVolume(temp);
			} catch (Exception e) {
				return;
			}
			// Close a long position by selling, a short one by buying
			if (position.getVolume() > 0) {
				try {
					request.setAction(-1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (position.getVolume() < 0) {

				try {
					request.setAction(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					request.setAction(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed post returns before the progress dialog opens, so nothing waits for
			// onComplete.
			try {
				request.post(this, mBoundService.getTrader());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The dialog stays up until onComplete dismisses it.
			progressAlert();
		}

	}

	/**
	 * A request with error 0 and state 3 counts as success, giving a buy or sell message filled
	 * with volume, display name and price; other actions on success leave lastError unchanged.
	 * Failures take their text from ErrorRequest.
	 */
	public void onComplete(ClosePositionRequest positionRequest) {
		if ((positionRequest.getError() == 0)
				&& (positionRequest.getState() == 3)) {
			String format = null;
			int action = positionRequest.getAction();

			if (action == 1)
				format = getResources().getString(R.string.buy_order_placed);
			else if (action == -1)
				format = getResources().getString(R.string.sell_order_placed);

			if (format != null) {
				Instrument instr = positionRequest.getInstrument();
				lastError = String.format(format,
						positionRequest.getVolume(), instr.displayName(),
						instr.formatValue(positionRequest.getPrice()));
			}
		} else {
			lastError = ErrorRequest.errorString(this, positionRequest);
		}

		// onComplete may run off the UI thread, so the dismiss is posted there; the dismiss then
		// fires the listener set in progressAlert.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * The dialog is indeterminate; its dismiss listener shows lastError, so onComplete must set
	 * that before dismissing.
	 */
	public void progressAlert() {
		progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.server_interact), true);

		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				createDialog(lastError).show();
			}
		});
	}

	/**
	 * Requires a bound service; callers check mBoundService first or run in onServiceConnected.
	 */
	private void setToolBarData() {
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		bar.setData(toolbar_data);
	}

}
