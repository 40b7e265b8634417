/*
 * Edits the support line's level and color for the symbol passed as the "Symbol" intent extra.
 * onCreate loads a SupportLineSettings from the "Indicators.<symbol>" preferences and shows the
 * level in a text field and the color in a spinner. The spinner listener maps a position to a
 * color and stores that position immediately. onPause parses the field, takes the chosen color and
 * commits both through the settings object to the same preferences file. MainService is started in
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

public class SupportLineActivity extends ActivityEx {

	private SupportLineSettings settings;
	private EditText period;
	private Spinner color_spin;
	/**
	 * Only the spinner listener assigns this; until the listener runs it holds 0, and onPause
	 * saves whatever it holds.
	 */
	private int m_Color;
	private int m_Period;
	private String m_Symbol;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support_line_activity);
		this.customizeActionBar();

		// Get Symbol
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// getExtras() is dereferenced directly, so the intent must carry a "Symbol" extra.
		m_Symbol = extras.getString("Symbol");

		// Open the symbol's indicator preferences
		SharedPreferences pref = getSharedPreferences("Indicators." + m_Symbol, MODE_PRIVATE);

		// Start Service
		startService(new Intent(this, MainService.class));

		// Load Settings
		this.settings = new SupportLineSettings();
		this.settings.load(pref);

		// Create Views
		this.period = (EditText) this.findViewById(R.id.sl_value);
		this.color_spin = (Spinner) this.findViewById(R.id.sl_color);
		// The level is a float, so String.valueOf shows a whole value such as 1 as "1.0".
		float set_period = settings.getValue();
		// The spinner position has its own key, separate from the color int the settings save.
		int spinner_color_pos = pref.getInt("sl_Color", 0);

		// Set Views
		this.period.setText(String.valueOf(set_period));
		this.color_spin.setSelection(spinner_color_pos);

		this.color_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				SharedPreferences pref = getSharedPreferences("Indicators." + m_Symbol, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				// Positions 0 to 6 each select one color, for example position 5 gives rgb(130,
				// 255, 232); other positions keep the previous m_Color but are still stored.
				if (pos == 0)
					SupportLineActivity.this.m_Color = Color.RED;
				if (pos == 1)
					SupportLineActivity.this.m_Color = Color.GREEN;
				if (pos == 2)
					SupportLineActivity.this.m_Color = Color.BLUE;
				if (pos == 3)
					SupportLineActivity.this.m_Color = Color.rgb(255, 170, 0);
				if (pos == 4)
					SupportLineActivity.this.m_Color = Color.rgb(255, 107, 210);
				if (pos == 5)
					SupportLineActivity.this.m_Color = Color.rgb(130, 255, 232);
				if (pos == 6)
					SupportLineActivity.this.m_Color = Color.rgb(238, 204, 255);

				// The position is saved at selection time rather than in onPause.
				editor.putInt("sl_Color", pos);
				editor.commit();
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
	}

	private MainService mBoundService;
	/**
	 * Set as soon as bindService is called, before the service has connected, so mBoundService may
	 * still be null while this is true.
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
	 * Flags 0 do not create the service, so this bind succeeds only because onCreate started
	 * MainService.
	 */
	private void doBindService() {
		// Bind to the service by its explicit class.
		bindService(new Intent(SupportLineActivity.this, MainService.class), mConnection, 0);
		mIsBound = true;
	}

	/**
	 * The guard keeps onPause followed by onDestroy from unbinding twice.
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

		// parseFloat accepts "1" or "1.0"; a blank or non-numeric entry keeps the
		// previously loaded value.
		settings.setValue(parseFloatOr(this.period, settings.getValue()));
		// The color saved here is the one the spinner listener last set, not the loaded one.
		settings.setColor(this.m_Color);

		// Get symbol
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The same extra as m_Symbol, so the save goes to the preferences file that onCreate
		// loaded from.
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
	 * mBoundService is null until onServiceConnected runs and again after a disconnect, so this
	 * must only run while connected.
	 */
	public void closeConnection() {
		this.mBoundService.closeConnection();
	}
}
