/*
 * Settings screen for the Fractals indicator of one symbol, read from the "Symbol" intent extra.
 * The spinner position is saved at once under "f_Color" in the preferences file
 * "Indicators.<symbol>", and the listener maps it to a color kept in m_Color. On pause that color
 * is copied into a FractalsSettings and saved to the same file. MainService is started in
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

public class FractalsActivity extends ActivityEx {
	private FractalsSettings fractalsSettings;

	private Spinner color_spin;

	private MainService mBoundService;

	private int m_Color;
	private String m_Symbol;

	/**
	 * Guards doUnbindService, because onPause and onDestroy both unbind; only the first call after
	 * a bind reaches unbindService.
	 */
	boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast requires the bound service to hand back a MainService.LocalBinder.
			mBoundService = ((MainService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fractals_activity);

		customizeActionBar();

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// The launching intent must carry a "Symbol" extra, since the symbol names the preferences
		// file used here and in onPause.
		m_Symbol = extras.getString("Symbol");

		SharedPreferences settings = getSharedPreferences("Indicators."
				+ this.m_Symbol, Context.MODE_PRIVATE);

		// The service is started explicitly because doBindService binds with flags 0, which does
		// not create the service.
		startService(new Intent(this, MainService.class));

		this.fractalsSettings = new FractalsSettings();

		this.fractalsSettings.load(settings);

		color_spin = (Spinner) findViewById(R.id.f_color);

		// The stored value is the spinner position, not the color; 0 selects the first entry when
		// nothing was saved.
		int idColor = settings.getInt("f_Color", 0);

		color_spin.setSelection(idColor);

		color_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences settings = getSharedPreferences("Indicators."
						+ m_Symbol, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Positions map to fixed colors, for example 3 to rgb(255, 170, 0). A position
				// above 6 leaves m_Color unchanged, though that position is still saved.
				if (position == 0)
					m_Color = Color.RED;
				if (position == 1)
					m_Color = Color.GREEN;
				if (position == 2)
					m_Color = Color.BLUE;
				if (position == 3)
					m_Color = Color.rgb(255, 170, 0);
				if (position == 4)
					m_Color = Color.rgb(255, 107, 210);
				if (position == 5)
					m_Color = Color.rgb(130, 255, 232);
				if (position == 6)
					m_Color = Color.rgb(238, 204, 255);

				editor.putInt("f_Color", position);
				// commit writes synchronously, so the position is on disk before the listener
				// returns.
				editor.commit();

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void doBindService() {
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

		// The spinner's color replaces the loaded one before save, so the saved settings reflect
		// the user's last choice.
		this.fractalsSettings.setColor(m_Color);

		Intent i = getIntent();
		Bundle extras = i.getExtras();
		String symbol = extras.getString("Symbol");

		// We need an Editor object to make preference changes.
		SharedPreferences savedata = getSharedPreferences("Indicators."
				+ symbol, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedata.edit();
		this.fractalsSettings.save(editor);

		// Commit the edits!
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
	 * Needs a live connection: mBoundService is null before onServiceConnected and after a
	 * disconnect.
	 */
	public void closeConnection() {
		mBoundService.closeConnection();
	}
}
