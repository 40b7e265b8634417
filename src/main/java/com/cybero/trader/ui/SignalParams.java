/*
 * Edits the alert parameters of one signal whose name, display name, point weight and ask/bid
 * texts come from the "CybeRoPrefs" shared preferences. onCreate builds the form from the values
 * the Signal object stores for that name. Changing either spinner writes its position back
 * straight away. The screen binds MainService on resume and registers its Handler as the service's
 * notifyHandler. If the trader or its current account is missing, it redirects to the Connection
 * screen and finishes. The save button checks the input by mode, stores the text values, and on
 * success closes the screen and opens SignalsActivity.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Signal;

public class SignalParams extends ActivityEx {

	/**
	 * Key under which every Signal getter and setter reads or writes this signal's values.
	 */
	private String getsignalName;
	private String signal_displayname;
	private Signal m_Signal; 
	/**
	 * Divisor that converts the mode-2 prices into points when they are compared.
	 */
	private double m_PointWeight; 
	private int decimals;
	
	private CheckBox check_active;
	private Button saveButton;
	private TextView signalName;
	
	private Spinner selectParam;
	private Spinner selectMode; 
	
	private double doublevalue1;
	private double doublevalue2;
	
	private int modeParam;

	String getvalue1;
	String getvalue2;
	
	private String signalNameAsk,signalNameBid;
	private TextView text_Ask, text_Bid;
	
	private EditText value1, value2;
	
	private String textvalue1, textvalue2;

	boolean mIsBound = false;
	MainService mBoundService;

	private ProgressDialog progressDialog;

	private AlertDialog alert;
	private LayoutInflater inflater;

	/**
	 * Builds a non-cancelable dialog whose positive button opens the wireless settings in a new
	 * task and whose negative button only cancels it.
	 */
	public void onNetworkConnectError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.gotosettings))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						});
		// Any previous alert is dismissed first, so only one of these dialogs is on screen at a
		// time.
		if (alert != null) {
			alert.dismiss();
		}
		alert = builder.create();
		alert.show();
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * activity, so these messages are handled on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			
			// Codes 3 and 9 only dismiss the progress dialog, code 1 also shows the network
			// dialog, and code 10 passes msg.obj, cast to String, to onNewVersionAvailable.
			switch (msg.what) {
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				onNetworkConnectError();
				break;
			case 9:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 10:
				final String new_version = (String) msg.obj;
				onNewVersionAvailable(new_version);
				break;
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(final ComponentName className,
				final IBinder service) {
			
			mBoundService = ((MainService.LocalBinder) service).getService();

			// The service delivers its messages through this handler until doUnbindService clears
			// it.
			mBoundService.notifyHandler = mHandler;
			
			// The account check runs here because only now does the service reference exist.
			loadData();			
		}

		public void onServiceDisconnected(final ComponentName className) {
			mBoundService = null;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.signal_params);
		
		customizeActionBar();

		SharedPreferences settings = this.getSharedPreferences(
				"CybeRoPrefs", 0);
		getsignalName = settings.getString("signal_name", "EURUSD");              
		signal_displayname = settings.getString("signal_displayname", "EURUSD");  
		// parseDouble throws NumberFormatException on a non-numeric stored value, which would
		// abort onCreate.
		m_PointWeight = Double.parseDouble(settings.getString("signal_PointWeight", "0")); 
		
		decimals = settings.getInt("signal_decimal", 0); 
		
		signalNameAsk = settings.getString("signalNameAsk", "1.2");
		signalNameBid = settings.getString("signalNameBid", "1.3");
		

		inflater = LayoutInflater.from(this);
		
		// The service is started separately because doBindService binds with flags 0, which does
		// not create it.
		startService(new Intent(this, MainService.class));
		loadInterface();
	}

	/**
	 * Nothing is checked while mBoundService is null. The method is called from onResume and again
	 * from onServiceConnected.
	 */
	private void loadData() {
		if (mBoundService != null) {

			if (mBoundService.getTrader() == null
					|| mBoundService.getTrader().getCurrentAccount() == null) {
				Intent intent = new Intent(SignalParams.this, Connection.class);
				intent.putExtra("first_connect", true);
				startActivity(intent);
				// return stops anything else in this method from running after the screen is
				// finished.
				super.finish();
				return;
			}
		}
	}
	
	private void doBindService() {
		bindService(new Intent(this, MainService.class), mConnection, 0);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// The handler is cleared only if it is still this activity's own, so a handler another
			// component has registered stays in place.
			if (mBoundService != null && mBoundService.notifyHandler == mHandler) {
				mBoundService.notifyHandler = null;
			}
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onPause() {
		doUnbindService();
		super.onPause();
		if (progressDialog != null && (progressDialog.isShowing())) {
			progressDialog.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();
		loadData();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
	
	void loadInterface() {
		
		signalName = (TextView) findViewById(R.id.signal_name);
				
		selectParam = (Spinner) findViewById(R.id.dialog_signal_select_params);
		selectMode = (Spinner) findViewById(R.id.dialog_signal_select_mode);
		value2 = (EditText) findViewById(R.id.signal_value_2);
		value1 = (EditText) findViewById(R.id.signal_value_1);
		
		text_Ask = (TextView) findViewById(R.id.signal_ask);
		text_Bid = (TextView) findViewById(R.id.signal_bid);
		
		signalName.setText(signal_displayname);
		
		m_Signal = new Signal(getsignalName, getBaseContext());
		
		text_Ask.setText(signalNameAsk); 
		text_Bid.setText(signalNameBid); 
		
		// A saved text from instance state takes priority. Otherwise the value stored in Signal is
		// shown, and its copy is kept in getvalue1 or getvalue2.
		if (textvalue1!=null) {value1.setText(textvalue1); } else {
			getvalue1 = m_Signal.getViewValue1(getsignalName); 
			value1.setText(getvalue1);
		}
		if (textvalue2!=null) {value2.setText(textvalue2); } else {
			getvalue2 = m_Signal.getViewValue2(getsignalName); 
			value2.setText(getvalue2);
		}
		
		if (m_Signal!=null) { selectParam.setSelection(m_Signal.getStateParam(getsignalName)); } else {
			selectParam.setSelection(0);
		}
		
		// The selected position is written straight into Signal, so this choice persists even if
		// save is never pressed.
		selectParam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			  public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				  m_Signal.setStateParam(getsignalName, arg0.getSelectedItemPosition());
				  
			  }
			  public void onNothingSelected(AdapterView<?> arg0) {
			  }
			});
		
		if (m_Signal!=null) { selectMode.setSelection(m_Signal.getModeSignal(getsignalName)); } else {
			selectMode.setSelection(0);
		}
		
		selectMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			  public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				  m_Signal.setModeSignal(getsignalName, arg0.getSelectedItemPosition());
				  // Only mode 2 uses the second value. INVISIBLE hides the field but keeps its
				  // space in the layout.
				  if (arg0.getSelectedItemPosition() == 2) { value2.setVisibility(View.VISIBLE); } else {
					  value2.setVisibility(View.INVISIBLE);
				  }
			  }
			  public void onNothingSelected(AdapterView<?> arg0) {
			  }
			});
		
		int stateParam = selectParam.getSelectedItemPosition();
		modeParam = selectMode.getSelectedItemPosition();
		
		if (m_Signal!=null) {
			if (stateParam==0) {
				value1.setText(getvalue1);
			} else if (stateParam==1) {
				value1.setText(getvalue1);
			}
		}
		
		check_active = (CheckBox)findViewById(R.id.signal_active);
				   
		if (m_Signal!=null) { 
			
			check_active.setChecked(m_Signal.getCheckActive(getsignalName)); 
			
		}
		
		if (value1.isFocused() && m_Signal!=null) check_active.setChecked(true);
				
		check_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	buttonView.setChecked(isChecked); 
        	}
        });
		
		
		
		saveButton = (Button) findViewById(R.id.signal_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			
    			// The spinner position chooses how the input is checked: 0 and 1 need one value, 2
    			// needs a valid interval.
    			int mode = selectMode.getSelectedItemPosition();
    			
    			if (mode == 0 || mode == 1) {
           			try {
           				// Commas become dots, so "1,25" is stored as "1.25". This branch does not
           				// parse the text, so the catch only covers failures from the calls that
           				// follow.
           				String getvalue1 = value1.getText().toString().replace(",", ".");
           	        	m_Signal.setViewValue1(getsignalName, getvalue1);
        			
    					if (check_active.isChecked()) { m_Signal.setCheckActive(getsignalName, true); } 
    					else { m_Signal.setCheckActive(getsignalName, false); }
    					
           	        	// finish only marks the activity to close, so SignalsActivity can still be
           	        	// started from it afterwards.
           	        	finish();
    					Intent intent = new Intent(SignalParams.this, SignalsActivity.class);
    					startActivity(intent);
    					
        			} catch (Exception e) {
        				e.printStackTrace();
        				createDialog(getString(R.string.error_price), value1).show();
        				} 
           		} else if (mode == 2) {
           			try {
           				getvalue1 = value1.getText().toString().replace(",", ".");
           				// Text that is not a number throws here and shows the error on value1.
           				// With a point weight of 0, the division gives infinity or NaN instead of
           				// throwing.
           				doublevalue1 = Double.valueOf(getvalue1) * 1 / m_PointWeight;
           			} catch (Exception e) {
	    				e.printStackTrace();
	    				createDialog(getString(R.string.error_price), value1).show();
	    				return;
	    			} 
           			try {
	    				getvalue2 = value2.getText().toString().replace(",", ".");
	    				doublevalue2 = Double.valueOf( getvalue2) * 1 / m_PointWeight;
	       			} catch (Exception e) {
	    				e.printStackTrace();
	    				createDialog(getString(R.string.error_price), value2).show();
	       				return;
	       			} 
           			
           			// The text values are stored only when the interval is accepted. A rejected
           			// interval skips storing, the active flag and closing the screen.
           			if (doublevalue1 > doublevalue2) {
           				createDialog("неверный интервал", value2).show(); 	
    				} else {
    					m_Signal.setViewValue1(getsignalName, getvalue1);
    					m_Signal.setViewValue2(getsignalName, getvalue2);
    					if (check_active.isChecked()) { m_Signal.setCheckActive(getsignalName, true); } else 
    					{ m_Signal.setCheckActive(getsignalName, false); }
    					
    					finish();
    					Intent intent = new Intent(SignalParams.this, SignalsActivity.class);
    					startActivity(intent);
    				}
    			}
    		}
        });
		
	}
	
	/**
	 * Saves the raw field texts under the keys that onRestoreInstanceState reads back.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		savedInstanceState.putString("textvalue1", value1.getText().toString()); 
		savedInstanceState.putString("textvalue2", value2.getText().toString());
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  // These fields are read only in loadInterface, where a non-null value takes priority over
	  // the stored Signal value.
	  textvalue1 = savedInstanceState.getString("textvalue1");
	  textvalue2 = savedInstanceState.getString("textvalue2");
	}
}
