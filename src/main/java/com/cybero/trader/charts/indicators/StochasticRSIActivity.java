/*
 * Edits the Stochastic RSI period and line color for one symbol, which arrives as the "Symbol"
 * intent extra. onCreate loads a StochasticRSISettings from the "Indicators.<symbol>" preferences
 * and fills the period field and the color spinner. The spinner listener turns a position into a
 * color and stores that position at once. onPause copies the period and color into the same
 * settings object and commits them to the same preferences file. MainService is started in
 * onCreate, bound in onResume and unbound in onPause and onDestroy.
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

public class StochasticRSIActivity extends ActivityEx {

	private StochasticRSISettings settings;
	private EditText period;
	private Spinner color;
	/**
	 * Only the spinner listener assigns this; until the listener runs it holds 0, and onPause
	 * saves whatever value it holds.
	 */
	private int m_Color;
	private String m_Symbol;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stochastic_rsi_activity);
		this.customizeActionBar();

		// Get Symbol
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// getExtras() is used without a null check, so the launching intent must carry a "Symbol"
		// extra.
		m_Symbol = extras.getString("Symbol");

		// Open the symbol's indicator preferences
		SharedPreferences pref = getSharedPreferences("Indicators." + m_Symbol, MODE_PRIVATE);

		// Start Service
		startService(new Intent(this, MainService.class));

		// Load Settings
		this.settings = new StochasticRSISettings();
		// onPause reuses this object, so any field it does not overwrite is saved back as loaded
		// here.
		this.settings.load(pref);

		// Create Views
		this.period = (EditText) this.findViewById(R.id.srsi_lenght);
		this.color = (Spinner) this.findViewById(R.id.srsi_color);
		// The spinner position is kept under its own key, apart from the color int the settings
		// save, so the spinner and the color are restored independently.
		int spinnerColorPosition = pref.getInt("srsi_color", 0);

		// Set Views
		this.period.setText(String.valueOf(settings.getPeriod()));
		this.color.setSelection(spinnerColorPosition);

		this.color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				SharedPreferences pref = getSharedPreferences("Indicators." + m_Symbol, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// Positions 0 to 6 each pick one color, for example position 3 gives rgb(255, 170,
				// 0); any other position leaves m_Color unchanged but is still stored below.
				if (pos == 0)
					StochasticRSIActivity.this.m_Color = Color.RED;
				if (pos == 1)
					StochasticRSIActivity.this.m_Color = Color.GREEN;
				if (pos == 2)
					StochasticRSIActivity.this.m_Color = Color.BLUE;
				if (pos == 3)
					StochasticRSIActivity.this.m_Color = Color.rgb(255, 170, 0);
				if (pos == 4)
					StochasticRSIActivity.this.m_Color = Color.rgb(255, 107, 210);
				if (pos == 5)
					StochasticRSIActivity.this.m_Color = Color.rgb(130, 255, 232);
				if (pos == 6)
					StochasticRSIActivity.this.m_Color = Color.rgb(238, 204, 255);

				// The choice is saved as soon as it is made, not in onPause.
				editor.putInt("srsi_color", pos);
				editor.commit();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}

	private MainService mBoundService;
	/**
	 * Set right after bindService is called, before onServiceConnected has delivered the service,
	 * so it does not mean mBoundService is ready.
	 */
	boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Keep a direct reference to the local service object.
			mBoundService = ((MainService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// The connection with the service was lost.
			mBoundService = null;
		}
	};

	/**
	 * With flags 0 the bind does not create the service, so it connects only because onCreate
	 * already started MainService with startService.
	 */
	private void doBindService() {
		// Bind to the service by its explicit class.
		bindService(new Intent(StochasticRSIActivity.this, MainService.class), mConnection, 0);
		mIsBound = true;
	}

	/**
	 * The mIsBound guard lets both onPause and onDestroy call this without unbinding the same
	 * connection twice.
	 */
	private void doUnbindService() {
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

		// A blank or non-numeric period keeps the period that was loaded or last set.
		settings.setPeriod(parseIntOr(this.period, settings.getPeriod()));
		// The color comes from the spinner listener, not from the value loaded in onCreate.
		settings.setColor(this.m_Color);

		// Get symbol
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// This reads the same extra that onCreate stored in m_Symbol, so both steps use the same
		// preferences file.
		String symbol = extras.getString("Symbol");

		// Prepare Indicator
		SharedPreferences pref = getSharedPreferences("Indicators." + symbol, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		settings.save(editor);

		// Save Indicator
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

	/**
	 * mBoundService is null before onServiceConnected and after onServiceDisconnected, so this
	 * works only while the service is connected.
	 */
	public void closeConnection() {
		this.mBoundService.closeConnection();
	}
}
