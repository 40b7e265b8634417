/*
 * Shows a screen for placing, changing or cancelling a pending order on the one instrument named
 * in the launching intent, using the bound MainService and its trader. onResume binds the service.
 * onServiceConnected registers mHandler, fills the toolbar, finds the account, instrument,
 * position and order, then calls updateWindow and, in edit mode, toEditMode. updateWindow looks up
 * the widgets and assigns the fields that toEditMode and the create, modify and close actions
 * read, so it must run before them. Each action posts a request and opens a progress dialog. The
 * onComplete overloads set lastError and dismiss that dialog, and its dismiss listener shows
 * lastError.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Order;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.requests.CancelOrderRequest;
import com.cybero.trader.requests.LimitOrderRequest;
import com.cybero.trader.requests.ModifyOrderRequest;
import com.cybero.trader.ui.types.DeltaData;
import com.cybero.trader.wheel.NumberScroll;

import java.util.ArrayList;
import java.util.List;

public class LimitOrder extends ActivityEx {

	AlertDialog.Builder builder;
	private ToolbarPosition toolBar;

	/**
	 * Set in onServiceConnected and cleared only in onServiceDisconnected. Methods that
	 * dereference it without a check expect to run after the first connection.
	 */
	private MainService mBoundService;
	/**
	 * Set as soon as bindService is called, not when the connection arrives. This lets
	 * doUnbindService run once, so whichever of onPause and onDestroy comes second does nothing.
	 */
	boolean mIsBound = false;

	private RadioButton rb_buy;
	private RadioButton rb_sell;
	private RadioButton rb_limit;
	private RadioButton rb_stop;
	private RadioButton rb_gtc;
	private RadioButton rb_daily;
	/**
	 * These widget fields stay null until updateWindow assigns them.
	 */
	private EditText priceBox; 
	private EditText inputSL;
	private EditText inputTP;
	private EditText volumeBox;

	private String instrumentName;
	private Account currentAccount;
	private Instrument positionInstrument;
	private com.cybero.trader.model.Position currentPosition;
	private Order currentOrder;
	/**
	 * True when launched with edit_mode, or after a create succeeds. It makes the shared button
	 * modify rather than create, and it locks most fields.
	 */
	private boolean editMode = false;

	/**
	 * Volume text shown outside edit mode. It is kept across instance state and reloaded from
	 * preferences in onRestart.
	 */
	private String restext = null;

	private List<Signal> quotesSignal = new ArrayList<Signal>();
	private String textrow;

	/**
	 * Read from the extras in edit mode, or taken from a successful LimitOrderRequest. Otherwise
	 * it keeps the int default 0.
	 */
	private int currentOrderId;
	/**
	 * Text shown when the progress dialog is dismissed; it holds success messages as well as
	 * errors.
	 */
	private String lastError;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limit_order);

		this.customizeActionBar();
		toolBar = (ToolbarPosition) findViewById(R.id.tool_bar);

		Bundle extras = getIntent().getExtras();
		this.instrumentName = (String) extras.get("instrument_name");
		this.editMode = extras.getBoolean("edit_mode");
		if (editMode) {
			this.currentOrderId = extras.getInt("order_id");
		}

		// Starts the service
		this.startService(new Intent(this, MainService.class));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("restext", this.restext);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.restext = savedInstanceState.getString("restext");
	}	

	void loadData() {
		if(mBoundService != null && mBoundService.getTrader().isOnline()){
			DeltaData delta_data = mBoundService.getTrader().getDeltaData();
			this.loadRows(delta_data);
		}
	}

	/**
	 * The old list is cleared before its reference is replaced by the delta's list. Each non-null
	 * signal is then started with the base context and its own name.
	 */
	private void loadRows(DeltaData data) {
		this.quotesSignal.clear();
		this.quotesSignal = data.getSignals();

		for(Signal signal : quotesSignal) {
			if(signal != null) {
				signal.startSignal(getBaseContext(), signal.getName());
			}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service runs in our own process, so its binder can be
			// cast to the local binder to get the service object.
			mBoundService = ((MainService.LocalBinder)service).getService();

			if(mBoundService != null) {
				// Routes the service's messages to mHandler until doUnbindService removes it.
				mBoundService.notifyHandler = mHandler;
			}			

			toolBar.setStatus(mBoundService.getTrader().isOnline());

			// Keys carry the trader address as a suffix, so each server keeps its own toolbar
			// flags; any missing flag defaults to true.
			SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
			toolBar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
			toolBar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
			toolBar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
			toolBar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));

			updateToolBar();

			if(mBoundService != null) {
				loadData();
			}

			currentAccount = mBoundService.getTrader().getCurrentAccount();
			positionInstrument = mBoundService.getTrader().getInstruments().find(instrumentName);
			// If the position lookup throws, the method returns before updateWindow, so the widget
			// fields stay unassigned.
			try {
				currentPosition = currentAccount.getPositions().find(positionInstrument);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			currentOrder = currentAccount.getOrders().getOrderById(currentOrderId);

			// updateWindow must come before toEditMode, because it assigns the widget fields that
			// toEditMode writes into.
			updateWindow();

			if (editMode) {
				toEditMode();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service has been
			// unexpectedly lost.
			mBoundService = null;
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences prefs = getSharedPreferences("CybeRoPrefs", 0);
		this.restext = prefs.getString("resulttext", "1");
	}

	private void doBindService() {
		// Establish a connection with the service using an explicit
		// class name.
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
	}

	/**
	 * notifyHandler is cleared only while it is still mHandler, so a handler registered by another
	 * screen in the meantime is kept.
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

		if(mBoundService != null) {
			this.updateToolBar();
			this.updateWindow();
		}

		this.loadData();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	/**
	 * Needs a bound service, because mBoundService is dereferenced without a check.
	 */
	public void updateToolBar() {
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		toolBar.setData(toolbar_data);
	}

	/**
	 * Copies the order into the widgets and disables them all except SL and TP, which are the only
	 * values modifyOrder sends.
	 */
	private void toEditMode(){    		
		currentOrder = currentAccount.getOrders().getOrderById(currentOrderId);
		//Show volume
		if (currentOrder.getVolume() != 0) volumeBox.setText(Integer.toString(currentOrder.getVolume() / positionInstrument.getLotSize()));
		volumeBox.setEnabled(false);

		//Show action
		if (currentOrder.getAction() == 1) rb_buy.setChecked(true);
		else rb_sell.setChecked(true);
		rb_buy.setEnabled(false);
		rb_sell.setEnabled(false);

		//Show order kind
		if (currentOrder.getKind() == 4) rb_limit.setChecked(true);
		else rb_stop.setChecked(true);
		rb_limit.setEnabled(false);
		rb_stop.setEnabled(false);

		//Show duration
		if (currentOrder.getDuration() == 1) rb_daily.setChecked(true);
		else rb_gtc.setChecked(true);
		rb_daily.setEnabled(false);
		rb_gtc.setEnabled(false);

		//Show price
		priceBox.setText(positionInstrument.formatValue(currentOrder.getPrice()));
		priceBox.setEnabled(false);

		//SL/TP
		this.inputSL.setText(currentOrder.getInstrument().formatValue(currentOrder.getSLPrice()));
		this.inputTP.setText(currentOrder.getInstrument().formatValue(currentOrder.getTPPrice()));

		// The close button is enabled and wired only here, so cancelling is offered only in edit
		// mode.
		Button closeOrder = (Button) findViewById(R.id.button_close_order);	
		closeOrder.setEnabled(true);
		closeOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOrder();
			}
		});     
	}

	/**
	 * Refreshes the quote and position text, then looks up every widget field again and reattaches
	 * their listeners. It runs on connect, on resume, after each completed request and on every
	 * sixth delta message.
	 */
	public void updateWindow() {    	
		//Set trend image
		ImageView trend_img = (ImageView) findViewById(R.id.quote_trend);
		if(trend_img != null) {
			// A positive trend shows the up arrow, a negative one the down arrow, and zero clears
			// the image.
			if (positionInstrument.getTrend() > 0) {
				trend_img.setImageResource(R.drawable.arrow_up);
			} else if (positionInstrument.getTrend() < 0) {
				trend_img.setImageResource(R.drawable.arrow_down);
			} else if (positionInstrument.getTrend() == 0) {
				trend_img.setImageBitmap(null);
			}
		}

		TextView name =(TextView) findViewById(R.id.order_instrument_name);
		name.setText(positionInstrument.displayName());

		TextView bid =(TextView) findViewById(R.id.order_price_bid);
		bid.setText(positionInstrument.formatValue(positionInstrument.getBid()));

		TextView ask =(TextView) findViewById(R.id.order_price_ask);
		ask.setText(positionInstrument.formatValue(positionInstrument.getAsk()));

		TextView volume =(TextView) findViewById(R.id.position_volume);
		// With no position, or a position of zero volume, the volume shows --.
		if(currentPosition == null || currentPosition.getVolume() == 0) {
			volume.setText("--");
		} else {
			volume.setText(currentPosition.formatSignedValue(currentPosition.getVolume()));
		}  

		TextView price_text =(TextView) findViewById(R.id.position_price);
		StringBuilder sbPrice = new StringBuilder(this.getResources().getString(R.string.price));
		sbPrice.append(": ");
		if(currentPosition != null) {
			sbPrice.append(positionInstrument.formatValue(currentPosition.getPrice()));
		} else {
			sbPrice.append("--");
		}
		price_text.setText(sbPrice.toString());

		TextView profit_text = (TextView) findViewById(R.id.position_profit);
		StringBuilder sbProfit = new StringBuilder(this.getResources().getString(R.string.profit));
		sbProfit.append(": ");
		if(currentPosition != null) {
			sbProfit.append(positionInstrument.formatSignedPrecision(currentPosition.getBalanceFPL(), 2));
		} else {
			sbProfit.append("--");
		}		
		profit_text.setText(sbProfit.toString());

		// Outside edit mode each call resets the volume text from restext, or to "1". In edit mode
		// the volume text is left as toEditMode set it.
		volumeBox = (EditText) findViewById(R.id.input_volume);   	

		// The box cannot take focus, so the keyboard never opens. Touching it opens the
		// NumberScroll screen with the current text.
		volumeBox.setFocusable(false);
		if (restext!=null) {
			textrow = restext;
		} else {
			textrow = "1";
		}
		// In edit mode the volume set by toEditMode is not overwritten on refresh.
		if (!editMode) {
			volumeBox.setText(textrow);
		}
		
		volumeBox.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int action = arg1.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					String text = volumeBox.getText().toString();
					Intent i = new Intent(LimitOrder.this, NumberScroll.class);
					i.putExtra("textnumber", text);
					startActivity(i);
				}
				// Returning true consumes every touch event, including the ones that do not start
				// the picker.
				return true;
			}
		});
		

		TextView lotSize =(TextView) findViewById(R.id.order_lot_size);
		lotSize.setText("x" + Integer.toString(positionInstrument.getLotSize()));

		rb_buy = (RadioButton) findViewById(R.id.rb_buy);      	
		rb_sell = (RadioButton) findViewById(R.id.rb_sell);
		rb_limit = (RadioButton) findViewById(R.id.rb_limit);      	
		rb_stop = (RadioButton) findViewById(R.id.rb_stop);

		rb_gtc = (RadioButton) findViewById(R.id.rb_gtc);      	
		rb_daily = (RadioButton) findViewById(R.id.rb_daily);      	

		priceBox = (EditText) findViewById(R.id.input_price);   	
		// createOrder parses a price only while this box is enabled.
		priceBox.setEnabled(!editMode);

		this.inputSL = (EditText)findViewById(R.id.input_sl);
		this.inputTP = (EditText)findViewById(R.id.input_tp);

		Button createButton = (Button) findViewById(R.id.button_new_order);      	

		// editMode is read at click time, so the same button switches from create to modify once
		// an order is placed.
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!editMode) {
					createOrder();
				} else {
					modifyOrder();
				}
			}
		});     	
	}

	/**
	 * When offline it shows a connection error and posts nothing. The progress dialog opens only
	 * if post returns without throwing.
	 */
	public void closeOrder() {
		if (!mBoundService.getTrader().isOnline()) {
			AlertDialog a = this.createDialog(getString(R.string.error_connection), null);
			a.show();
		} else {
			CancelOrderRequest request = new CancelOrderRequest();
			request.setOrder(currentOrder);
			try {
				if (mBoundService.getTrader() != null) {
					request.post(this, mBoundService.getTrader());
				}                  
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog a = this.createDialog(getString(R.string.error_connection), null);
				a.show();
				return;
			}
			this.progressAlert();
		}
	}

	/**
	 * Checks volume, price, SL and TP in that order. The first failure shows a dialog tied to that
	 * field and returns without posting.
	 */
	public void createOrder() {

		if (!mBoundService.getTrader().isOnline()) {
			AlertDialog a = this.createDialog(getString(R.string.error_connection), null);
			a.show();                     
		} else {

			LimitOrderRequest request = new LimitOrderRequest();

			int price = 0;
			int volume = 0;

			try {
				// Lots are multiplied by the lot size: 3 with lot size 1000 sends 3000. Text that
				// is not an integer, such as 1.5, shows error_volume.
				volume = Integer.valueOf(volumeBox.getText().toString());
				request.setVolume(volume * positionInstrument.getLotSize());
			} catch (Exception e) {
				AlertDialog a = this.createDialog(getString(R.string.error_volume), volumeBox);
				a.show();
				return;
			}

			try{
				// A comma becomes a dot, the value is divided by the point weight and rounded to
				// whole points: 1,2345 with point weight 0.0001 gives 12345. While the box is
				// disabled the price stays 0.
				if (priceBox.isEnabled()) {
					String price_str = priceBox.getText().toString();
					price_str = price_str.replace(",", ".");
					Double value = (Double.parseDouble(price_str) * 1.0d / positionInstrument.getPointWeight()); 
					price = (int) Math.round(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog a = this.createDialog(getString(R.string.error_price), priceBox);
				a.show();
				return;
			}

			try {
				request.setAccount(currentAccount);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				request.setInstrument(positionInstrument);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try { 
				request.setAccount(currentAccount); 
			} catch (Exception e) {
				return;
			}

			try {				
				// Unlike the price, the SL and TP text is parsed here without turning commas into
				// dots, so a comma fails and shows the field's error. Empty text sends 0.0.
				String slStr = inputSL.getText().toString();
				if (slStr!= null && slStr.length()!=0) {
					double SL = Double.valueOf(slStr);
					request.setSLPrice(SL);
				} else {
					request.setSLPrice(0.0);
				}
			} catch (Exception e) {
				AlertDialog a = this.createDialog(getString(R.string.error_sl), inputSL);
				a.show();
				return;
			}

			try {
				String tpStr = inputTP.getText().toString();
				if (tpStr!= null && tpStr.length()!=0) {
					double TP = Double.valueOf(tpStr);
					request.setTPPrice(TP);
				} else {
					request.setTPPrice(0.0);
				}

			} catch (Exception e) {
				AlertDialog a = this.createDialog(getString(R.string.error_tp), inputTP);
				a.show();
				return;
			}

			// Sends duration 1 for daily and 0 otherwise.
			if (rb_daily.isChecked()) {
				try {
					request.setDuration(1);
				} catch (Exception e) {
					e.printStackTrace();
				}         		
			} else {
				try {
					request.setDuration(0);
				} catch (Exception e) {
					e.printStackTrace();
				}         		
			}     		

			// Sends action -1 for sell and 1 for buy, or 0 when neither button is checked.
			if (rb_sell.isChecked()) {
				try {
					request.setAction(-1);
				} catch (Exception e) {
					e.printStackTrace();
				}         		
			} else if (rb_buy.isChecked()){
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

			try {
				request.setPrice(price);
			} catch (Exception e) {
				AlertDialog a = this.createDialog(getString(R.string.error_price), priceBox);
				a.show();
				return;
			}

			try {
				request.post(this, mBoundService.getTrader());
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog a = this.createDialog(getString(R.string.error_connection), null);
				a.show();
				return;
			}

			this.progressAlert();
		}
	}

	/**
	 * Sends only the current order, the account and the SL and TP, with commas turned into dots. A
	 * failure while setting values returns without a dialog or a post.
	 */
	public void modifyOrder() {

		if (!mBoundService.getTrader().isOnline()) {
			AlertDialog a = this.createDialog(getString(R.string.error_connection), null);
			a.show();                     
		} else {

			ModifyOrderRequest request = new ModifyOrderRequest();            

			try {
				request.setOrder(currentOrder);
				request.setAccount(currentAccount);
			} catch (Exception e) {
				return;
			}

			String slStr = inputSL.getText().toString();
			try {
		    	if (slStr!= null && slStr.length()!=0) {
		    		String slStrConvert = slStr.replace(",", ".");
		    		Double SL = Double.parseDouble(slStrConvert);
		    		request.setSLPrice(SL);
		    	} else {
		    		request.setSLPrice(0.0);
		    	}
			} catch (Exception e) {
				return;
			}

			String tpStr = inputTP.getText().toString();
			try {
		    	if (tpStr!= null && tpStr.length()!=0) {
		    		String tpStrConvert = tpStr.replace(",", ".");
		    		Double TP = Double.valueOf(tpStrConvert);
		    		request.setTPPrice(TP);
		    	} else {
		    		request.setTPPrice(0.0);
		    	}
			} catch (Exception e) {
				return;
			}

			try {
				request.post(this, this.mBoundService.getTrader());
			} catch (Exception e) {
				e.printStackTrace();
				AlertDialog a = this.createDialog(getString(R.string.error_connection), null);
				a.show();
				return;
			}
			
			this.progressAlert();    	
		}
	}

	/**
	 * On success it builds the message from the request's volume in units, the instrument name and
	 * the formatted price. Actions other than 1 and -1 leave lastError unchanged. Dismissal always
	 * runs on the UI thread, so the dismiss listener then shows lastError.
	 */
	public void onComplete(LimitOrderRequest orderRequest) {
		String format = null;    	
		if (orderRequest.getError() == 0) {
			int action = orderRequest.getAction();
			if (action == 1) { 
				format = this.getResources().getString(R.string.buy_order_placed);
			} else if (action == -1) {
				format = this.getResources().getString(R.string.sell_order_placed);
			} 
			if(format != null) {
				Instrument instr = orderRequest.getInstrument();
				lastError = String.format(format, orderRequest.getVolume(), instr.displayName(), instr.formatValue(orderRequest.getPrice()));		
			}
			
			this.currentOrderId = orderRequest.getOrderID();

			this.runOnUiThread(new Runnable() {
				public void run() {
					// Order matters here. editMode is set first so that updateWindow keeps the
					// volume text and disables the price. updateWindow then assigns the widgets,
					// and toEditMode fills them from the new order id.
					editMode = true;
					updateWindow();
					toEditMode();
				}
			});
		} else {
			lastError = ErrorRequest.errorString(this, orderRequest);
		}  

		this.runOnUiThread(new Runnable() {

			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});   	
	}

	/**
	 * Same flow as creating, but success only refreshes the window and does not change the mode.
	 */
	public void onComplete(ModifyOrderRequest orderRequest) {

		String format = null;    	
		if (orderRequest.getError() == 0) {
			int action = orderRequest.getOrder().getAction();
			if (action == 1) { 
				format = this.getResources().getString(R.string.buy_order_placed);
			} else if (action == -1) {
				format = this.getResources().getString(R.string.sell_order_placed);
			}

			if (format != null) {
				Order order = orderRequest.getOrder();
				Instrument instrument = order.getInstrument();
				lastError = String.format(format, order.getVolume(), instrument.displayName(), instrument.formatValue(order.getPrice()));
			}     	 

			this.runOnUiThread(new Runnable() {

				public void run() {
					updateWindow();
				}
			});
		} else {
			lastError = ErrorRequest.errorString(this, orderRequest);
		}

		this.runOnUiThread(new Runnable() {

			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void onComplete(CancelOrderRequest request) {
		if (request.getError() == 0) {
			// The message is formatted with the cancelled order's id.
			lastError = String.format(this.getResources().getString(R.string.order_cancel), request.getOrder().getOrderID());

			this.runOnUiThread(new Runnable() {
				public void run() {
					updateWindow();
				}
			});     	          
		} else {
			lastError = ErrorRequest.errorString(this, request);
		}

		// On success lastError is never null because String.format returns a string, so dismissal
		// is always posted. On error it depends on what ErrorRequest.errorString returns.
		if (lastError != null ) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (progressDialog!=null) {
						progressDialog.dismiss();
					}
				}
			});         
		}
	}
	
	/**
	 * Each request opens a new indeterminate dialog. Any dismissal, including one from the
	 * handler, shows whatever lastError holds at that moment, which may be text from an earlier
	 * request.
	 */
	public void progressAlert() {
		progressDialog = ProgressDialog.show(this, 
				"", 
				this.getResources().getString(R.string.server_interact), 
				true);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AlertDialog a = createDialog(lastError);
				a.show();
			}
		});    	
	}

	/**
	 * Handles messages from the service by their what value. 3 and 4 set the toolbar status online
	 * or offline, and 4 and 9 also dismiss the progress dialog. 5 reloads the account and the
	 * toolbar. 10 passes the String in obj to onNewVersionAvailable.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){ 
			case 3:
				toolBar.setStatus(true);
				break;

			case 4:
				toolBar.setStatus(false);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;      

			case 5:
				currentAccount = mBoundService.getTrader().getCurrentAccount();
				updateToolBar();
				break;

			case 6:	               
				// Refresh only on every sixth delta
				if (m_CounterDelta == 5) {
					updateWindow();
					DeltaData delta_data = (DeltaData)msg.obj;
					if(delta_data != null) {
						loadRows(delta_data);
						m_CounterDelta = 0;
					}
				} else {
					m_CounterDelta++;
				}
				break;

			case 9:
				toolBar.setStatus(false);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			case 10:
				String new_version = (String)msg.obj;
				onNewVersionAvailable(new_version);
				break;
			}
		}
	};

	/**
	 * Counts delta messages since the last refresh; only mHandler reads and writes it.
	 */
	private int m_CounterDelta = 0;
	
	/**
	 * Delegates to the bound service, so a connection must already exist.
	 */
	public void closeConnection() {
		this.mBoundService.closeConnection();
	}

}
