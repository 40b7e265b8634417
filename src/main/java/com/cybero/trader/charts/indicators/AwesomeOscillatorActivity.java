/*
 * Edits the Awesome Oscillator's two histogram colours for one symbol. onCreate loads the settings
 * from the preferences file named after the "Symbol" extra and restores both spinners from stored
 * positions. Each spinner listener turns its position into a colour field and stores the position
 * at once. onPause copies both colour fields into the settings object and saves it to the same
 * file, so the saved colours are whatever the listeners last set. MainService is started in
 * onCreate, bound in onResume and unbound in onPause and onDestroy.
 */
package com.cybero.trader.charts.indicators;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class AwesomeOscillatorActivity extends ActivityEx {
	private Spinner colorDec, colorInc;
	/**
	 * Set only by the spinner listeners and read in onPause, where they replace the pens loaded
	 * from preferences.
	 */
	private int m_ColorDec, m_ColorInc;
	private AwesomeOscillatorSettings ao;
	private String m_Symbol;
	private MainService mBoundService;
	/**
	 * Limits unbindService to after a bindService call; onPause and onDestroy both unbind, and the
	 * flag stops a second unbind.
	 */
	boolean mIsBound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awesome_oscillator_activity);
		this.customizeActionBar();

		Intent launchIntent = getIntent();
		// The symbol picks the preferences file, so each symbol keeps its own indicator settings;
		// symbol EURUSD uses "Indicators.EURUSD".
		m_Symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences sharedpreferences = getSharedPreferences(
				"Indicators." + m_Symbol, Context.MODE_PRIVATE);

		// Starting the service here lets the later bindService with flags 0 attach to it, since
		// flags 0 do not create the service.
		startService(new Intent(this, MainService.class));

		ao = new AwesomeOscillatorSettings();
		ao.load(sharedpreferences);

		colorDec = (Spinner) findViewById(R.id.ao_color_dec);
		colorInc = (Spinner) findViewById(R.id.ao_color_inc);

		// These keys hold spinner positions, not colors, so the spinners can be restored. A
		// missing key gives the position of the settings' default colour.
		int decColor = sharedpreferences.getInt("aodecColor", 0);
		int incColor = sharedpreferences.getInt("aoincColor", 1);

		colorDec.setSelection(decColor);
		colorInc.setSelection(incColor);

		colorDec.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				SharedPreferences settings = getSharedPreferences(
						"Indicators." + m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Positions 0 to 6 follow the spinner's colour order; any other position leaves
				// m_ColorDec unchanged but is still stored below.
				if (position == 0) {
					m_ColorDec = Color.RED;
				}
				if (position == 1) {
					m_ColorDec = Color.GREEN;
				}
				if (position == 2) {
					m_ColorDec = Color.BLUE;
				}
				if (position == 3) {
					m_ColorDec = Color.rgb(255, 170, 0);
				}
				if (position == 4) {
					m_ColorDec = Color.rgb(255, 107, 210);
				}
				if (position == 5) {
					m_ColorDec = Color.rgb(130, 255, 232);
				}
				if (position == 6) {
					m_ColorDec = Color.rgb(238, 204, 255);
				}

				// The position, not the colour, is committed here; the colour reaches the settings
				// only in onPause.
				editor.putInt("aodecColor", position);
				editor.commit();

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		colorInc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				SharedPreferences settings = getSharedPreferences(
						"Indicators." + m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Same position-to-colour table as the decrease spinner, so both spinners must
				// list their colours in this order.
				if (position == 0) {
					m_ColorInc = Color.RED;
				}
				if (position == 1) {
					m_ColorInc = Color.GREEN;
				}
				if (position == 2) {
					m_ColorInc = Color.BLUE;
				}
				if (position == 3) {
					m_ColorInc = Color.rgb(255, 170, 0);
				}
				if (position == 4) {
					m_ColorInc = Color.rgb(255, 107, 210);
				}
				if (position == 5) {
					m_ColorInc = Color.rgb(130, 255, 232);
				}
				if (position == 6) {
					m_ColorInc = Color.rgb(238, 204, 255);
				}

				editor.putInt("aoincColor", position);
				editor.commit();

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			mBoundService = ((MainService.LocalBinder) service).getService();

		}

		public void onServiceDisconnected(ComponentName className) {

			mBoundService = null;

		}
	};

	private void doBindService() {
		// Flags 0 bind without creating the service; onServiceConnected fills mBoundService once
		// the connection is made.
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
		doUnbindService();
		super.onPause();

		// The settings object was loaded in onCreate; only the two pens are replaced before save
		// writes them under the settings' own keys.
		ao.setDecPen(m_ColorDec);
		ao.setIncPen(m_ColorInc);

		Intent launchIntent = getIntent();
		String symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences savedata = getSharedPreferences("Indicators."
				+ symbol, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedata.edit();
		ao.save(editor);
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
		// Requires a connected service: mBoundService is set only by onServiceConnected and
		// cleared on disconnect.
		mBoundService.closeConnection();

	}
}
