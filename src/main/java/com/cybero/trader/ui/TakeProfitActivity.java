package com.cybero.trader.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import com.cybero.trader.requests.TpOrderRequest;
import com.cybero.trader.ui.types.DeltaData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for setting or clearing the take profit of the current account's position on the
 * instrument named by the "instrument_name" extra. It binds to MainService in onResume and unbinds
 * in onPause.
 */
public class TakeProfitActivity extends ActivityEx {
	// Defines toolbar
	private Toolbar toolBar;
	// Bound service
	private MainService mBoundService;
	// Whether the service is bound
	private boolean mIsBound = false;
	// Instrument name
	private String instrumentName;
	// Handling current Position
	private com.cybero.trader.model.Position currentPosition;
	// List with updating data
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	// Count for redraw screen
	private int m_CounterDelta = 0;
	private ProgressDialog progressDialog = null;
	private Instrument positionInstrument;
	private Account currentAccount;
	private RadioButton rb_tp;
	private RadioButton rb_none;
	private EditText tpBox;
	private String lastError;
	AlertDialog.Builder builder;

	/** 
	 * Handling messages
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch(msg.what){
				// Showing toolbar progress bar
				case 3:
					toolBar.setStatus(true);
					break;
					// Cancel toolbar progress bar
				case 4:
					toolBar.setStatus(false);
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					break;
					// Refresh toolbar
				case 5:								
					updateToolBar();
					break;
					// Redraw on Screen
				case 6:
					// Only every sixth delta message redraws: messages one to five raise the
					// counter from 0 to 5, and the sixth redraws. The counter resets only when the
					// message carries data, so until one does, every message redraws.
					if(m_CounterDelta == 5){
						updateWindow();
						DeltaData delta_data = (DeltaData)msg.obj;
						if(delta_data != null){						
							loadRows(delta_data);						
							m_CounterDelta = 0;
						}
					}
					else{
						m_CounterDelta ++;
					}
					break;
					// Server disconnect
				case 9:
					toolBar.setStatus(false);
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					break;
					// New version
				case 10:
					// Handling new version				
					String new_version = (String)msg.obj;
					onNewVersionAvailable(new_version);
					break;
			}
		}	
	};
	
	/**
	 * Defines callbacks for service binding, passed to bindService() 
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			mBoundService = ((MainService.LocalBinder)service).getService();
			if(null != mBoundService){
				// From here the service posts its status, toolbar, delta and version messages to
				// mHandler.
				mBoundService.notifyHandler = mHandler;
			}	
			toolBar.setStatus(mBoundService.getTrader().isOnline());
			// Toolbar toggles are stored per server, keyed by prefix plus trader address. An unset
			// key shows the item.
			SharedPreferences settings = getSharedPreferences("CybeRoPrefs",Context.MODE_PRIVATE);				
			toolBar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));			
			toolBar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));			
			toolBar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));			
			toolBar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));	
			// Draw toolbar
			updateToolBar();
			// Update current quote
			updateWindow();
			// A TP price of 0 means no take profit, so the box is prefilled only when one is set.
			if(currentPosition != null && currentPosition.getTPPrice() != 0){
				tpBox.setText(positionInstrument.formatValue(currentPosition.getTPPrice()));
			}	
			// For correct position after onPause 
			if(null != mBoundService){
				// Starts the signals for the current delta now that the service is reachable.
				loadData();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
			mBoundService = null;
		}
	};	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tp_activity);
		customizeActionBar();
		// Set toolbar
		toolBar = (Toolbar)findViewById(R.id.tool_bar);
		// The launching intent must carry extras with "instrument_name".
		Bundle extras = getIntent().getExtras();
		// Setting name current instrument
		instrumentName = (String)extras.get("instrument_name");
		// Starts a service
		startService(new Intent(this, MainService.class));
	}

	/**
	 *	Loads the current delta data from the service and starts its signals
	 */
	void loadData(){
		if(mBoundService != null && mBoundService.getTrader().isOnline()){
			DeltaData delta_data = mBoundService.getTrader().getDeltaData();
			loadRows(delta_data);
		}
	}
	
	/**
	 *	Replaces the drawing list with the given signals and starts each one
	 */
	private void loadRows(DeltaData data) {
		quotesSignal.clear();
		// The list is replaced by the delta's own signal list. Null entries are skipped when
		// starting.
		quotesSignal = data.getSignals();
		for(Signal signal:quotesSignal){
			if(signal != null){
				signal.startSignal(getBaseContext(), signal.getName());
			}
		}
	}

