/*
 * Shows balance figures for the trader's current account and lets the user pick which account and
 * which toolbar fields are shown. The activity starts MainService in onCreate and binds to it on
 * every resume. Once the connection arrives, it takes the account list and current account from
 * the trader and builds the UI. After that, the service pushes updates through mHandler, which is
 * registered as the service's notifyHandler. Most UI methods dereference mBoundService without a
 * null check, so they must only run after onServiceConnected. Toolbar field choices are stored in
 * SharedPreferences under keys suffixed with the trader address, so each address keeps its own
 * settings.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.AccountCollection;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.List;

public class Balance extends ActivityEx {

	/**
	 * Replaced on connection, on message 5 and on spinner selection.
	 */
	private Account currentAccount;

	private Spinner accountSpinner;
	/**
	 * Holds names in the same order as the spinner adapter, so a spinner position indexes directly
	 * into this list.
	 */
	private List<String> account_Names = new ArrayList<String>();
	private AccountCollection accounts;
	private Toolbar bar;

	private List<Signal> quotesSignal = new ArrayList<Signal>();
	
	/**
	 * Non-null from onServiceConnected onward. Unbinding does not clear it, so after onPause it
	 * can still hold the earlier service reference.
	 */
	MainService mBoundService;
	/**
	 * Tracks whether a bind was requested, not whether the connection has arrived. It guards
	 * against unbinding twice.
	 */
	boolean mIsBound = false;
	
	/**
	 * Counts delta messages skipped since the last signal refresh, in the range 0 to 5.
	 */
	private int m_CounterDelta = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		customizeActionBar();
		initSideBar();

		bar = (Toolbar) this.findViewById(R.id.tool_bar);
		
		// Binding in onResume passes flags 0, which does not create the service. Starting it here
		// is what keeps a service running for that bind to attach to.
		startService(new Intent(this, MainService.class));
	}

	void loadData() {
		if (mBoundService != null 	&& mBoundService.getTrader().isOnline()) {
			DeltaData delta_data = mBoundService.getTrader().getDeltaData();
				loadRows(delta_data);
		}
	}
	
	/**
	 * Replaces the signal list with the one from the delta data and starts each non-null signal
	 * with the application context and its own name. Null entries are skipped.
	 */
	private void loadRows(DeltaData data) {
		quotesSignal.clear();
		quotesSignal = data.getSignals();
        for (Signal signal : quotesSignal) { 
        	if (signal != null) {
        		signal.startSignal(this.getBaseContext(),signal.getName());
        	}
        }
	}
	
	/**
	 * Accounts and the current account are captured before setUi, because setUi reads both fields.
	 * The handler is registered before loadData so later pushes reach this screen.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((MainService.LocalBinder) service).getService();
			if (mBoundService != null) {
				bar.setStatus(mBoundService.getTrader().isOnline());
				mBoundService.notifyHandler = mHandler;
				accounts = mBoundService.getTrader().getAccounts();
				currentAccount = mBoundService.getTrader().getCurrentAccount();
				setUi();
				loadData();
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	private void doBindService() {
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onPause() {
		// The handler is cleared only if it is still this activity's own, so a handler registered
		// since by another screen is left in place.
		if (mBoundService != null && mBoundService.notifyHandler == mHandler) {
			mBoundService.notifyHandler = null;
		}
		doUnbindService();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The connection callback arrives later, so right after bindService mBoundService is
		// either null on the first resume or the reference kept from an earlier connection. In the
		// second case the handler is re-registered immediately.
		doBindService();
		if (mBoundService != null) {
			mBoundService.notifyHandler = mHandler;
		}
		loadData();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Calling this after onPause is harmless because mIsBound is already false.
		doUnbindService();
		super.onDestroy();
	}
	
	 private Handler mHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
         	switch (msg.what) {
     			// 5 re-reads the current account and refreshes the toolbar and balance fields.
     			case 5:
     				currentAccount = mBoundService.getTrader().getCurrentAccount();
     				setToolBarData();
     				setBalanceData();
     			break;
     			
     			case 6:
     				// only every sixth delta update refreshes the signals
     				if (m_CounterDelta == 5) {
     					DeltaData delta_data = (DeltaData) msg.obj;
     					if (delta_data != null) {
     						loadRows(delta_data);
     						// Trace: messages one to five raise the counter from 0 to 5, and the
     						// sixth loads rows and resets it to 0. If that sixth message carries
     						// null, the counter stays at 5, so the next message tries again.
     						m_CounterDelta = 0;
     					}
     				}
     				else {
     					m_CounterDelta++;
     				}
     			break;
     			case 3: //Online
     				bar.setStatus(true);
     			break;
     			
     			case 4:	//Offline
     				bar.setStatus(false);
                 break;
                 
     			case 9:	//Offline
     				bar.setStatus(false);
                 break;
     			case 10:
     				// 10 carries the new version string in obj.
     				String new_version = (String)msg.obj;
         			onNewVersionAvailable(new_version);
         		break;
         	}
         }
     };

	
	/**
	 * The order matters only in that every step needs mBoundService to be set.
	 */
	public void setUi() {
        setToolBarData();
		setAccountSpinner();			
		setBalanceData();
		setCheckBoxListeners();
		setButtonsListeners();
	}

	private void setButtonsListeners() {
		Button transfer = (Button) findViewById(R.id.balance_button_transfer);
		transfer.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Balance.this, Transfer.class);
				startActivity(intent);
			}
		});
		Button replenish = (Button) findViewById(R.id.balance_button_replenish);
		replenish.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Balance.this, Replenish.class);
				startActivity(intent);
			}
		});
		
		// Transfer and replenish are enabled only when at least one account exists.
		if (accounts != null) {
			if (accounts.size() != 0) {
				replenish.setEnabled(true);
				transfer.setEnabled(true);
			}
			else {
				replenish.setEnabled(false);
				transfer.setEnabled(false);
			}
		}
		else {
			replenish.setEnabled(false);
			transfer.setEnabled(false);
		}
		
		String demo_proj_name = this.getResources().getString(R.string.demo_project_name);
		if (demo_proj_name != null) {
			// The comparison is exact and case-sensitive. Replenish stays visible only when the
			// module name equals the demo project name.
			if (mBoundService.getTrader().getModuleName().compareTo(demo_proj_name)!= 0) {
				replenish.setVisibility(View.INVISIBLE);
			}
		}
		
		
		
	}
	

	private void setCheckBoxListeners() {
		// Each box defaults to checked when no value is stored for this address.
		final SharedPreferences settings = this.getSharedPreferences("CybeRoPrefs", 0);
		final SharedPreferences.Editor editor = settings.edit();
		
		CheckBox checkAccount = (CheckBox) findViewById(R.id.balance_view_account);
		checkAccount.setChecked(settings.getBoolean("checkAccount"+ mBoundService.getTrader().getAddr(), true));
		checkAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean value) {
				
				// getCounter both changes and saves the visible-field count. If the count falls
				// below 1, the box is re-checked and the count is raised back. For example, with
				// one field shown, unchecking saves 0, then restores it to 1 and shows the toast
				// without saving the box state.
				int counter = getCounter(value);
				
				CharSequence text = getResources().getString(R.string.row_list_balance);
				
				if (counter<1){
					
					buttonView.setChecked(true);
					
					getCounter(true);
					
					Toast toast = Toast.makeText(buttonView.getContext(), text, Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					// Saves the choice, mirrors it in the service's toolbar properties, and
					// redraws the toolbar from the saved states.
					editor.putBoolean("checkAccount"+ mBoundService.getTrader().getAddr(), value);
					editor.commit();
					mBoundService.toolbar_properties.billName = value;
					if(!value) {
						bar.uncheckBillName();
					}
					setToolBarData();
				}
			}
		});
		// Same guard-and-save pattern as the account box, for the balance field.
		CheckBox checkBalance = (CheckBox) findViewById(R.id.balance_view_balance);
		checkBalance.setChecked(settings.getBoolean("checkBalance"+ mBoundService.getTrader().getAddr(), true));
		checkBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean value) {
				int counter = getCounter(value);
				
				CharSequence text = getResources().getString(R.string.row_list_balance);
				
				if (counter<1){
					buttonView.setChecked(true);
					getCounter(true);
					Toast toast = Toast.makeText(buttonView.getContext(), text, Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					editor.putBoolean("checkBalance"+ mBoundService.getTrader().getAddr(), value);
					editor.commit();
					mBoundService.toolbar_properties.balance = value;
					if(!value) {
						bar.uncheckBalance();
					}
					setToolBarData();
				}
			}
		});
		
		// Same pattern, for the profit field.
		CheckBox checkProfit = (CheckBox) findViewById(R.id.balance_view_profit);
		checkProfit.setChecked(settings.getBoolean("checkProfit"+ mBoundService.getTrader().getAddr(), true));
		checkProfit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean value) {
				int counter = getCounter(value);
				CharSequence text = getResources().getString(R.string.row_list_balance);
				
				if (counter<1){
					buttonView.setChecked(true);
					getCounter(true);
					Toast toast = Toast.makeText(buttonView.getContext(), text, Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					editor.putBoolean("checkProfit"+ mBoundService.getTrader().getAddr(), value);
					editor.commit();
					mBoundService.toolbar_properties.profit = value;
					if(!value) {
						bar.uncheckProfit();
					}
					setToolBarData();
				}
			}
		});
		
		
		// Same pattern, for the available funds field.
		CheckBox checkFunds = (CheckBox) findViewById(R.id.balance_available_funds_checkbox);
		checkFunds.setChecked(settings.getBoolean("checkFunds"+ mBoundService.getTrader().getAddr(), true));
		checkFunds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean value) {
				int counter = getCounter(value);
				CharSequence text = getResources().getString(R.string.row_list_balance);
				
				if (counter<1){
					buttonView.setChecked(true);
					getCounter(true);
					Toast toast = Toast.makeText(buttonView.getContext(), text, Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					editor.putBoolean("checkFunds" + mBoundService.getTrader().getAddr(), value);
					editor.commit();
					mBoundService.toolbar_properties.funds = value; 
					if(!value) {
						bar.uncheckFunds();
					}
					setToolBarData();
				}
			}
		});
	}
	
	/**
	 * Keeps a per-address count of visible toolbar fields, defaulting to 4. It adds or subtracts
	 * 1, saves the result immediately and returns it. Example: the first uncheck with nothing
	 * stored gives 4 - 1 = 3.
	 */
	private int getCounter(boolean value) {
		final SharedPreferences settings = this.getSharedPreferences("CybeRoPrefs", 0);
		final SharedPreferences.Editor editor = settings.edit();
		int temp = settings.getInt("CounterToolbarFling"+mBoundService.getTrader().getAddr(), 4);
		if(value) {
			temp++;
			editor.putInt("CounterToolbarFling"+mBoundService.getTrader().getAddr(),temp);
			editor.commit();
		} else {
			temp--;
			editor.putInt("CounterToolbarFling"+mBoundService.getTrader().getAddr(),temp);
			editor.commit();
		}
		
		return temp;
	}

	public void setToolBarData() {
		final SharedPreferences settings = this.getSharedPreferences("CybeRoPrefs", 0);
		ToolBarData toolbar_data = mBoundService.getToolBarData();

		// These keys and the default of true must match the ones written by the checkbox
		// listeners.
		bar.setBillState(settings.getBoolean("checkAccount"+mBoundService.getTrader().getAddr(), true));
		bar.setBalanceState(settings.getBoolean("checkBalance"+mBoundService.getTrader().getAddr(), true));
		bar.setFundsState(settings.getBoolean("checkFunds"+mBoundService.getTrader().getAddr(), true));
		bar.setProfitState(settings.getBoolean("checkProfit"+mBoundService.getTrader().getAddr(), true));

		bar.setData(toolbar_data);
	}

	/**
	 * Does nothing without a current account. The model class is fully qualified because this
	 * activity shares its simple name.
	 */
	private void setBalanceData() {
		if (currentAccount != null) {
			com.cybero.trader.model.Balance currBalance = currentAccount
					.getBalance();
			TextView tv = (TextView) this
					.findViewById(R.id.balance_inputing_balance);
			tv.setText(currBalance.formatValue(currBalance.getStart(), 3));
			tv = (TextView) this.findViewById(R.id.balance_unfixed);
			tv.setText(currBalance.formatValue(currBalance.getFPL(), 3));
			tv = (TextView) this.findViewById(R.id.balance_fixed);
			tv.setText(currBalance.formatValue(currBalance.getRPL(), 3));
			tv = (TextView) this.findViewById(R.id.balance_aggregate_profit);
			tv.setText(currBalance.formatValue(currBalance.getEPL(), 3));
			tv = (TextView) this.findViewById(R.id.balance_equity);
			tv.setText(currBalance.formatValue(currBalance.getEquity(), 3));
			tv = (TextView) this.findViewById(R.id.balance_initial_margin);
			tv.setText(currBalance.formatValue(currBalance.getNecMargin(), 3));
			tv = (TextView) this.findViewById(R.id.balance_available_funds);
			tv.setText(currBalance.formatValue(currBalance.getEffMargin(), 3));
			tv = (TextView) this.findViewById(R.id.balance_commission);
			tv.setText(currBalance.formatValue(currBalance.getCommission(), 3));
		}
	}

	public int getCurrentAccountSpinnerPosition() {
		int position = 0;
		if (currentAccount == null) {
			return -1;
		}
		for (String name : account_Names) {
			// Names are compared ignoring case. Returns -1 when there is no current account or
			// it is not in the list, and the caller then leaves the spinner's default selection.
			if (currentAccount.getName().toLowerCase()			
					.compareTo(name.toLowerCase()) == 0) {
				return position;
			}
			position++;
		}
		return -1;
	}

	public void setAccountSpinner() {
		this.account_Names.clear();
		accountSpinner = (Spinner) this.findViewById(R.id.balance_account_spinner);
		if (accounts != null) {
			if (accounts.size() != 0) {
				accountSpinner.setEnabled(true);
			}
			else {
				accountSpinner.setEnabled(false);
			}
		}
		else {
			accountSpinner.setEnabled(false);
		}
		// Names are collected in the iteration order of accounts.values(). The selection listener
		// searches the same collection.
		for (Account account : accounts.values()) {
			account_Names.add(account.getName());
		}

		ArrayAdapter<String> accountSpinnerAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, account_Names);
		accountSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(accountSpinnerAdapter);
		accountSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// The chosen name is matched against every account ignoring case. Each match
				// becomes current, is written back to the trader and refreshes the screen. With
				// names that differ only in case, the last match wins.
				public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						String selectedName = account_Names.get(position);
						for (Account acc : accounts.values()) {
							if (acc.getName().toLowerCase()
									.compareTo(selectedName.toLowerCase()) == 0) {
								currentAccount = acc;
								mBoundService.getTrader().setCurrentAccount(currentAccount);
								setToolBarData();
								setBalanceData();
							}
						}
						
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// The listener is attached before the saved selection is restored, so restoring goes
		// through the same handler that writes the account back to the trader.
		int selection = getCurrentAccountSpinnerPosition();
		if (selection != -1)
			accountSpinner.setSelection(selection);
	}
	
	public void closeConnection() {
		// Requires a bound service.
		this.mBoundService.closeConnection();
	}
	
}
