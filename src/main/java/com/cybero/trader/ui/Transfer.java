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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.AccountCollection;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.requests.TransferRequest;
import com.cybero.trader.ui.types.DeltaData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves funds between two of the trader's accounts, chosen from two spinners, through the bound
 * MainService.
 */
public class Transfer extends ActivityEx {
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	private Spinner accountSourceSpinner;
	private Spinner accountDestinationSpinner;

	private AccountCollection accounts;

	// View elements.
	private Toolbar bar;
	private Account currentAccount = null;
	private Integer dest_selection_id; // Спинет, на который перевод
	private Integer source_selection_id; // Спинет, с которого перевод

	private Account currentSourceAccount = null;
	private Account currentDestinationAccount = null;

	// Массив для адаптера спинеров
	private List<String> account_Names = new ArrayList<String>();
	// The progress dialog
	private ProgressDialog progressDialog;
	// Button that starts the transfer.
	private Button buttonTransfer;
	// box to input amount of transfer.
	private EditText editBox;
	// Result text shown after the request completes.
	private String lastError;

	AlertDialog.Builder builder;

	MainService mBoundService;
	boolean mIsBound = false;
	/**
	 * Counts delta messages since the last signal reload. It resets to 0 only after a reload.
	 */
	private int m_CounterDelta = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.balance_transfer);
		customizeActionBar();
		// The service is started here because binding later uses flags 0, which connects only to
		// an already running service.
		startService(new Intent(this, MainService.class));
	}

	/**
	 * Load the current delta data if the service is online.
	 */
	void loadData() {
		if (mBoundService != null && mBoundService.getTrader().isOnline()) {
			DeltaData delta_data = mBoundService.getTrader().getDeltaData();
			loadRows(delta_data);
		}
	}

	private void loadRows(DeltaData data) {
		quotesSignal.clear();
		// The field is replaced by the delta's own list after the old one is emptied.
		quotesSignal = data.getSignals();
		for (Signal signal : quotesSignal) {
			if (signal != null) {
				signal.startSignal(getBaseContext(), signal.getName());
			}
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		if (source_selection_id != null) {
			// Ids are saved only after a selection has been made. onServiceConnected reads them
			// back to find the accounts again.
			savedInstanceState.putInt("select_source", source_selection_id);
		}
		if (dest_selection_id != null) {
			savedInstanceState.putInt("select_dest", dest_selection_id);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		if (savedInstanceState.containsKey("select_source")) {
			// This runs before onResume binds the service, so the restored ids are in place when
			// the connection callback looks them up.
			source_selection_id = savedInstanceState.getInt("select_source");
		}
		if (savedInstanceState.containsKey("select_dest")) {
			dest_selection_id = savedInstanceState.getInt("select_dest");
		}

	}

	/**
	 * Handle messages from the service: connection state, balance and delta
	 * updates, and new version notices.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				// Signals are refreshed only on every sixth delta message.
				if (m_CounterDelta == 5) {
					DeltaData delta_data = (DeltaData) msg.obj;
					if (delta_data == null) {
						return;
					}
					loadRows(delta_data);
					m_CounterDelta = 0;
				} else {
					m_CounterDelta += 1;
				}
				break;
			case 5:
				// The account data changed, so the toolbar and both balance labels are redrawn.
				currentAccount = mBoundService.getTrader().getCurrentAccount();
				setToolBarData();
				setAccountSourceFunds();
				setAccountDestinationFunds();
				break;
			case 4:
			case 9:
				// Cases 4 and 9 both mark the bar offline. Dismissing the progress dialog here
				// also shows the result dialog through its dismiss listener.
				bar.setStatus(false);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 3:
				bar.setStatus(true);
				break;
			case 10:
				String new_version = (String) msg.obj;
				onNewVersionAvailable(new_version);
				break;
			}
		}
	};

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {
		/**
		 * Called when the connection with the service is established
		 */
		public void onServiceConnected(ComponentName className,
				IBinder mybinder) {
			// The service runs in our own process, so the binder can be cast
			// to MainService.LocalBinder to access the service directly.
			mBoundService = ((MainService.LocalBinder) mybinder).getService();
			if (mBoundService != null) {
				// The handler is installed before setUi assigns bar. Both run on the main thread,
				// so messages are handled only after this callback returns and bar is set.
				mBoundService.notifyHandler = mHandler;
				accounts = mBoundService.getTrader().getAccounts();

				currentAccount = mBoundService.getTrader().getCurrentAccount();
				if (source_selection_id != null) {
					currentSourceAccount = mBoundService.getTrader()
							.getAccounts().find(source_selection_id);
				}

				if (dest_selection_id != null) {
					currentDestinationAccount = mBoundService.getTrader()
							.getAccounts().find(dest_selection_id);
				}

				// Falls back to the current account when nothing was saved or the saved id is no
				// longer found.
				if (currentSourceAccount == null) {
					currentSourceAccount = currentAccount;
				}

				if (currentDestinationAccount == null) {
					currentDestinationAccount = currentAccount;
				}

				// The names must be in place before setUi, because both spinner adapters are built
				// over this same list.
				account_Names.clear();
				for (Account account : accounts.values()) {
					account_Names.add(account.getName());
				}
				setUi();
				loadData();
			}
		}

		/**
		 * Called when the connection with the service disconnects unexpectedly
		 */
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	/**
	 * Bind the service and mark it as bound.
	 */
	private void doBindService() {
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that we
		// know will be running in our own process.
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
	}

	/**
	 * Unbind the service.
	 */
	private void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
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
		// Does nothing until the connection is set up. onServiceConnected then loads the data
		// itself.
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

	/**
	 * Set user interface elements and listeners.
	 */
	public void setUi() {
		// Toolbar setup
		bar = (Toolbar) findViewById(R.id.tool_bar);
		bar.setStatus(mBoundService.getTrader().isOnline());
		setToolBarData();

		setAccountSourceSpinner();
		setAccountDestinationSpinner();
		setAccountSourceFunds();
		setAccountDestinationFunds();
		setEditBox();
		setButtonListener();
	}

	public void transfer() throws Exception {
		if (!mBoundService.getTrader().isOnline()) {
			createDialog(getString(R.string.error_connection), null).show();
			return;
		}

		// A comma is accepted as the decimal mark, so "12,5" is read as 12.5.
		String s = editBox.getText().toString().replace(",", ".");
		try {
			// An empty string, "NaN" or "Infinity" throws here. Any exception in this block,
			// including one from post, shows the number error and clears the box.
			BigDecimal value = BigDecimal.valueOf((Double.valueOf(s)));
			TransferRequest m_Request = new TransferRequest();
			m_Request.setAccount(currentSourceAccount);
			m_Request.setTarget(currentDestinationAccount);
			m_Request.setValue(value);
			lastError = null;
			m_Request.post(this, mBoundService.getTrader());
		} catch (Exception e) {
			createDialog(getString(R.string.error_num_value), editBox).show();
			editBox.setText((""));
			e.printStackTrace();
			return;
		}
		// Reached only after the request was posted, so the dialog is not shown for input that
		// failed to parse.
		progressAlert();
	}

	/**
	 * выставляет EditBox (куда вводить величину переноса)
	 */
	public void setEditBox() {
		editBox = (EditText) findViewById(R.id.balance_transfer_editbox);
	}

	/**
	 * выставляет кнопку переноса
	 */
	public void setButtonListener() {
		buttonTransfer = (Button) findViewById(R.id.transfer_button);

		buttonTransfer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				try {
					transfer(); // выполняем перенос
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Берёт данные из mBoundService.getToolBarData() и закидывает их в тулбар
	 */
	public void setToolBarData() {
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		Toolbar bar = (Toolbar) findViewById(R.id.tool_bar);

		// Get advices for data display
		SharedPreferences settings = this.getSharedPreferences(
				"CybeRoPrefs", 0);
		bar.setBillState(settings.getBoolean(
				"checkAccount" + mBoundService.getTrader().getAddr(), true));
		bar.setBalanceState(settings.getBoolean(
				"checkBalance" + mBoundService.getTrader().getAddr(), true));
		bar.setFundsState(settings.getBoolean(
				"checkFunds" + mBoundService.getTrader().getAddr(), true));
		bar.setProfitState(settings.getBoolean(
				"checkProfit" + mBoundService.getTrader().getAddr(), true));
		// Set data to view
		bar.setData(toolbar_data);
	}

	/**
	 * Returns the index of the first name equal to the account's name ignoring case, e.g. "b" in
	 * [A, B] gives 1. Returns -1 when there is no match, when the account or its name is null, or
	 * when a null name comes before a match.
	 */
	public int getCurrentAccountSpinnerPosition(Account currAccount) {
		int i = 0;

		// Проходим циклом и ищем массив названий счетов для спннера

		for (String accountName : account_Names) {
			if (accountName != null && currAccount != null
					&& currAccount.getName() != null) {
				if (currAccount.getName().toLowerCase()
						.compareTo(accountName.toLowerCase()) == 0) {
					return i;
				}
			} else {
				return -1;
			}
			i++;
		}
		return -1;
	}

	/**
	 * выставляет Спинет из которого перевод
	 */
	private void setAccountSourceSpinner() {
		accountSourceSpinner = (Spinner) findViewById(R.id.balance_transfer_spinner_out);

		/* инициализация аэдаптера спинета и массива данных */
		ArrayAdapter<String> accountSourceSpinnerAdapter = new ArrayAdapter<String>(
				Transfer.this, android.R.layout.simple_spinner_item,
				account_Names);

		accountSourceSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		/* прикрепляем адаптер к спинеру */

		accountSourceSpinner.setAdapter(accountSourceSpinnerAdapter);
		/*
		 * добавляем слушатель изменения выбранного пользователем пункта в
		 * спинере.
		 */
		accountSourceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					/**
					 * Срабатывает при выборе значения в спинере; position -
					 * это номер строки в account_Names.
					 */

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// берём текущее значение спинера из массива, который
						// заполнили выше
						String s = account_Names.get(position);

						// проходим значения аккаунтов , ищем.
						for (Account account : accounts.values()) {
							// The match is by name ignoring case. If two accounts share a name,
							// the last one in iteration order is kept.
							if (account.getName().toLowerCase()
									.compareTo(s.toLowerCase()) == 0) {
								currentSourceAccount = account;
								setAccountSourceFunds();
							}
						}

						// When no name matches, the previously chosen account and its id are kept.
						source_selection_id = currentSourceAccount.getId(); // Получаем
																			// выбранный
																			// id
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// Берём текущее значение счёта, функция по ней возвращает позицию в
		// спинере, с которой нужно начать работу
		int i = getCurrentAccountSpinnerPosition(currentSourceAccount);

		// change current spinner position (Ставит значение по выбранному счёту
		// в спинере)
		if (i != -1) {
			// setSelection also fires onItemSelected, which picks the same account again.
			accountSourceSpinner.setSelection(i);
			source_selection_id = currentSourceAccount.getId(); // Получаем
																// выбранный id
		}
	}

	/**
	 * выставляет Спинет на который перевод
	 */
	private void setAccountDestinationSpinner() {
		/*
		 * Аналогично setAccountSourceSpinner(), но для счёта, на который
		 * перевод.
		 */
		accountDestinationSpinner = (Spinner) findViewById(R.id.balance_transfer_spinner_in);
		ArrayAdapter<String> accountDestinationSpinnerAdapter = new ArrayAdapter<String>(
				Transfer.this, android.R.layout.simple_spinner_item,
				account_Names);
		accountDestinationSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountDestinationSpinner.setAdapter(accountDestinationSpinnerAdapter);
		accountDestinationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						String s = account_Names.get(position);
						for (Account account : accounts.values()) {
							if (account.getName().toLowerCase()
									.compareTo(s.toLowerCase()) == 0) {
								currentDestinationAccount = account;
								setAccountDestinationFunds();
							}
						}
						dest_selection_id = currentDestinationAccount.getId(); // Получаем
																				// выбранный
																				// id

					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		int i = getCurrentAccountSpinnerPosition(currentDestinationAccount);
		// change current spinner position
		if (i != -1) {
			accountDestinationSpinner.setSelection(i);
			dest_selection_id = currentDestinationAccount.getId(); // Получаем
																	// выбранный
																	// id
		}
	}

	/**
	 * устанавливает TextView с суммой на счету, с которого перевод.
	 */
	private void setAccountSourceFunds() {

		if (currentSourceAccount != null) {
			com.cybero.trader.model.Balance currBalance = currentSourceAccount.getBalance();
			TextView incoming_balance = (TextView) findViewById(R.id.balance_transfer_balance_output);
			if (currBalance != null) {
				incoming_balance.setText(currBalance.formatValue(
						currBalance.getEffMargin(), 3));
			}
		}
	}

	/**
	 * устанавливает TextView с суммой на счету, на который перевод.
	 */
	private void setAccountDestinationFunds() {
		if (currentDestinationAccount != null) {
			com.cybero.trader.model.Balance currBalance = currentDestinationAccount.getBalance();
			TextView incoming_balance = (TextView) findViewById(R.id.balance_transfer_balance_input);
			if (currBalance != null) {
				incoming_balance.setText(currBalance.formatValue(
						currBalance.getEffMargin(), 3));
			}
		}
	}

	/**
	 * Meant to be called when the request is finished.
	 * 
	 * @param transferRequest
	 *            the request that has finished.
	 */
	public void onComplete(TransferRequest transferRequest) {
		// An error code of 0 means success. Anything else is turned into a message by
		// ErrorRequest.
		if (transferRequest.getError() == 0) {
			StringBuffer sb = new StringBuffer("Переведено ");
			sb.append(transferRequest.formatDouble(transferRequest.getValue()
					.doubleValue(), 2));
			sb.append(" со счёта ");
			sb.append(transferRequest.getAccount().getName());
			sb.append(" на счёт ");
			sb.append(transferRequest.getTarget().getName());
			// lastError must be set before the dismissal below, since the dismiss listener shows
			// it.
			lastError = sb.toString();
		} else {// error occurred
			lastError = ErrorRequest.errorString(Transfer.this,
					transferRequest);
		}
		// This may be called off the UI thread, so the dialog is dismissed on it.
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Show a progress dialog while the server processes the transfer.
	 */
	public void progressAlert() {
		progressDialog = ProgressDialog.show(Transfer.this, "",
				getResources().getString(R.string.server_interact), true);

		// Once the progress dialog is dismissed, show the result.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						if (lastError != null)
							createDialog(lastError).show();

					}

				});
	}

	public void closeConnection() {
		mBoundService.closeConnection();
	}
}
