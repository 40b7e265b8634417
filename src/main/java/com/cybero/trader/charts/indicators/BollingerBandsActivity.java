/*
 * Edits the Bollinger Bands period, deviation, displace and colour for one symbol. onCreate loads
 * the settings from the "Indicators." preferences file for the "Symbol" extra, fills the three
 * text fields and restores the spinner position. The spinner listener maps a position to m_Color
 * and stores that position at once. onPause parses the text fields, copies m_Color into the
 * settings and saves them to the same file. MainService is started in onCreate, bound in onResume
 * and unbound in onPause and onDestroy.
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

public class BollingerBandsActivity extends ActivityEx {
	private Spinner color;
	private EditText period, deviation, displace;
	private int m_Color;
	private BollingerBandsSettings bb;
	private String m_Symbol;
	private MainService mBoundService;
	boolean mIsBound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bollinger_bands_activity);
		this.customizeActionBar();

		Intent launchIntent = getIntent();
		m_Symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences sharedpreferences = getSharedPreferences(
				"Indicators." + m_Symbol, Context.MODE_PRIVATE);

		startService(new Intent(this, MainService.class));

		bb = new BollingerBandsSettings();
		bb.load(sharedpreferences);

		deviation = (EditText) findViewById(R.id.bb_Deviation);
		displace = (EditText) findViewById(R.id.bb_displace);
		period = (EditText) findViewById(R.id.bb_period);
		color = (Spinner) findViewById(R.id.bb_color);

		int periodInt = bb.getPeriod();
		// "bbColor" holds the spinner position, defaulting to the blue entry. The color itself is
		// saved under "Color" by the settings object.
		int idColor = sharedpreferences.getInt("bbColor", 2);
		int displaceInt = bb.getDisplace();
		float deviationDouble = bb.getDeviation();
		period.setText(String.valueOf(periodInt));
		color.setSelection(idColor);
		displace.setText(String.valueOf(displaceInt));
		// String.valueOf on a float always shows a decimal point, so the default deviation appears
		// as "2.0".
		deviation.setText(String.valueOf(deviationDouble));

		color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				SharedPreferences settings = getSharedPreferences(
						"Indicators." + m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Positions 0 to 6 follow the spinner's colour order; any other position leaves
				// m_Color unchanged.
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
				// The colour reaches the settings only when onPause copies m_Color across.
				editor.putInt("bbColor", position);
				editor.commit();

			}

			@Override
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
		// Flags 0 do not create the service, so binding relies on the startService call in
		// onCreate.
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

		// An empty or non-numeric field keeps its previous value, and deviation accepts decimals
		// such as 2.5.
		bb.setDisplace(parseIntOr(displace, bb.getDisplace()));
		bb.setPeriod(parseIntOr(period, bb.getPeriod()));
		bb.setDeviation(parseFloatOr(deviation, bb.getDeviation()));
		bb.setColor(m_Color);

		Intent launchIntent = getIntent();
		String symbol = launchIntent.getExtras().getString("Symbol");
		SharedPreferences savedata = getSharedPreferences("Indicators."
				+ symbol, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedata.edit();
		// The settings write their keys, including "Color", into the editor, and commit writes
		// them synchronously, unlike apply.
		bb.save(editor);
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
		// Requires a connected service; mBoundService is set only in onServiceConnected and
		// cleared on disconnect.
		mBoundService.closeConnection();

	}
}
