/*
 * Edits one symbol's MACD settings. onCreate loads a MACDSettings from the preferences file named
 * "Indicators." plus the "Symbol" extra, fills three period fields and sets two color spinners
 * from stored positions. Each spinner selection maps its position to a color field and writes the
 * position back at once. onPause copies the fields and both chosen colors into the settings and
 * saves them to the same file. The activity also starts MainService, binds to it while resumed and
 * unbinds on pause and on destroy.
 */
package com.cybero.trader.charts.indicators;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class MACDActivity extends ActivityEx {

	
	private EditText FastPeriod;
	private EditText SlowPeriod;
	private EditText MacdPeriod;
	private Spinner color_spin;
	private Spinner macd_spin;

	private MACDSettings macd;
	private MainService mBoundService;

	private String m_Symbol;
	private int m_Color;
	private int m_MACD;
	boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder iservice) {
			// This is called when the connection with the service has been
			// established, giving us the service object.
			mBoundService = ((MainService.LocalBinder) iservice).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mBoundService = null;
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.macd_activity);
		customizeActionBar();

		Intent launchIntent = getIntent();
		// The activity must be launched with extras; if the "Symbol" key is missing, getString
		// returns null and the file name becomes "Indicators.null".
		m_Symbol = launchIntent.getExtras().getString("Symbol");

		SharedPreferences sharedpreferences = getSharedPreferences(
				"Indicators." + m_Symbol, MODE_PRIVATE);

		macd = new MACDSettings();
		macd.load(sharedpreferences);

		FastPeriod = (EditText) findViewById(R.id.editFastPeriod);
		SlowPeriod = (EditText) findViewById(R.id.editSlowPeriod);
		MacdPeriod = (EditText) findViewById(R.id.editMacdPeriod);
		color_spin = (Spinner) findViewById(R.id.color_spin);
		macd_spin = (Spinner) findViewById(R.id.signal_spin);
		
		int fast = macd.getFastPeriod();
		int slow = macd.getSlowPeriod();
		int imacd = macd.getMacdPeriod();
		
		// Spinner positions are stored under their own keys, apart from the settings values;
		// idColorMACD defaults to position 1 and idMACD to position 0.
		int idColor = sharedpreferences.getInt("idColorMACD", 1);
		int idmacd = sharedpreferences.getInt("idMACD", 0);
		

		FastPeriod.setText(String.valueOf(fast));
		SlowPeriod.setText(String.valueOf(slow));
		MacdPeriod.setText(String.valueOf(imacd));

		// Starting the service here keeps it running on its own, which the later bind relies on
		// because doBindService passes 0 rather than BIND_AUTO_CREATE.
		startService(new Intent(this, MainService.class));
		
		color_spin.setSelection(idColor);
		macd_spin.setSelection(idmacd);

		color_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				SharedPreferences settings = getSharedPreferences("Indicators."
						+ m_Symbol, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Positions 0 to 6 map to fixed colors; for example, position 3 gives
				// Color.rgb(255, 170, 0). Any other position leaves m_Color unchanged but is still
				// stored. In onPause, m_Color becomes the settings' histogram color.
				if (position == 0) {
					m_Color = Color.RED;
				}
				if (position == 1) {
					m_Color = Color.GREEN;
				}
				if (position == 2) {
					m_Color = Color.BLUE;
				}
				if (position == 3) {
					m_Color = Color.rgb(255, 170, 0);
				}
				if (position == 4) {
					m_Color = Color.rgb(255, 107, 210);
				}
				if (position == 5) {
					m_Color = Color.rgb(130, 255, 232);
				}
				if (position == 6) {
					m_Color = Color.rgb(238, 204, 255);
				}
				// commit writes synchronously, so the position is stored before this callback
				// returns.
				editor.putInt("idColorMACD", position);
				editor.commit();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		macd_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences settings = getSharedPreferences("Indicators."
						+ m_Symbol, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// This uses the same position-to-color table as the color spinner, but the result
				// goes into m_MACD, which onPause passes to setSignal; so this spinner picks the
				// signal line color even though its key is idMACD.
				if (position == 0) {
					m_MACD = Color.RED;
				}
				if (position == 1) {
					m_MACD = Color.GREEN;
				}
				if (position == 2) {
					m_MACD = Color.BLUE;
				}
				if (position == 3) {
					m_MACD = Color.rgb(255, 170, 0);
				}
				if (position == 4) {
					m_MACD = Color.rgb(255, 107, 210);
				}
				if (position == 5) {
					m_MACD = Color.rgb(130, 255, 232);
				}
				if (position == 6) {
					m_MACD = Color.rgb(238, 204, 255);
				}
				editor.putInt("idMACD", position);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	// ***********************************************************************************
	// ********* For Binding the Service
	// **************************

	private void doBindService() {
		// Establish a connection with the service. We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
		bindService(new Intent(this, MainService.class), mConnection, 0);
		// The flag is set right after the bind request, whatever bindService returns, so each
		// doBindService is matched by one unbindService in doUnbindService.
		mIsBound = true;
	}

	private void doUnbindService() {
		// The flag stops a second unbind, since both onPause and onDestroy call this method.
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onPause() {

		doUnbindService();
		
		super.onPause();
		
		// A field with empty or non-numeric text keeps its previously stored period.
		macd.setFastPeriod(parseIntOr(FastPeriod, macd.getFastPeriod()));
		macd.setSlowPeriod(parseIntOr(SlowPeriod, macd.getSlowPeriod()));
		macd.setMacdPeriod(parseIntOr(MacdPeriod, macd.getMacdPeriod()));
		// m_Color and m_MACD hold whatever the latest spinner callbacks set; before any callback
		// runs they are 0.
		macd.setColor(m_Color);
		macd.setSignal(m_MACD);
		Intent launchIntent = getIntent();
		// The symbol is read again from the launch intent rather than taken from m_Symbol; both
		// come from the same "Symbol" extra, so the save goes to the file onCreate loaded from.
		String symbol = launchIntent.getExtras().getString("Symbol");

		SharedPreferences savedata = getSharedPreferences("Indicators." + symbol,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = savedata.edit();
		macd.save(editor);
		// This file also holds the spinner positions written by the listeners, so one preferences
		// file carries both the settings and the UI selections.
		editor.commit();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

		doBindService();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}

	public void closeConnection() {
		// This needs a live binding: mBoundService is set only in onServiceConnected and reset to
		// null on disconnect.
		mBoundService.closeConnection();
	}	

}
