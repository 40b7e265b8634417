/*
 * Edits the Bears Power period and colour for one symbol. onCreate loads the settings from the
 * "Indicators." preferences file for the "Symbol" extra, fills the period field and restores the
 * spinner position. The spinner listener maps a position to m_Color and stores the position at
 * once. onPause reads the period field, copies m_Color into the settings and saves them.
 * MainService is started in onCreate, bound in onResume and unbound in onPause and onDestroy.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

public class BearsPowerActivity extends ActivityEx {
	private Spinner color;
	private EditText period;
	private int m_Color;
	private BearsPowerSettings bp;
	private String m_Symbol;
	private MainService mBoundService;
	boolean mIsBound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bears_power_activity);
		this.customizeActionBar();

		Intent launchIntent = getIntent();
		m_Symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences sharedpreferences = getSharedPreferences(
				"Indicators." + m_Symbol, Context.MODE_PRIVATE);

		startService(new Intent(this, MainService.class));

		bp = new BearsPowerSettings();
		bp.load(sharedpreferences);

		period = (EditText) findViewById(R.id.bp_period);
		color = (Spinner) findViewById(R.id.bp_color);
		// "bpColor" holds the spinner position; the default 0 is the red entry, matching the
		// settings' red default colour.
		int bpColor = sharedpreferences.getInt("bpColor", 0);
		period.setText(String.valueOf((bp.getPeriod())));
		color.setSelection(bpColor);

		color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				SharedPreferences settings = getSharedPreferences(
						"Indicators." + m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Positions 0 to 6 follow the spinner's colour order; other positions leave
				// m_Color as it was.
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
				// Only the position is committed here; the colour itself is saved with the
				// settings in onPause.
				editor.putInt("bpColor", position);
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
		// Flags 0 bind only to the service already started in onCreate; onServiceConnected then
		// sets mBoundService.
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

		// The period field must hold an integer. Integer.parseInt throws NumberFormatException on
		// empty or non-numeric text, and the loaded period is kept then.
		bp.setPeriod(parseIntOr(period, bp.getPeriod()));
		bp.setColor(m_Color);

		// Reads the same symbol as onCreate, so the settings go back to the file they were loaded
		// from.
		Intent launchIntent = getIntent();
		String symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences savedata = getSharedPreferences("Indicators."
				+ symbol, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedata.edit();
		bp.save(editor);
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
		// Requires a connected service; mBoundService is set only by onServiceConnected.
		mBoundService.closeConnection();

	}
}
