/*
 * Lets the user set, replace or clear a stop-loss or trailing stop on the current account's
 * position in one instrument, chosen by the "instrument_name" extra. The screen binds to
 * MainService on resume and unbinds on pause; once connected it registers mHandler as the
 * service's notifyHandler, and the message codes drive the connection status, toolbar refreshes
 * and throttled window refreshes. updateWindow reads the account, instrument and position from the
 * trader and wires the radio buttons and the save button. The send methods build a request, post
 * it and open a progress dialog; the onComplete callbacks store a result text in lastError and
 * dismiss that dialog, whose dismiss listener then shows the text.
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
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.requests.Request;
import com.cybero.trader.requests.SlOrderRequest;
import com.cybero.trader.requests.TsOrderRequest;
import com.cybero.trader.ui.types.DeltaData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class StopLossActivity extends ActivityEx {

	private Toolbar toolBar;
	private RadioButton rb_trailing;
	private RadioButton rb_stop_loss;
	private RadioButton rb_none;
	private EditText slBox;
	private EditText tsBox;
	private MainService mBoundService;
	private boolean mIsBound = false;
	private ProgressDialog progressDialog;
	private String lastError;
	private String instrumentName;

	private List<Signal> quotesSignal = new ArrayList<Signal>();
	private Account currentAccount;
	private com.cybero.trader.model.Position currentPosition;
	private Instrument positionInstrument;

	/**
	 * Counts message 6 deliveries since the last refresh; it goes back to 0 only when a refresh
	 * receives a non-null delta.
	 */
	private int m_CounterDelta = 0;
	AlertDialog.Builder builder;

	// создаем обработчик результата выполнения операции
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 4 and 9 both mark the toolbar offline and dismiss any pending progress dialog,
			// which makes its dismiss listener show lastError or the no-connection text; code 10
			// carries the new version string in msg.obj.
			switch (msg.what) {
			case 3:
				toolBar.setStatus(true);
				break;
			case 4:
				toolBar.setStatus(false);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 9:
				toolBar.setStatus(false);
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 5:
				updateToolBar();
				break;
			case 6:
				// the window is refreshed only on every fifth delta
				if (m_CounterDelta == 5) {
					// -----------------------------------------------------------------
					updateWindow();

					// If msg.obj is null the counter stays at 5, so each following delta refreshes
					// the window until one with data arrives.
					DeltaData delta_Data = (DeltaData) msg.obj; // дельта
					if (delta_Data != null) {
						loadRows(delta_Data);
						m_CounterDelta = 0;
					}

				} else {
					// Starting from 0, messages one to five raise the counter to 5, and the sixth
					// message is the one that refreshes.
					m_CounterDelta++;
				}
				break;
			case 10:
				String new_version = (String) msg.obj;
				onNewVersionAvailable(new_version);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs after binding completes, so it is the first point where mBoundService can be used;
	 * updateWindow must run before the pre-fill below because it installs the radio listeners that
	 * the setChecked calls trigger.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			// setting handler to the service
			mBoundService = ((MainService.LocalBinder) service).getService();
			if (mBoundService != null) {

				mBoundService.notifyHandler = mHandler;

			}

			// setting status to toolBar
			toolBar.setStatus(mBoundService.getTrader().isOnline());

			// Each flag key is suffixed with the trader's getAddr value, so every address keeps
			// its own toolbar settings; a missing key defaults to shown.
			SharedPreferences settings = getSharedPreferences(
					"CybeRoPrefs", MODE_PRIVATE);
			toolBar.setBillState(settings.getBoolean("checkAccount"
					+ mBoundService.getTrader().getAddr(), true));
			toolBar.setBalanceState(settings.getBoolean("checkBalance"
					+ mBoundService.getTrader().getAddr(), true));
			toolBar.setFundsState(settings.getBoolean("checkFunds"
					+ mBoundService.getTrader().getAddr(), true));
			toolBar.setProfitState(settings.getBoolean("checkProfit"
					+ mBoundService.getTrader().getAddr(), true));

			updateToolBar();
			updateWindow();

			// An existing SL price, held in points, is formatted for display and selects the
			// stop-loss mode. If an SL and a TS both exist, the trailing branch runs last and its
			// listener unchecks stop-loss.
			if (currentPosition != null && currentPosition.getSLPrice() != 0) {
				slBox.setText(positionInstrument.formatValue(currentPosition
						.getSLPrice()));
				rb_stop_loss.setChecked(true);
			}

			if (currentPosition != null && currentPosition.getTSPrice() != 0) {
				// The box shows the trailing step from getTSStep, not the trailing price.
				tsBox.setText(Integer.toString(currentPosition.getTSStep()));
				rb_trailing.setChecked(true);
			}

			if (mBoundService != null) {
				loadData();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mBoundService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_activity);
		customizeActionBar();

		toolBar = (Toolbar) findViewById(R.id.tool_bar);

		rb_trailing = (RadioButton) findViewById(R.id.rb_ts);
		rb_stop_loss = (RadioButton) findViewById(R.id.rb_sl);
		rb_none = (RadioButton) findViewById(R.id.rb_none);

		slBox = (EditText) findViewById(R.id.input_sl);
		tsBox = (EditText) findViewById(R.id.input_ts);

		// получение полученных доп. аргументов
		Bundle extras = getIntent().getExtras();
		// updateWindow uses this name to look up the instrument and, through it, the position.
		instrumentName = (String) extras.get("instrument_name");

		// Start a service
		startService(new Intent(this, MainService.class));
	}

	/**
	 * Does nothing while unbound or offline; otherwise it loads the trader's current delta as
	 * message 6 would.
	 */
	void loadData() {
		if (mBoundService != null) {
			if (mBoundService.getTrader().isOnline()) {
				DeltaData delta_Data = mBoundService.getTrader().getDeltaData(); // дельта
				loadRows(delta_Data);
			}
		}
	}

	/**
	 * Replaces the held signal list with the delta's list and starts each non-null signal under
	 * its own name.
	 */
	private void loadRows(DeltaData delta_Data) {
		quotesSignal.clear();
		quotesSignal = delta_Data.getSignals();
		for (Signal signal : quotesSignal) {
			if (signal != null)
				signal.startSignal(getBaseContext(), signal.getName());
		}
	}

	// ----------------------------------------------------------------------------------------------------
	private void doBindService() {
		// Establish a connection with the service.
		bindService(new Intent(this, MainService.class), mConnection, 0);
		// Set as soon as the bind is requested, before the connection arrives, so doUnbindService
		// unbinds even if onServiceConnected has not run yet.
		mIsBound = true;
	}

	private void doUnbindService() {
		// The service handler is cleared only while it is still this screen's handler, so a
		// handler installed later by another screen stays in place.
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
		// Binding is asynchronous, so on the first resume mBoundService is still null and the
		// refresh waits for onServiceConnected. Unbinding does not clear the field, so later
		// resumes refresh at once through the reference kept from before.
		doBindService();
		if (mBoundService != null) {

			updateToolBar();
			updateWindow();
		}
		loadData();
	}

	@Override
	protected void onDestroy() {
		// After onPause has already unbound, mIsBound is false and this call does nothing.
		doUnbindService();
		super.onDestroy();
	}

	// ----------------------------------------------------------------------------------------------------

	public void updateToolBar() {
		// Requires a bound service; mBoundService is dereferenced without a check.
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		toolBar.setData(toolbar_data);
	}

	/**
	 * If the position lookup throws, the method returns before touching any view, leaving the
	 * previous display. Each call installs fresh listeners, replacing those from the previous
	 * call.
	 */
	public void updateWindow() {
		currentAccount = mBoundService.getTrader().getCurrentAccount();
		positionInstrument = mBoundService.getTrader().getInstruments()
				.find(instrumentName);
		try {
			currentPosition = currentAccount.getPositions().find(
					positionInstrument);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// update trend image
		ImageView trend_img = (ImageView) findViewById(R.id.quote_trend);
		if (trend_img != null) {
			if (positionInstrument.getTrend() > 0) {
				trend_img.setImageResource(R.drawable.arrow_up);
			} else if (positionInstrument.getTrend() < 0) {
				trend_img.setImageResource(R.drawable.arrow_down);
			} else if (positionInstrument.getTrend() == 0) {
				trend_img.setImageBitmap(null);
			}
		}

		TextView name = (TextView) findViewById(R.id.order_instrument_name);
		name.setText(positionInstrument.displayName());
		TextView bid = (TextView) findViewById(R.id.order_price_bid);
		bid.setText(positionInstrument.formatValue(positionInstrument.getBid()));
		TextView ask = (TextView) findViewById(R.id.order_price_ask);
		ask.setText(positionInstrument.formatValue(positionInstrument.getAsk()));

		TextView volume = (TextView) findViewById(R.id.position_volume);
		// Volume shows "--" both with no position and with a zero volume, while price and profit
		// below fall back to "--" only when there is no position.
		if (currentPosition != null && currentPosition.getVolume() != 0) {
			volume.setText(currentPosition.formatSignedValue(currentPosition
					.getVolume()));
		} else {
			volume.setText("--");
		}
		TextView price = (TextView) findViewById(R.id.position_price);
		StringBuilder sbPrice = new StringBuilder(getResources().getString(
				R.string.price));
		sbPrice.append(": ");
		if (currentPosition != null) {
			sbPrice.append(positionInstrument.formatValue(currentPosition
					.getPrice()));
		} else {
			sbPrice.append("--");
		}
		price.setText(sbPrice.toString());
		TextView profit = (TextView) findViewById(R.id.position_profit);
		StringBuilder sbProfit = new StringBuilder(getResources().getString(
				R.string.profit));
		sbProfit.append(": ");
		if (currentPosition != null) {
			// Profit is the position's balance floating P/L, signed and shown to 2 decimals.
			sbProfit.append(positionInstrument
					.formatSignedPrecision(currentPosition.getBalanceFPL(),
							2));
		} else {
			sbProfit.append("--");
		}
		profit.setText(sbProfit.toString());

		// Boxes are only disabled here; the listeners below are what enable a box when its mode is
		// chosen.
		if (!rb_stop_loss.isChecked())
			slBox.setEnabled(false);

		if (!rb_trailing.isChecked())
			tsBox.setEnabled(false);

		// The three listeners make the radio buttons mutually exclusive by hand: checking one
		// unchecks the other two, and those uncheck events fire their own listeners, which disable
		// the matching boxes.
		rb_trailing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// если выбрали режим ввода нового Trailing Stop
				if (isChecked) {
					rb_none.setChecked(false);
					rb_stop_loss.setChecked(false);
					tsBox.setEnabled(true);

				} else {
					tsBox.setEnabled(false);
				}
			}
		});

		rb_stop_loss
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// если выбрали режим ввода нового Stop Loss
						if (isChecked) {
							rb_none.setChecked(false);
							rb_trailing.setChecked(false);
							slBox.setEnabled(true);

						} else {
							slBox.setEnabled(false);
						}
					}
				});

		rb_none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// если ничего не выбрали
				if (isChecked) {
					rb_stop_loss.setChecked(false);
					rb_trailing.setChecked(false);
				}
			}
		});

		Button createButton = (Button) findViewById(R.id.button_save_sl);
		createButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If not online then return
				if (!mBoundService.getTrader().isOnline()) {
					Toast.makeText(StopLossActivity.this,
							getResources().getString(R.string.no_connection),
							Toast.LENGTH_LONG).show();
					return;
				}
				// if NONE - deleting current SL/TS deal
				if (rb_none.isChecked()) {
					sendNone();

				}
				// fill and send StopLoss Order
				else if (rb_stop_loss.isChecked()) {
					sendSL();
				}
				// fill and send Trailing Stop Order
				else if (rb_trailing.isChecked()) {
					sendTS();
				}

			}
		});
	}

	// return StopLoss limits values of StopLoss according active position
	// volume
	public String getSLLimitsString() {

		// Limits are in integer points. For no position or a volume of 0 or less, SL must lie at
		// or above ask plus deltaAskSLTP and below ask plus deltaAskMax; for a long position it
		// must lie above bid minus deltaBidMax and at or below bid minus deltaBidSLTP. Example:
		// bid 12000, deltaBidSLTP 50 and deltaBidMax 1000 give 11000 < SL ≤ 11950. The numeric
		// entities render as the comparison signs.
		StringBuffer sb = new StringBuffer();
		int bidSltp = positionInstrument.getBid()
				- positionInstrument.getDeltaBidSLTP();
		int askSltp = positionInstrument.getAsk()
				+ positionInstrument.getDeltaAskSLTP();
		int minPrice = positionInstrument.getBid()
				- positionInstrument.getDeltaBidMax();
		int maxPrice = positionInstrument.getAsk()
				+ positionInstrument.getDeltaAskMax();

		if (currentPosition == null || currentPosition.getVolume() <= 0) {
			sb.append(getResources().getString(R.string.allowable_value)
					+ " SL" + " :<br>" + positionInstrument.formatValue(maxPrice)
					+ " &#62 SL" + " &#8805 "
					+ positionInstrument.formatValue(askSltp));
		} else {
			sb.append(getResources().getString(R.string.allowable_value)
					+ " SL" + " :<br>" + positionInstrument.formatValue(minPrice)
					+ " &#60 SL" + " &#8804 "
					+ positionInstrument.formatValue(bidSltp));
		}
		return sb.toString();
	}

	private void sendNone() {
		Request request;
		// An existing SL takes precedence over a TS; with neither set, nothing is posted and no
		// dialog opens.
		if (currentPosition != null && currentPosition.getSLPrice() != 0) {
			request = new SlOrderRequest();
		} else if (currentPosition != null && currentPosition.getTSPrice() != 0) {
			request = new TsOrderRequest();
		} else
			return;

		try {
			request.setAccount(currentAccount);
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		try {
			// Repeats the SL test from the start so each cast matches the request type created
			// above; clearing sends a price or step of 0.
			if (currentPosition.getSLPrice() != 0) {
				((SlOrderRequest) request).setSLPrice(0);
				((SlOrderRequest) request).setInstrument(positionInstrument);
			} else {

				((TsOrderRequest) request).setInstrument(positionInstrument);
				((TsOrderRequest) request).setValue(0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			lastError = null;
			// lastError is reset first so that, if no onComplete arrives, the dismiss listener
			// falls back to the no-connection text. If post throws, no progress dialog is opened.
			request.post(this, mBoundService.getTrader());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		progressAlert();

	}

	public void sendTS() {
		TsOrderRequest request = new TsOrderRequest();

		try {
			request.setAccount(currentAccount);
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		try {
			// Commas become dots, but Integer.valueOf still rejects any decimal, empty or
			// non-numeric text, e.g. "2,5" becomes "2.5" and fails, which shows err_wrong_ts
			// anchored to the box; "25" gives 25.
			String price_str = tsBox.getText().toString().replace(",", ".");
			request.setValue(Integer.valueOf(price_str));

		} catch (Exception e) {
			createDialog(
					getResources().getString(R.string.err_wrong_ts),
					tsBox).show();

			return;
		}

		try {
			request.setInstrument(positionInstrument);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			lastError = null;
			request.post(this, mBoundService.getTrader());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		progressAlert();
	}

	public void sendSL() {

		BigDecimal value;
		// parse the entered price and convert it to points
		try {
			// The typed price is divided by the point weight with scale 0 and RoundingMode.UP,
			// which rounds away from zero. Example: "1,23456" becomes 1.23456, and with weight
			// 0.0001 that is 12345.6, rounded to 12346 points. Unparsable text or a zero weight
			// throws and shows the limits dialog.
			String price_str = slBox.getText().toString().replace(",", ".");
			value = new BigDecimal(price_str);
			value = value.divide(
					BigDecimal.valueOf(positionInstrument.getPointWeight()),
					0,
					RoundingMode.UP);
		} catch (Exception e) {
			e.printStackTrace();
			createDialog(Html.fromHtml(getSLLimitsString()), null).show();
			return;
		}

		// check for limits
		int bidSltp = positionInstrument.getBid()
				- positionInstrument.getDeltaBidSLTP();
		int askSltp = positionInstrument.getAsk()
				+ positionInstrument.getDeltaAskSLTP();
		int minPrice = positionInstrument.getBid()
				- positionInstrument.getDeltaBidMax();
		int maxPrice = positionInstrument.getAsk()
				+ positionInstrument.getDeltaAskMax();

		// Applies the same bounds that getSLLimitsString prints, comparing the value in points
		// against them.
		if (currentPosition == null || currentPosition.getVolume() <= 0) {
			if (value.doubleValue() >= maxPrice
					|| value.doubleValue() < askSltp) {
				createDialog(Html.fromHtml(getSLLimitsString()),
						null).show();
				return;
			}
		} else {
			if (value.doubleValue() <= minPrice
					|| value.doubleValue() > bidSltp) {
				createDialog(Html.fromHtml(getSLLimitsString()),
						null).show();
				return;
			}
		}

		SlOrderRequest request = new SlOrderRequest();

		try {
			request.setAccount(currentAccount);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			request.setSLPrice(null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

			// The value already has scale 0, so intValue only narrows it to an int.
			request.setSLPrice(value.intValue());

		} catch (Exception e) {
			e.printStackTrace();
			createDialog(Html.fromHtml(getSLLimitsString()),
					null).show();
			return;
		}

		try {
			request.setInstrument(positionInstrument);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			lastError = null;
			request.post(this, mBoundService.getTrader());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		progressAlert();
	}

	public void progressAlert() {
		// Indeterminate and kept open until a handler message or an onComplete callback dismisses
		// it.
		progressDialog = ProgressDialog.show(StopLossActivity.this, "",
				getResources().getString(R.string.server_interact), true);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal, including the offline dismissals from messages 4 and 9, shows
				// lastError. It holds success text as well as errors and is null when no
				// onComplete ran for this request, in which case the no-connection text is shown.
				createDialog(lastError != null ? lastError
						: getResources().getString(R.string.no_connection)).show();
			}
		});

	}

	public void closeConnection() {
		mBoundService.closeConnection();
	}

	/**
	 * Error code 0 yields a text such as "Trailing Stop on <name> was set 25 points"; any other
	 * code goes through ErrorRequest. lastError is written before the dismissal is posted, so the
	 * dismiss listener reads the new text.
	 */
	public void onComplete(TsOrderRequest tsOrderRequest) {
		if (tsOrderRequest.getError() == 0) {
			StringBuffer sb = new StringBuffer("Trailing Stop ");
			sb.append(getResources().getString(R.string.on));
			sb.append(" ");
			sb.append(tsOrderRequest.getInstrument().displayName());
			sb.append(" ");
			sb.append(getResources().getString(R.string.was_set));
			sb.append(" ");
			sb.append(tsOrderRequest.getValue());
			sb.append(" ");
			sb.append(getResources().getString(R.string.points));
			lastError = sb.toString();
		} else
			lastError = ErrorRequest.errorString(this, tsOrderRequest);

		// Dismissal goes through runOnUiThread, so it happens on the UI thread whichever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});

	}

	public void onComplete(SlOrderRequest slRequest) {
		if (slRequest.getError() == 0) {
			StringBuffer sb = new StringBuffer("Stop Loss ");
			sb.append(getResources().getString(R.string.on));
			sb.append(" ");
			sb.append(slRequest.getInstrument().displayName());
			sb.append(" ");
			sb.append(getResources().getString(R.string.was_set));
			sb.append(" ");
			// The SL price comes back in points and is formatted into the instrument's display
			// price for the message.
			sb.append(slRequest.getInstrument().formatValue(
					slRequest.getSLPrice().intValue()));
			lastError = sb.toString();
		} else
			lastError = ErrorRequest.errorString(this, slRequest);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		});

	}

}
