/*
 * Shows the main trading screen: open positions, then quote rows, plus a status toolbar and a menu
 * that leads to the other screens, all fed by MainService. onCreate starts the service, onResume
 * binds it, and onPause and onDestroy unbind it. Once connected, mHandler becomes the service's
 * notifyHandler, so service events arrive as Message codes handled on the UI thread. loadRows
 * turns a DeltaData into m_items, which QuotesPositionsAdapter draws by row type, and loadSignal
 * starts each reported Signal. Toolbar flags come from the "CybeRoPrefs" preferences, keyed by the
 * trader address.
 */
package com.cybero.trader.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.charts.ChartActivity;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.listrowtypes.ListItem;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.List;

public class PositionsQuotes extends ActivityEx {
	/**
	 * Set in onServiceConnected and cleared on disconnect and on exit; updateToolBar and message
	 * 12 read it directly, so they assume the service is bound.
	 */
	MainService mBoundService;

	private QuotesPositionsAdapter m_rowAdapter;
	private ListView m_rowView;
	/**
	 * True from the bindService call until doUnbindService, so unbindService is called only once
	 * per bind.
	 */
	boolean mIsBound = false;
	/**
	 * Rows behind the adapter, indexed by list position; the click listeners index it with the
	 * clicked position, so it must match what the adapter last showed.
	 */
	private ArrayList<ListItem> m_items = new ArrayList<ListItem>();
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	private List<com.cybero.trader.model.Position> positionsList = new ArrayList<com.cybero.trader.model.Position>();
	private List<Instrument> quotesList = new ArrayList<Instrument>();
	// counts delta notifications so the list is only reloaded on every sixth one
	private int m_CounterDelta=0;
	private AlertDialog alert;
	private ProgressDialog progressDialog;
	private ToolbarSignal bar;

	private LayoutInflater inflater;

	/**
	 * Runs on the UI thread, so service notifications can touch views directly; msg.what picks the
	 * action.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Network failure: marks the toolbar offline, closes any progress dialog and offers to
			// open the wireless settings.
			case 1:
				bar.setStatus(false);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				onNetworkConnectError();
				break;
			// Login rejected: the toolbar goes offline, a toast appears and Connection opens so
			// credentials can be entered again.
			case 2:
				bar.setStatus(false);
				Toast.makeText(PositionsQuotes.this,
						"Incorrect login/password", Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Intent intent = new Intent(PositionsQuotes.this, Connection.class);
				startActivity(intent);
				break;
			// Takes the delta from the trader rather than msg.obj and reloads at once, without
			// touching the delta counter.
			case 12:
				DeltaData delta_data_first = mBoundService.getTrader().getDeltaData();
				loadRows(delta_data_first);
				loadSignal(delta_data_first);
				break;
			case 6:
				// Example: the counter climbs 0 through 5 on the first six messages, and the
				// seventh (counter 5) reloads and resets it. A null delta at count 5 leaves the
				// counter there, so the next non-null delta reloads at once.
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

			case 5:
				setToolBarData();
				break;
			case 4:
				bar.setStatus(false);
				break;
			// Shows the connecting dialog; codes 1, 2, 3 and 9 dismiss it and set the field back
			// to null so a later code does not dismiss it twice.
			case 8:
				progressDialog = new ProgressDialog(PositionsQuotes.this);
				progressDialog.setMessage(getResources().getString(R.string.connectionProgress));
				progressDialog.show();
				break;
			// Connected: the toolbar shows online; code 9 is the same but offline.
			case 3:
				bar.setStatus(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 9:
				bar.setStatus(false);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
            // msg.obj is cast to String, so the sender must put the version text there.
            case 10:
                String new_version = (String)msg.obj;
                onNewVersionAvailable(new_version);
			}
		}

	};

	/**
	 * Starts each non-null signal from the delta under its own name. If getSignals throws, the
	 * exception is printed and the cleared list leaves nothing to start.
	 */
	private void loadSignal(DeltaData data){
		quotesSignal.clear();
		try{
			quotesSignal = data.getSignals();
		}catch( Exception e){
			e.printStackTrace();
		}
		if( !quotesSignal.isEmpty()){
			for( Signal signal:quotesSignal){
				if( signal != null )
					signal.startSignal(getBaseContext(), signal.getName());
			}
		}
	}