	/**
	 * Establishes a connection with the service.
	 */ 
	private void doBindService() {
		// Establish a connection with the service.  We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		bindService(new Intent(this, MainService.class), mConnection, 0);
		// With flags 0, bindService does not create the service, so this relies on startService in
		// onCreate. mIsBound is set whatever bindService returns.
		mIsBound = true;
	}

	/**
	 * Detaches from a service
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
		// Unbinding does not clear mBoundService, so later resumes can redraw from the previous
		// reference before the new connection arrives.
		doUnbindService();
		super.onPause();			
	}

	@Override
	protected void onResume() {	
		super.onResume();
		doBindService();
		// On the first resume mBoundService is still null, and drawing waits for
		// onServiceConnected.
		if (null != mBoundService){
			// Draw toolbar
			updateToolBar();
			// Update current quote
			updateWindow();
		}				
		// For correct position after onResume and onPause 
		loadData();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
	
	/**
	 * Refreshes the toolbar with the service's data
	 */
	public void updateToolBar()
	{
		ToolBarData toolbar_data = mBoundService .getToolBarData();
		toolBar.setData(toolbar_data);
	}
	
	/**
	 * Update Take Profit window data  
	 */
	public void updateWindow(){
		currentAccount = mBoundService.getTrader().getCurrentAccount();
		positionInstrument = mBoundService.getTrader().getInstruments().find(instrumentName);
		try {
			// If the position lookup throws, the method returns before any view is touched.
			currentPosition = currentAccount.getPositions().find(positionInstrument);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Checks trend
		ImageView trend_img = (ImageView)findViewById(R.id.quote_trend);
		if(trend_img != null){ 
			if(positionInstrument.getTrend() > 0){
				trend_img.setImageResource(R.drawable.arrow_up);
			} 
			else if (positionInstrument.getTrend() < 0){
				trend_img.setImageResource(R.drawable.arrow_down);
			}
			else if (positionInstrument.getTrend() == 0){
				trend_img.setImageBitmap(null);
			}
		}
		// Setting name instrument and price
		TextView name = (TextView)findViewById(R.id.order_instrument_name);					
		name.setText(positionInstrument.displayName());
		
		TextView bid = (TextView)findViewById(R.id.order_price_bid);		
		bid.setText(positionInstrument.formatValue(positionInstrument.getBid()));
		
		TextView ask = (TextView)findViewById(R.id.order_price_ask);					
		ask.setText(positionInstrument.formatValue(positionInstrument.getAsk()));
		
		TextView volume = (TextView)findViewById(R.id.position_volume);
		if(currentPosition != null && currentPosition.getVolume() != 0){
			volume.setText(currentPosition.formatSignedValue(currentPosition.getVolume()));
		}
		else{
			volume.setText("--");
		}
		
		TextView price_text = (TextView)findViewById(R.id.position_price);		
		StringBuilder sbPrice = new StringBuilder(getResources().getString(R.string.price));
		sbPrice.append(": ");
		if(currentPosition != null){			
			sbPrice.append((positionInstrument.formatValue(currentPosition.getPrice())));
		}
		else{
			sbPrice.append("--");
		}
		price_text.setText(sbPrice.toString());
		
		TextView profit_text = (TextView)findViewById(R.id.position_profit);
		StringBuilder sbProfit = new StringBuilder(getResources().getString(R.string.profit));
		sbProfit.append(": ");
		if(currentPosition != null){			
			sbProfit.append(positionInstrument.formatSignedPrecision(currentPosition.getBalanceFPL(),2));
		}
		else{
			sbProfit.append("--");
		}
		profit_text.setText(sbProfit.toString());
		
		// The two radio buttons are kept mutually exclusive by the listeners below. Each call to
		// updateWindow replaces the previous listeners.
		rb_tp = (RadioButton) findViewById(R.id.rb_tp);
		rb_none = (RadioButton) findViewById(R.id.rb_none);
		tpBox = (EditText) findViewById(R.id.input_tp);
		
		// The TP box is editable only while the TP option is checked.
		if(rb_tp.isChecked() == false)
		{
			tpBox.setEnabled(false);
		}
		rb_tp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rb_none.setChecked(false);
					tpBox.setEnabled(true);
				}
				else
					tpBox.setEnabled(false);
			}
		});
		rb_none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					rb_tp.setChecked(false);
			}
		});
		// Add listener to button Save
        Button createButton = (Button) findViewById(R.id.button_save_tp);
        createButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		saveTP();
        	}
        });
	}
	
	/**
	 * Send request adding Take Profit
	 */
	public void saveTP(){
		if(!mBoundService.getTrader().isOnline()) {
			Toast.makeText(this, getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
		}
		else {
			// Accepts a comma as the decimal separator.
			String price_str = tpBox.getText().toString().replace(",", ".");
			// Send request to the server
			TpOrderRequest request = new TpOrderRequest();
			try {
				request.setAccount(currentAccount);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			Integer tp_price = null;
			try {
				request.setTPPrice(tp_price);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
						
			try {
				
				if(rb_tp.isChecked()){					
					// The price is converted to whole points, rounding up. For example, 1.5 with a
					// point weight of 0.25 gives 6.
					BigDecimal value = new BigDecimal(price_str);
					value = value.divide(BigDecimal.valueOf(positionInstrument.getPointWeight()), 0, RoundingMode.UP);
					// Checking protective orders spread
					int bidSltp = positionInstrument.getBid() - positionInstrument.getDeltaBidSLTP();
					int askSltp = positionInstrument.getAsk() + positionInstrument.getDeltaAskSLTP();
					// Checking at limits spread
					int minPrice = positionInstrument.getBid() - positionInstrument.getDeltaBidMax();
					int maxPrice = positionInstrument.getAsk() + positionInstrument.getDeltaAskMax();
		
					if (currentPosition != null && currentPosition.getVolume() > 0){
						if (value.doubleValue() >= maxPrice || value.doubleValue() < askSltp){
							// Show value limits and exit from the method if value is not correct
							createDialog(Html.fromHtml(getTPLimitsString()), null).show();
							return;
						}
					}
					else{
						if (value.doubleValue() <= minPrice || value.doubleValue() > bidSltp){
							// Show value limits and exit from the method if value is not correct
							createDialog(Html.fromHtml(getTPLimitsString()), null).show();
							return;
						}
					}
					tp_price = value.intValue();
					request.setTPPrice(tp_price);
				}
				else
					request.setTPPrice(0);
			} catch (Exception e) {
				e.printStackTrace();
				// Show value limits
				createDialog(Html.fromHtml(getTPLimitsString()), null).show();
				return;
			}
			
			try {
				request.setInstrument(positionInstrument);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				lastError = null;
				request.post(this, mBoundService.getTrader());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The dialog stays up until onComplete dismisses it. Dismissing it then shows
			// lastError.
			progressAlert();
		}
	}
	
	/**
	 * Builds the allowed TP range as HTML text, for example "max > TP ≥ min". It must use the same
	 * bounds and comparisons as saveTP.
	 */
	public String getTPLimitsString() {
		StringBuffer sb = new StringBuffer();
		// Checking protective orders spread
		int bidSltp = positionInstrument.getBid() - positionInstrument.getDeltaBidSLTP();
		int askSltp = positionInstrument.getAsk() + positionInstrument.getDeltaAskSLTP();
		// Checking at limits spread
		int minPrice = positionInstrument.getBid() - positionInstrument.getDeltaBidMax();
		int maxPrice = positionInstrument.getAsk() + positionInstrument.getDeltaAskMax();

		// Check if TP correctly
		if (currentPosition != null && currentPosition.getVolume() > 0){
			sb.append(getResources().getString(R.string.allowable_value) + " TP " + ":<br>"+ positionInstrument.formatValue(maxPrice) + " &#62 TP &#8805 " + positionInstrument.formatValue(askSltp));
		}
		else{
			sb.append(getResources().getString(R.string.allowable_value) + " TP " + ":<br>"+ positionInstrument.formatValue(minPrice) + " &#60 TP &#8804 " + positionInstrument.formatValue(bidSltp));
		}
		return sb.toString();
	}

	/**
	 * Response handler for sent request
	 * @param tpRequest
	 */
	public void onComplete(TpOrderRequest tpRequest) {
		// Build the result message shown after the progress dialog closes
		if(tpRequest.getError() == 0){
			StringBuffer sb = new StringBuffer("Take Profit ");
			sb.append(getResources().getString(R.string.on));
			sb.append(" ");
			sb.append(tpRequest.getInstrument().displayName());
			sb.append(" ");
			sb.append(getResources().getString(R.string.was_set));
			sb.append(" ");
			sb.append(tpRequest.getInstrument().formatValue(tpRequest.getTPPrice().intValue()));
			lastError = sb.toString();			
		}
		else
			lastError = ErrorRequest.errorString(this, tpRequest);
		// The dialog is dismissed on the UI thread, since this callback may arrive on another
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if(progressDialog != null) progressDialog.dismiss();
			}
		});
	}

	public void progressAlert() {
		
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.server_interact), true);

		// Any dismissal shows the current lastError, including the ones from handler messages 4
		// and 9.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				createDialog(lastError != null ? lastError
						: getResources().getString(R.string.no_connection)).show();
			}
		});			
	}
	
	/**
	 * Close connection to server
	 */
	public void closeConnection()
	{
		mBoundService.closeConnection();
	}
}
