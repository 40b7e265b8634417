/*
 * Shows one instrument's quotes and the user's position in it, and lets the user place a market
 * order (direction, volume in lots, optional fixed price, stop-loss and take-profit distances) or
 * change the stops of an existing order through a bound MainService. onCreate reads the intent
 * extras and starts the service, and onResume binds to it. onServiceConnected then installs
 * mHandler as the service's notifyHandler, resolves the account and instrument, builds the stop
 * spinners, fills the window and, in edit mode, locks every field except the stops. Service
 * messages arriving on mHandler refresh the toolbar, the window and the signals. Each request's
 * onComplete overload sets lastError and dismisses the progress dialog, whose dismiss listener
 * then shows that text. updateWindow must run before toEditMode, createOrder or modifyOrder,
 * because it assigns the views and currentOrder they read.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import com.cybero.trader.requests.MarketOrderRequest;
import com.cybero.trader.requests.ModifyOrderRequest;
import com.cybero.trader.ui.types.DeltaData;
import com.cybero.trader.wheel.NumberScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MarketOrder extends ActivityEx{

	/**
	 * Set only in edit mode from the "order_id" extra; updateWindow uses it to look up
	 * currentOrder in the account's orders.
	 */
	private int currentOrderId;
	private ToolbarPosition toolBar;
	private String textrow; 
	private MainService mBoundService;
	private Account currentAccount;
	private Order currentOrder;
	private com.cybero.trader.model.Position currentPosition;
	private Spinner inputSL;
    private Spinner inputTP;
    private CheckBox cb_price;
    private RadioButton rb_buy;
	private RadioButton rb_sell;
	private TextView priceView;
	private EditText volumeBox;
    private ProgressDialog progressDialog;
	
	private Instrument positionInstrument;
	AlertDialog.Builder builder;
	boolean mIsBound = false;

	private String lastError;

	/**
	 * Taken from the "instrument_name" extra and resolved to positionInstrument once the service
	 * connects.
	 */
	private String instrumentName;
	private boolean editMode = false;
	
	/**
	 * Maps a spinner row position to its indent in points. Both spinners share this map: getIndent
	 * is run for each with the same instrument, so both fill the same keys with the same values.
	 */
	private Map<Integer, Integer> m_Indent = new HashMap<Integer, Integer>();
	
	/**
	 * Last volume text, restored from saved state or from the "resulttext" preference, and copied
	 * into the volume box while not editing.
	 */
	private String restext = null;
	
	/**
	 * Restored spinner positions; they are applied in onServiceConnected after the adapters exist,
	 * because setting them earlier would have no items to select.
	 */
	private int selection_tp = 0;
    private int selection_sl = 0;
	
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	
	/**
	 * Counts delta messages (code 6) so that only every sixth one rebuilds the window: it climbs
	 * from 0 to 5 over five messages, and the sixth refreshes and resets it to 0.
	 */
	private int m_CounterDelta=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.market_order);
	    customizeActionBar();
	    
	    toolBar = (ToolbarPosition) findViewById(R.id.tool_bar);
        inputSL = (Spinner) findViewById(R.id.sl_spinner);
        inputTP = (Spinner) findViewById(R.id.tp_spinner);
        
        // The launching intent must carry extras with "instrument_name", or getExtras returns null
        // here and onCreate fails.
        Bundle extras = getIntent().getExtras();
        instrumentName = (String) extras.get("instrument_name");
        editMode = extras.getBoolean("edit_mode");
        if (editMode)
        	currentOrderId = extras.getInt("order_id");
        
	    // Started rather than only bound: doBindService binds with flags 0, which does not create
	    // the service, so it has to be running already.
	    startService(new Intent(this, MainService.class));
	}
	
	 /**
	  * Keeps the spinner positions and the volume text across recreation; the spinners are rebuilt
	  * on reconnect, so their positions must be saved as plain ints.
	  */
	 public void onSaveInstanceState(Bundle savedInstanceState) {
	        savedInstanceState.putInt("select_sl", inputSL.getSelectedItemPosition());
	        savedInstanceState.putInt("select_tp", inputTP.getSelectedItemPosition());
	 
	        savedInstanceState.putString("restext", restext);
	        super.onSaveInstanceState(savedInstanceState);
	    }
	
	   /**
	    * Runs before onResume, so the fields are set before the new binding applies them.
	    */
	   public void onRestoreInstanceState (Bundle savedInstanceState)
	    {
	        super.onRestoreInstanceState(savedInstanceState);
	        selection_sl = savedInstanceState.getInt("select_sl");
	        selection_tp = savedInstanceState.getInt("select_tp");
	        restext = savedInstanceState.getString("restext");
	    }
	    
		/**
		 * Does nothing until the service is bound and its trader is online; otherwise the signals
		 * are loaded later from delta messages.
		 */
		void loadData() {
	        if (mBoundService != null) {
	        	if (mBoundService.getTrader().isOnline())
	            {
	        		DeltaData delta_data = mBoundService.getTrader().getDeltaData();
					loadRows(delta_data);
	            }
	        }
	    }
	    
	    /**
	     * Replaces the signal list with the one in the delta and starts each non-null signal under
	     * its own name.
	     */
	    private void loadRows(DeltaData data)
	    {	    	
	    	quotesSignal.clear();
			quotesSignal = data.getSignals();
			
            for (Signal signal: quotesSignal)
			{
				if (signal!=null){
					signal.startSignal(getBaseContext(), signal.getName());
				}			
			}
	    }
	
	/**
	 * When the activity comes back to the foreground, takes the volume text stored under
	 * "resulttext" in the shared preferences, with "1" as the default.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		 SharedPreferences settings = getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);
		 restext = settings.getString("resulttext", "1");
	}
	
	/**
	 * Created on the UI thread when the activity is built, so handleMessage runs there and may
	 * touch views. Codes 3 and 4 set the online status; 4 and 9 also close a pending progress
	 * dialog; 5 reloads the account; 6 carries a DeltaData; 10 carries a version string.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3:
                toolBar.setStatus(true);
                break;
            case 4:
                toolBar.setStatus(false);
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            case 5:
            	currentAccount = mBoundService.getTrader().getCurrentAccount();
                updateToolBar();
                break;
            case 6:
            	// When the delta object is null the counter stays at 5, so the next message
            	// triggers a refresh again.
            	if(m_CounterDelta==5)
                {
            		updateWindow();
                	DeltaData delta_data = (DeltaData)msg.obj;
    				if(delta_data!=null)
    				{
    					loadRows(delta_data);
    					m_CounterDelta=0;
    				}
                }
                else
                	m_CounterDelta++;
                break;
            case 9:
                toolBar.setStatus(false);
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            case 10:
				String new_version = (String)msg.obj;
				onNewVersionAvailable(new_version);
				break;
            }
        }
    };
	
	    /**
	     * mIsBound is set at once, even though the connection arrives later through mConnection.
	     */
	    private void doBindService() {
	        bindService(new Intent(this, MainService.class), mConnection, 0);
	        mIsBound = true;
	    }
	    /**
	     * Clears notifyHandler only if it is still this activity's handler, so a handler set later
	     * by another screen is left in place.
	     */
	    private void doUnbindService() {
	        if (mIsBound) {
	            if (mBoundService != null && mBoundService.notifyHandler == mHandler)
	                mBoundService.notifyHandler = null;
	            unbindService(mConnection);
	            mIsBound = false;
	        }
	    }
	 
	 /**
	  * Unbinding on pause stops the service from posting messages to this activity while it is
	  * hidden.
	  */
	 @Override
	    protected void onPause() {
	        doUnbindService();
	 
	        super.onPause();
	    }
	 
	    @Override
	    protected void onResume() {
	        super.onResume();
	 
	        doBindService();
	 
	        // On the first resume the binding is still pending and mBoundService is null.
	        // Unbinding does not clear the field, so on later resumes the earlier reference
	        // refreshes the screen at once.
	        if (mBoundService!=null) {
	        	updateToolBar();
	        	updateWindow();
	        }
            loadData();
	    }
	 
	    @Override
	    protected void onDestroy() {
	        doUnbindService();
	 
	        super.onDestroy();
	    }
	 
	    public void updateToolBar() {
	    	ToolBarData toolbar_data = mBoundService.getToolBarData();
	    	toolBar.setData(toolbar_data);
	    }
	
	/**
	 * Runs on the UI thread once the bind succeeds; the order of steps below matters because each
	 * uses state set by the one before.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService =  ((MainService.LocalBinder)service).getService();

            if (mBoundService != null) {
            	mBoundService.notifyHandler = mHandler;
            	
            	toolBar.setStatus(mBoundService.getTrader().isOnline());
            	
            	SharedPreferences settings;
    	        settings = MarketOrder.this.getSharedPreferences("CybeRoPrefs", Context.MODE_PRIVATE);

                // Toolbar section visibility is stored per server address, e.g. key "checkBalance"
                // plus getAddr(), and defaults to shown.
                toolBar.setBillState(settings.getBoolean("checkAccount" + mBoundService.getTrader().getAddr(), true));
                toolBar.setBalanceState(settings.getBoolean("checkBalance" + mBoundService.getTrader().getAddr(), true));
                toolBar.setFundsState(settings.getBoolean("checkFunds" + mBoundService.getTrader().getAddr(), true));
                toolBar.setProfitState(settings.getBoolean("checkProfit" + mBoundService.getTrader().getAddr(), true));
            	
            	currentAccount = mBoundService.getTrader().getCurrentAccount();
            	positionInstrument = mBoundService.getTrader().getInstruments().find(instrumentName);
    	        
            	// Spinner adapters are built first so the restored selections below have rows to
            	// point at.
            	getIndent(inputSL);
      		   	getIndent(inputTP);
      		   	
     		   	inputSL.setSelection(selection_sl);
     		   	inputTP.setSelection(selection_tp);
     		   	
            	updateToolBar();
            	updateWindow();
            	loadData();
            	
            	// Edit mode is applied after updateWindow, which has just looked up currentOrder
            	// and assigned the views toEditMode changes.
            	if (editMode)
            		toEditMode();
            }            
        }

        // Called only when the service is lost unexpectedly, not on unbindService.
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };
    
    /**
     * Shows the order's volume in lots and locks everything but the stop spinners. For example,
     * volume 3000 with lot size 1000 shows "3"; a zero volume leaves the box text as it was.
     */
    private void toEditMode() {
    	if (currentOrder.getVolume() != 0)
    		volumeBox.setText(Integer.toString(currentOrder.getVolume() / positionInstrument.getLotSize()));
    	volumeBox.setEnabled(false);
    	
    	// 1 = buy
    	if (currentOrder.getAction() == 1)
    		rb_buy.setChecked(true);
    	else
    		rb_sell.setChecked(true);
    	rb_buy.setEnabled(false);
    	rb_sell.setEnabled(false);
    	
    	priceView.setText(positionInstrument.formatValue(currentOrder.getPrice()));
    	cb_price.setChecked(true);
    	cb_price.setEnabled(false);
    	priceView.setEnabled(false);
    }
    
    /**
     * Rebuilds the whole screen from the current account and instrument; it is called on connect,
     * on resume and on every sixth delta message. If the position lookup throws, no view is
     * updated.
     */
    public void updateWindow() {
    	try {
    		currentPosition = currentAccount.getPositions().find(positionInstrument);
    	} catch (Exception e1) {
    		e1.printStackTrace();
    		return;
    	}
    	// Outside edit mode currentOrderId keeps its default 0.
    	currentOrder = currentAccount.getOrders().getOrderById(currentOrderId);
    	ImageView trend_img = (ImageView)findViewById(R.id.quote_trend);
		if (trend_img != null){
			if (positionInstrument.getTrend() > 0) 
				trend_img.setImageResource(R.drawable.arrow_up);
			else if (positionInstrument.getTrend() < 0) 
				trend_img.setImageResource(R.drawable.arrow_down);
			else if (positionInstrument.getTrend() == 0) 				
				  trend_img.setImageBitmap(null);
			
		}

		
    	TextView name = (TextView)findViewById(R.id.order_instrument_name);
		name.setText(positionInstrument.displayName());
		
		TextView bid = (TextView)findViewById(R.id.order_price_bid);
		bid.setText(positionInstrument.formatValue(positionInstrument.getBid()));
		
		TextView ask = (TextView)findViewById(R.id.order_price_ask);
		ask.setText(positionInstrument.formatValue(positionInstrument.getAsk()));
		
		TextView volume = (TextView)findViewById(R.id.position_volume);
		// Volume and profit appear only for a positive volume, while the entry price appears for
		// any non-zero volume.
		if (currentPosition.getVolume() > 0)
			volume.setText(currentPosition.formatSignedValue(currentPosition.getVolume()));
		else
			volume.setText("--");
		
        TextView price_text = (TextView)findViewById(R.id.position_price);
        StringBuilder sbPrice = new StringBuilder(getResources().getString(R.string.price));
        sbPrice.append(": ");
        if (currentPosition.getVolume() != 0) {
        	sbPrice.append(positionInstrument.formatValue(currentPosition.getPrice()));
        } else {
        	sbPrice.append("--");
        }
        price_text.setText(sbPrice.toString());
        
        TextView profit_text = (TextView)findViewById(R.id.position_profit);
        StringBuilder sbProfit = new StringBuilder(getResources().getString(R.string.profit));
        sbProfit.append(": ");
        if (currentPosition.getVolume() > 0) {
        	sbProfit.append(positionInstrument.formatSignedPrecision(currentPosition.getBalanceFPL(), 2));
        } else {
        	sbProfit.append("--");
        }
        profit_text.setText(sbProfit.toString());
        
       
 		// Not focusable, so the soft keyboard never opens; touching it opens the NumberScroll
 		// picker instead.
 		volumeBox = (EditText)findViewById(R.id.input_volume);
 		volumeBox.setFocusable(false);
 	
 		if(restext!=null)
 			textrow = restext;
 		else
 			textrow = "1";
 		// In edit mode the box keeps the lot count written by toEditMode, even though this method
 		// runs again on each refresh.
 		if (!editMode)
 			volumeBox.setText(textrow);
 		
 		// Re-registered on each refresh, replacing the previous listener. Returning true consumes
 		// every touch event, and only ACTION_DOWN starts the picker, so one tap opens it once.
 		volumeBox.setOnTouchListener(new View.OnTouchListener() {

 			@Override
 			public boolean onTouch(View arg0, MotionEvent arg1) {
 				int action = arg1.getAction();
 				
 				if(action==MotionEvent.ACTION_DOWN)
 				{		
 					String text = volumeBox.getText().toString();
 					String flag_text = "market";
 				
 				    // The picker receives the current text as "textnumber" and the flag "market"
 				    // as "flagorder".
 				    Intent intent = new Intent(MarketOrder.this, NumberScroll.class);
 				    intent.putExtra("textnumber", text);
 				    intent.putExtra("flagorder", flag_text);
 						
 				    startActivity(intent);
 				}
        	    return true;
 			}            
         });
	    
		TextView lotSize = (TextView)findViewById(R.id.order_lot_size);
		lotSize.setText("x" + Integer.toString(positionInstrument.getLotSize()));
		
		rb_buy = (RadioButton) findViewById(R.id.rb_buy);
		rb_sell = (RadioButton) findViewById(R.id.rb_sell);
		// Reads priceView when the event fires, so it works even though priceView is looked up
		// further down. Buying shows the ask and selling shows the bid, and each radio's listener
		// covers both states.
		rb_buy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				priceView.setText(positionInstrument.formatValue(arg1 ? positionInstrument.getAsk() : positionInstrument.getBid()));
			}
		});
		rb_sell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				priceView.setText(positionInstrument.formatValue(arg1 ? positionInstrument.getBid() : positionInstrument.getAsk()));
			}
		});
		
		priceView = (TextView) findViewById(R.id.input_price);
		
		cb_price = (CheckBox) findViewById(R.id.cb_price);
		// The price field is editable only outside edit mode and while the fixed-price box is
		// ticked.
		priceView.setEnabled(!editMode && cb_price.isChecked());
		
		// On each refresh the price follows the live quote for the selected side, which overwrites
		// any price the user typed.
		if (!editMode && rb_sell.isChecked())
			priceView.setText(positionInstrument.formatValue(positionInstrument.getBid()));
		if (!editMode && rb_buy.isChecked())
			priceView.setText(positionInstrument.formatValue(positionInstrument.getAsk()));
		
		cb_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				priceView.setEnabled(!editMode && isChecked);
			}
		});
		
		Button createButton = (Button)findViewById(R.id.button_new_order);
		createButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				if (!editMode)
					createOrder();
				else
					modifyOrder();
			}
		});
    }
    
    
    /**
     * Fills a spinner from a fixed ladder of point distances, stopping at the first value above
     * the instrument's largest allowed indent and at seven items. Values above 1 that lie within
     * the closest allowed distance are skipped, while 0 and 1 are always kept. For example, with a
     * closest distance of 10 and a maximum of 1000, the list is 0, 1, 20, 50, 100, 200, 500. Any
     * exception is printed and the spinner keeps its old adapter.
     */
    private void getIndent(Spinner spinner)
	   {
		try{
		   if(positionInstrument!=null)
    	   {
	    		final Instrument data  = positionInstrument;
               List<String> spinner_items = new LinkedList<String>();
			
		       int numberItems = 0;
		       // Насколько близко можно установить стопы
		       int sl_bound = Math.min(data.getDeltaBidSLTP(), data.getDeltaAskSLTP());
		       // Максимальный индент
		       int max_sl_bound = Math.min(data.getDeltaBidMax(), data.getDeltaAskMax());
			
		       for (int indent : new int[] {0, 1, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000})
			   {
		    	   if (indent > max_sl_bound)
		    		   break;
		    	   if (indent > 1  &&  indent <= sl_bound) {
		    		   continue;
		    	   }
                   String s = indentToString(indent);
                   spinner_items.add(s);							   
                   m_Indent.put(numberItems, indent);
					
                   if (++numberItems >= 7)
                	   break;
			   }

              ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_item, spinner_items.toArray(new String[0]));
              spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              spinner.setAdapter(spinnerAdapter);
    	   }
		}catch (Exception er)
		{er.printStackTrace();}
	   }
    
    /**
     * 0 reads as the "none" string, 1 as "nearest", and any other value as e.g. "50 points".
     */
    public String indentToString(int value){
	    String text;
		if (value == 0) {
			text = getResources().getString(R.string.none);
		}
		else if (value == 1) {
			text = getResources().getString(R.string.nearest);
		}
		else {
			text = Integer.toString(value) + " " + 
					getResources().getString(R.string.points);
		}
		return text;
	}
    
    /**
     * Builds and posts a MarketOrderRequest from the form. Failures with a known field show that
     * field's error dialog; others return silently or are only printed.
     */
    public void createOrder() {
	    
		if (!mBoundService.getTrader().isOnline()) {
			createDialog(getString(R.string.error_connection), null).show();
			return;
		}
			
		// Taken from the live quote at the moment of the click, not from the price field text: ask
		// for buy, bid otherwise.
		int price = 0;
		if (cb_price.isChecked()) {
			if (rb_buy.isChecked())
				price = positionInstrument.getAsk();
			else
				price = positionInstrument.getBid();
		}
		MarketOrderRequest request = new MarketOrderRequest();
		try {
			request.setInstrument(positionInstrument);
		} 
		catch (Exception e2) {e2.printStackTrace();}
		// A rejected account aborts the order without any message.
		try {
			request.setAccount(currentAccount); 
		} catch (Exception e) { return; }
	    try {
	    	// The box holds lots, so the request volume is lots times lot size, e.g. "2" with lot
	    	// size 1000 gives 2000. Non-numeric text lands in the catch and shows the volume
	    	// error.
	    	int volume = Integer.valueOf(volumeBox.getText().toString());
    		request.setVolume(positionInstrument.getLotSize() * volume);
    	} catch (Exception e) {
    		createDialog(getString(R.string.error_volume), volumeBox).show();
    		return;
    	}
    	try {
	    	int sl_pos = inputSL.getSelectedItemPosition();
            // A position with no map entry, such as -1 when nothing is selected, and an indent of
            // 0 both mean no stop loss. Any other indent is sent negated, e.g. 50 becomes -50.
            Integer indent = m_Indent.get(sl_pos);
            if (indent == null  ||  indent == 0)
                request.setSLPrice(null);
            else
                request.setSLPrice(-1 * indent);
		} catch (Exception e) { 
			createDialog(getString(R.string.error_sl), inputSL).show();
    		return;
		}
    	try {
	    	int tp_pos = inputTP.getSelectedItemPosition();
            Integer indent = m_Indent.get(tp_pos);
            if (indent == null || indent == 0)
                request.setTPPrice(null);
            else
            	request.setTPPrice(-1 * indent);
		} catch (Exception e) {  
			createDialog(getString(R.string.error_tp), inputTP).show();
    		return;
		}
	    // action: -1 = sell, 1 = buy, 0 = none
	    if (rb_sell.isChecked())
	    {
	    	try {
	    		request.setAction(-1);
	    	} catch (Exception e) {e.printStackTrace();}
	    }
	    else if (rb_buy.isChecked()) {
	    	try {
	    		request.setAction(1);
	    	} catch (Exception e) {e.printStackTrace();}
	    }
	    else  {
		    try {
	    		request.setAction(0);
	    	} catch (Exception e) {e.printStackTrace();}
	    }
	    // Without a fixed price the request uses mode 3 with price 0; with one it uses mode 0 and
	    // the quote captured above.
	    if (!cb_price.isChecked())  {
	    	request.setMode(3);
	    	request.setPrice(0);
	    }	
	    else {
		    try {
	    		request.setMode(0);
	    		request.setPrice(price);  
	    	} catch (Exception e) {
	    		createDialog(getString(R.string.error_price), null).show();
	    		return;
	    	}
	    }
	    // If posting throws, no progress dialog is shown, so no result dialog follows.
	    try {
			request.post(this, mBoundService.getTrader());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	    // The progress dialog stays up until an onComplete overload or a handler message dismisses
	    // it.
	    progressAlert();
    }
    
    /**
     * Sends only new stop distances for currentOrder, using the same row-to-indent mapping and
     * negation as createOrder but as doubles. Any exception while building the request aborts
     * silently.
     */
    public void modifyOrder() {
    	
    	if (!mBoundService.getTrader().isOnline()) {
			createDialog(getString(R.string.error_connection), null).show();
			return;
		}
    	
    	ModifyOrderRequest request = new ModifyOrderRequest();
    	try {
    		request.setOrder(currentOrder);
    		request.setAccount(currentAccount);
    		
    		int sl_pos = inputSL.getSelectedItemPosition();
            Integer indent = m_Indent.get(sl_pos);
            if (indent == null  ||  indent == 0)
                request.setSLPrice(null);
            else
                request.setSLPrice(indent.doubleValue() * -1);
    		
            int tp_pos = inputTP.getSelectedItemPosition();
            indent = m_Indent.get(tp_pos);
            if (indent == null || indent == 0)
                request.setTPPrice(null);
            else
            	request.setTPPrice(indent.doubleValue() * -1);
    	} catch (Exception e) { return; }
    	
    	try {
			request.post(this, mBoundService.getTrader());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    	
    	progressAlert();
    }
    
    /**
     * Called with the request's result; only the action values 1 and -1 produce a success text.
     */
    public void onComplete(final MarketOrderRequest orderRequest) {
    	// state 3: deal done; state 2 in mode 0/2: a new price awaits confirmation
    	if (orderRequest.getError() == 0 && orderRequest.getState() == 3) {
	    		String format = null;
		    	if (orderRequest.getAction() == 1)
		    		format = getResources().getString(R.string.buy_order_placed);
		    	else if (orderRequest.getAction() == -1)
		    		format = getResources().getString(R.string.sell_order_placed);
		    	if (format != null) { 
		    		Instrument instr = orderRequest.getInstrument();
					lastError = String.format(format, orderRequest.getVolume(), 
		    			instr.displayName(), instr.formatValue(orderRequest.getPrice()));
		    		}
	    	} else if (orderRequest.getState() == 2 && 
				(orderRequest.getMode() == 0 || 
					orderRequest.getMode() == 2)) {
				
				// Yes agrees to the new price and No declines it. Either way a new progress dialog
				// waits for the next completion, which delivers the final text.
				AlertDialog.Builder builder = new AlertDialog.Builder(this); 
				StringBuilder sb = new StringBuilder(getResources().getString(R.string.new_price_available)); 
				sb.append(" ").append(orderRequest.getInstrument().formatValue(orderRequest.getPrice())).append('\n'); 
				sb.append(getResources().getString(R.string.make_deal));
			 
	            builder.setMessage(sb.toString())
	                    .setCancelable(false)
	                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            try {
	                            	orderRequest.agree();
	                            } catch (Exception e) {
	        						e.printStackTrace();
	        					}
	                            progressAlert();
	                        }
	                    })
	                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                        	try {
	                            	orderRequest.decline();
	                            } catch (Exception e) {
	        						e.printStackTrace();
	        					}
	                            dialog.cancel();
	                            progressAlert();
	                        }
	                    });
	             // Only one price-confirmation dialog stays open; a newer price replaces the older
	             // prompt. The reply arrives on the connection's thread, so the dialog is made on the UI thread.
	             runOnUiThread(new Runnable() { public void run() {
	             if (progressDialog != null)
	            	 progressDialog.setOnDismissListener(null);
	             if (alert != null)
	            	 alert.dismiss();
	             alert = builder.create();
	             alert.show();
	             } });
			} else
	    		lastError = ErrorRequest.errorString(this, orderRequest);

    	// Dismissal runs on the UI thread and, except after a price prompt, fires the listener set in progressAlert, which shows
    	// lastError, so lastError has to be set before this point. When the action is 0, lastError
    	// keeps its earlier text.
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
          });
    }
    	
    /**
     * On success the text is built from the modified order's action, volume, instrument and price;
     * an action other than 1 or -1 leaves lastError unchanged.
     */
    public void onComplete(final ModifyOrderRequest orderRequest) {
    	if (orderRequest.getError() == 0) {
    		String format = null;
	    	if (orderRequest.getOrder().getAction() == 1)
	    		format = getResources().getString(R.string.buy_order_placed);
	    	else if (orderRequest.getOrder().getAction() == -1)
	    		format = getResources().getString(R.string.sell_order_placed);
	    	if (format != null) { 
	    		Instrument insrt = orderRequest.getOrder().getInstrument();
				lastError = String.format(format, orderRequest.getOrder().getVolume(), 
	    			insrt.displayName(), insrt.formatValue(orderRequest.getOrder().getPrice()));
    		}	 
	    } else 
	    	lastError = ErrorRequest.errorString(this, orderRequest);
    	
    	// The dismissal goes through the UI thread because completion may arrive on another
    	// thread; the dismiss listener then shows lastError.
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }
    
    /**
     * Indeterminate dialog shown while a request is pending. Its dismiss listener shows whatever
     * lastError holds at that moment, so every onComplete sets the text before it dismisses.
     */
    public void progressAlert() {
        // Reassigning the field means a later progressAlert replaces the earlier dialog as the one
        // that completions dismiss.
        progressDialog = ProgressDialog.show(this, "", 
                getResources().getString(R.string.server_interact), true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			    	createDialog(lastError).show();
			}
        });
    }

    /**
     * Delegates to the bound service, so it needs an active binding.
     */
    public void closeConnection() {
    	mBoundService.closeConnection();
    }
    
    /**
     * A successful cancel reports the cancelled order's id through the "order_cancel" format; a
     * failure uses the shared error text.
     */
    public void onComplete(CancelOrderRequest request) {
    	if (request.getError() == 0) {
    		String format = getResources().getString(R.string.order_cancel);
    		lastError = String.format(format, request.getOrder().getOrderID());
	    } else 
	    	lastError = ErrorRequest.errorString(this, request);
    	
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }
}