	/**
	 * Rebuilds m_items in a fixed order: an orders header (type 0), one row per position, a quotes
	 * header (type 2), then, only if quotes exist, a column header (type 8) and one row per
	 * instrument. Example: 2 positions and 3 quotes give 1+2+1+1+3 = 8 items. If a getter throws,
	 * the previous list for that part is kept.
	 */
	private void loadRows(DeltaData data) {
		try {
			positionsList = data.getPositions();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			quotesList = data.getQuotes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_items.clear();

        m_items.add(new ListItem(0));

		if( !positionsList.isEmpty() ){
			for (com.cybero.trader.model.Position position : positionsList) {
				m_items.add(new ListItem(this, position));
			}
		}

        m_items.add(new ListItem(2));

		if(!quotesList.isEmpty()){
            m_items.add(new ListItem(8));
			for (Instrument instrument : quotesList) {
				m_items.add(new ListItem(this, instrument));
			}
		}
		// The ListView then asks getCount and getView again for the new rows.
		m_rowAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks whether to open the wireless settings. NEW_TASK is set on the settings intent, and No
	 * only cancels the dialog.
	 */
	public void onNetworkConnectError() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.gotosettings))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		// A dialog from an earlier error is dismissed first, so repeated errors show only one.
		if (alert != null)
			alert.dismiss();
		alert = builder.create();
		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_quotes);
		inflater = (LayoutInflater) LayoutInflater.from(this);

        boolean isDemo = getIsDemo();
        configureOpenAccount(isDemo);
        customizeActionBar();
        initSideBar();

        bar = (ToolbarSignal) findViewById(R.id.tool_bar_signal);
        startService(new Intent(this, MainService.class));
        createQuotesPositionsList();

	}

    /**
     * A missing "Module" entry defaults to the demo name, so the screen starts in demo mode.
     */
    private boolean getIsDemo() {
        SharedPreferences settings = this.getSharedPreferences("CybeRoPrefs",
                Context.MODE_PRIVATE);
        String saved_module = settings.getString("Module", getResources().getString(R.string.demo_project_name));
        return saved_module.equals(getResources().getString(R.string.demo_project_name));
    }

    /**
     * Demo and real modules use different layouts. Every later findViewById depends on this
     * setContentView.
     */
    private void configureOpenAccount(boolean isDemo) {
        if(isDemo){
            setContentView(R.layout.positions_quotes);
        }else{
            setContentView(R.layout.positions_quotes_real);
        }
        checkOpenAccountButton(isDemo);
    }


    /**
     * Also called from onResume, so a module change made elsewhere shows or hides the open-account
     * button. Listeners set here replace the ones from earlier calls.
     */
    private void checkOpenAccountButton(boolean isDemo) {
        Button openAccount = (Button)findViewById(R.id.open_account);
        if(!isDemo){
            openAccount.setVisibility(View.GONE);
        }else{
            openAccount.setVisibility(View.VISIBLE);
        }
        openAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_open_real_account)));
                startActivity(browserIntent);
            }
        });

        Button openCoins = (Button)findViewById(R.id.open_coin_list);
        openCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runActivity(view.getContext(), CoinList.class);
            }
        });

    }

    /**
     * Clicks branch on the view id that getView sets from the row type. A position row (1) opens
     * Position with the instrument name, and a quote row (3) opens OrderChartActivity with its
     * prices and decimals. Header rows are not clickable because isEnabled returns false for them.
     */
    private void createQuotesPositionsList() {
		m_rowView = (ListView) findViewById(R.id.quotes_positions_list);
		m_rowView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getId() == 1) {
					Intent intent = new Intent(PositionsQuotes.this, Position.class);
                    intent.putExtra("instrument_name", m_items.get(position).getName());
					startActivity(intent);
				} else if (view.getId() == 3) {
                   ListItem item = m_items.get(position);
					Intent intent = new Intent(PositionsQuotes.this, OrderChartActivity.class);
					intent.putExtra("instrument_name", item.getName());
                    intent.putExtra("instrument_ask", item.getAsk());
                    intent.putExtra("instrument_bid", item.getBid());
					intent.putExtra("instrument_display_name", item.getDisplayName() );
					intent.putExtra("instrument_decimals", item.getDecimals());
					startActivity(intent);
				}
			}
		});
		m_rowView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Ids 0 and 2 are the two section headers. Other rows pass the instrument to
				// ChartActivity through the shared preferences rather than intent extras, and the
				// long click is always reported as handled.
				if (view.getId() != 0 && view.getId() != 2 ){
					ListItem li = m_items.get(position);

					Intent intent = new Intent();
					intent.setClass(getBaseContext(),ChartActivity.class);
					SharedPreferences settings = PositionsQuotes.this.getSharedPreferences(
							"CybeRoPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("PositionName", li.getName());
					editor.putString("PositiondisplayName",li.getDisplayName());
					editor.putInt("PositionDecimals", li.getDecimals());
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
	 * With a bound service and a current account, this sets up the toolbar, saves the trader
	 * address as "AddresConnection" and reloads rows when online. Without an account it opens
	 * Connection with first_connect and finishes. bindService is asynchronous, so from onResume
	 * the service may still be null and nothing happens; onServiceConnected calls this again.
	 */
	private void loadData() {
		if (mBoundService != null) {
			if (mBoundService.getTrader() != null
					&& mBoundService.getTrader().getCurrentAccount() != null) {
				ToolBarData toolbar_data = mBoundService.getToolBarData();
				SharedPreferences settings = this.getSharedPreferences("CybeRoPrefs",
						Context.MODE_PRIVATE);
				// Each key ends with the trader address, so each server keeps its own toolbar
				// choices. Missing keys default to shown.
				bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
				bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
				bar.setFundsState(settings.getBoolean( "checkFunds" + mBoundService.getTrader().getAddr(), true));
				bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
				bar.setStatus(mBoundService.getTrader().isOnline());
				bar.setData(toolbar_data);

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("AddresConnection", mBoundService.getTrader()
						.getAddr());
				editor.commit();
				if (mBoundService.getTrader().isOnline()) {
					DeltaData delta_data = mBoundService.getTrader().getDeltaData();
					loadRows(delta_data);
					loadSignal(delta_data);
				}
			} else {
				Intent intent = new Intent(this, Connection.class);
				intent.putExtra("first_connect", true);
				startActivity(intent);
				super.finish();
			}
		}
	}

	public void setUi(){
		setToolBarData();
	}
	public void updateToolBar(){
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		bar.setData(toolbar_data);
	}
	/**
	 * Applies the same per-address toolbar flags and data as loadData but leaves the online status
	 * alone. Failures such as an unbound service are printed and ignored.
	 */
	public void setToolBarData() {
		try {
			SharedPreferences settings = this.getSharedPreferences("CybeRoPrefs",
					Context.MODE_PRIVATE);
			ToolBarData toolbar_data = mBoundService.getToolBarData();
			bar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
			bar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
			bar.setFundsState(settings.getBoolean( "checkFunds" + mBoundService.getTrader().getAddr(), true));
			bar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
			bar.setData(toolbar_data);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Connect activity to service
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		// The notify handler is set before the UI is refreshed so no service notification is
		// missed. With no current account yet, the refresh opens Connection.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((MainService.LocalBinder) service).getService();
			mBoundService.notifyHandler = mHandler;
			if (mBoundService != null) {
                bar.setStatus(mBoundService.getTrader().isOnline());
				mBoundService.notifyHandler = mHandler;
                setUi();
                updateToolBar();
				loadData();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	/**
	 * Connect activity to service
	 */
	private void doBindService() {
		bindService(new Intent(this, MainService.class), mConnection,
				0);
		mIsBound = true;
	}

	/**
	 * Disconnect activity to service
	 */
	private void doUnbindService() {
		// notifyHandler is cleared only if it still points at this handler, so a handler installed
		// by another screen stays in place.
		if (mIsBound) {
			if (mBoundService != null && mBoundService.notifyHandler == mHandler)
				mBoundService.notifyHandler = null;
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onPause() {
		// Unbinding here stops service notifications while the screen is hidden. A connecting
		// dialog left showing is cancelled.
		doUnbindService();
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
        boolean isDemo = getIsDemo();
        checkOpenAccountButton(isDemo);
        loadData();
    }

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	/**
	 * Menu
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.positions_quotes_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.connect) {
			Intent intent = new Intent(this, Connection.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.exit) {
			// Exit: closes the trader connection, stops the service, drops the reference and sends
			// the user to the home screen before finishing.
			if (mBoundService != null)
				mBoundService.closeConnection();
			stopService(new Intent(this, MainService.class));
			mBoundService = null;
			mHandler.removeCallbacksAndMessages(null); // updates already queued need the service
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			super.finish();
		} else if (item.getItemId() == R.id.instruments) {
			Intent intent = new Intent(this, SelectGroupInstruments.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.deals) {
			Intent intent = new Intent(this, Deals.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.logs) {
			Intent intent = new Intent(this, Logs.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.order) {
			Intent intent = new Intent(this, OrderActivity.class);
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * List adapter for the positions and quotes rows
	 */
	public class QuotesPositionsAdapter extends BaseAdapter {

		/**
		 * The row count follows m_items, so it changes only after loadRows and
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return m_items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Header rows (types 0, 2 and 8) are disabled, so only position and quote rows take
		 * clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			ListItem item = m_items.get(position);
			if (item != null
                    && (item.getType() == 0
					|| item.getType() == 2
					|| item.getType() == 8)) {
				return false;
			}
			return true;
		}

		/**
		 * A recycled view is tagged with its row type as its view id. If that id differs from the
		 * current item's type, a fresh layout of the right kind is inflated before filling. Each
		 * text field is set only when the layout contains it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ListItem item = m_items.get(position);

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
				
				ImageView trend_img = (ImageView) v.findViewById(R.id.position_trend);
		        if (trend_img != null) {
		        	// Position trend: 1 shows the plus image, -1 the minus image and 0 clears the
		        	// image.
		        	if(item.getTrend() == 1){
		        		trend_img.setImageResource(R.drawable.pos_plus);
		        	}else if(item.getTrend() == -1){
		        		trend_img.setImageResource(R.drawable.pos_minus);
		        	}else if(item.getTrend() == 0){
		        		trend_img.setImageBitmap(null);
		        	}
		        }
		        TextView name = (TextView) v.findViewById(R.id.instrument_name);
		        if (name != null) {
		        	name.setText(item.getDisplayName());
		        }
				TextView labelVolume = (TextView) v.findViewById(R.id.order_volume);
		        if (labelVolume != null) {
		        	labelVolume.setText(item.getVolume());
		        }
		        
		        TextView labelPrice = (TextView) v.findViewById(R.id.order_price);
		        if (labelPrice != null) {
		        	labelPrice.setText(item.getPrice());
		        }

		        TextView labelProfit = (TextView) v.findViewById(R.id.order_profit);
		        if (labelProfit != null) {
		        	labelProfit.setText(item.getProfit());
		        }
		        
		        TextView labelSlPrice = (TextView) v.findViewById(R.id.position_sl_price);
		        if (labelSlPrice != null) {
		        	labelSlPrice.setText(item.getSLPrice());
		        }
		        
		        TextView labelSlProfit = (TextView) v.findViewById(R.id.position_sl_profit);
		        if (labelSlProfit != null) {
		        	labelSlProfit.setText(item.getSLProfit());
		        }

		        TextView labelTpPrice = (TextView) v.findViewById(R.id.position_tp_price);
		        if (labelTpPrice != null) {
		        	labelTpPrice.setText(item.getTPPrice());
		        }
		        
		        TextView labelTpProfit = (TextView) v.findViewById(R.id.position_tp_profit);
		        if (labelTpProfit != null) {
		        	labelTpProfit.setText(item.getTPProfit());
		        }
			} else if (item.getType() == 3) {
				if (v.getId() != 3) {
					v = inflater.inflate(R.layout.quotes_row, null);
					v.setId(3);
				}

				TextView name = (TextView) v.findViewById(R.id.instrument_name);
		        if (name != null) {
		        	name.setText(item.getDisplayName());
		        }

		        TextView labelBid = (TextView) v.findViewById(R.id.quote_bid_price);
		        if (labelBid != null) {
		        	labelBid.setText(item.getBid());
		        }

		        TextView labelAsk = (TextView) v.findViewById(R.id.quote_ask_price);
		        if (labelAsk != null) {
		        	labelAsk.setText(item.getAsk());
		        }

		        ImageView trend_img = (ImageView) v.findViewById(R.id.quote_trend);
		        if (trend_img != null) {
		        	// Quote trend is judged by sign: up arrow above zero, down arrow below zero,
		        	// none at zero.
		        	if(item.getTrend() > 0){
		        		trend_img.setImageResource(R.drawable.arrow_up);
		        	}else if(item.getTrend() < 0){
		        		trend_img.setImageResource(R.drawable.arrow_down);
		        	}else if(item.getTrend() == 0){
		        		trend_img.setImageBitmap(null);
		        	}
		        }

		        TextView labelDelta = (TextView) v.findViewById(R.id.quote_delta_price);
		        if (labelDelta != null) {
		        	labelDelta.setText(item.getDelta());
		        }

		        TextView labelMinMax = (TextView) v.findViewById(R.id.quote_minmax_price);
		        if (labelMinMax != null) {
		        	labelMinMax.setText(item.getMinmax());
		        }

			} else if (item.getType() == 0) {
				// Both section headers share the list_header layout and differ only in their text,
				// so the id check keeps them from reusing each other's view.
				if (v.getId() != 0) {
					v = inflater.inflate(R.layout.list_header, null);
					v.setId(0);
				}
				TextView header_position_txt = (TextView) v.findViewById(R.id.list_header);
				header_position_txt.setText(R.string.orders_text);
			} else if (item.getType() == 2) {
				if (v.getId() != 2) {
					v = inflater.inflate(R.layout.list_header, null);
					v.setId(2);
				}
				TextView header_quotes_txt = (TextView) v.findViewById(R.id.list_header);
				header_quotes_txt.setText(R.string.quotes_text);
			} else if (item.getType() == 8) {
				if (v.getId() != 8) {
					v = inflater.inflate(R.layout.quotes_row_header, null);
					v.setId(8);
				}
			}

			return v;
		}
	}

}
