/*
 * Shows one instrument's chart. onCreate reads the symbol, display name, decimals and per-symbol
 * interval from the CybeRoPrefs preferences, builds the chart view, and wires the interval radio
 * buttons, the fix toggle and the buttons that open the drawing and indicator screens. Data comes
 * from MainService: each resume binds to it, and on connection mHandler becomes the service's
 * notifyHandler and the chart is started for the current symbol and interval. The handler then
 * takes signal updates, new bars (refreshing bid, ask and position first) and new-version notices.
 * Drawn objects are saved to and reloaded from Chart.<symbol>.Global around screen changes,
 * interval switches and pauses, and an object being edited elsewhere passes through the separate
 * SelectedObject preferences.
 */
package com.cybero.trader.charts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.charts.indicators.Indicator;
import com.cybero.trader.charts.indicators.IndicatorSettings;
import com.cybero.trader.charts.indicators.IndicatorsActivity;
import com.cybero.trader.charts.interactive.DrawGroupActivity;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Position;
import com.cybero.trader.model.Signal;
import com.cybero.trader.ui.Connection;
import com.cybero.trader.ui.types.ChartBars;
import com.cybero.trader.ui.types.DeltaData;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "UseValueOf" })
public final class ChartActivity extends ActivityEx {
	public final static String LOG_TAG = "BadTest";
	MainService mBoundService;
	// True between doBindService and doUnbindService, so unbindService is called only once per
	// bind.
	boolean mIsBound = false;
	private ProgressDialog progressDialog;
	private Chart m_Chart;
	private String symbol;
	private String displayName;
	private RadioGroup mIntervalRadioGroup;
	private RadioButton[] mIntervalButtons;
	private Button btn_indicator;
	private Button btn_order;
	private LinearLayout chartview;
	private Instrument positionInstrument;
	private Position findPosition;
	private ToggleButton btn_fix;
	private int m_StateFix;
	private Context m_Context;
	// Passed to the chart constructor and left at None in this class.
	ChartObjectType type = ChartObjectType.None;

	public static final int IDM_PARAMETERS = 1;
	public static final int IDM_PARAMETERS1 = 2;
	public static final int IDM_PARAMETERS3 = 3;

	// Signals from the latest delta data; loadRows replaces this list rather than merging into it.
	private List<Signal> quotesSignal = new ArrayList<Signal>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Context = getBaseContext();
		// Fallbacks for a first run: symbol EURUSD and 4 decimals, used when CybeRoPrefs has no
		// PositionName or PositionDecimals.
		symbol = "EURUSD";
		displayName = null;
		int decimals = 4;

		SharedPreferences settings = getSharedPreferences("CybeRoPrefs",
				MODE_PRIVATE);
		getIntent().getExtras();
		symbol = settings.getString("PositionName", symbol);
		displayName = settings.getString("PositiondisplayName", displayName);
		decimals = settings.getInt("PositionDecimals", decimals);
		String s = "Chart." + symbol + ".Interval";
		String sCount = "Chart." + symbol + ".IntervalCount";
		int interval = settings.getInt(s, 60);
		// With no stored button index, the index is derived from the interval; for the default 60
		// that gives 4, the fifth button.
		int intervalCount = settings.getInt(sCount,
				getNumberFromInterval(interval));

		if (displayName == null)
			displayName = symbol;

		setContentView(R.layout.chart_panel);
		customizeActionBar();
		initSideBar();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Position i in this array selects interval getIntervalFromNumber(i), so index 0 means 1
		// and index 7 means 10080.
		mIntervalButtons = new RadioButton[8];
		mIntervalButtons[0] = (RadioButton) findViewById(R.id.radio0);
		mIntervalButtons[1] = (RadioButton) findViewById(R.id.radio1);
		mIntervalButtons[2] = (RadioButton) findViewById(R.id.radio2);
		mIntervalButtons[3] = (RadioButton) findViewById(R.id.radio3);
		mIntervalButtons[4] = (RadioButton) findViewById(R.id.radio4);
		mIntervalButtons[5] = (RadioButton) findViewById(R.id.radio5);
		mIntervalButtons[6] = (RadioButton) findViewById(R.id.radio6);
		mIntervalButtons[7] = (RadioButton) findViewById(R.id.radio7);

		m_StateFix = settings.getInt("m_StateFix", 0);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						DrawGroupActivity.class);
				intent.putExtra("instrument_display_name", displayName);
				intent.putExtra("instrument_name", symbol);
				// Saves the drawn objects so loadObjects can restore them on resume, and clears
				// the selection before leaving.
				saveObjects();
				m_Chart.setSelected(null);
				ChartActivity.this.startActivity(intent);

			}
		});
		btn_fix = (ToggleButton) findViewById(R.id.chart_bar);
		// A stored value other than 0 or 1 leaves the toggle as the layout sets it.
		if (m_StateFix == 0)
			btn_fix.setChecked(false);
		else if (m_StateFix == 1)
			btn_fix.setChecked(true);

		btn_fix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the stored flag changes here; onPause writes 0 again, so a checked state
				// lasts only while the activity stays in front.
				if (isChecked) {
					SharedPreferences settings = getSharedPreferences(
							"CybeRoPrefs", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("m_StateFix", 1);
					editor.commit();
				} else {
					SharedPreferences settings = getSharedPreferences(
							"CybeRoPrefs", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("m_StateFix", 0);
					editor.commit();
				}
			}
		});
		// The stored index must lie in 0..7 because it indexes the eight buttons; checking it
		// before the group listener is attached does not call updateChartInterval.
		mIntervalButtons[intervalCount].setChecked(true);
		mIntervalRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mIntervalRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						if (rb != null) {
							// Finds the checked button's position and maps it to an interval; an
							// id not among the eight leaves the chart unchanged.
							for (int i = 0; i < mIntervalButtons.length; i++)
								if (rb.equals(mIntervalButtons[i])) {
									int interval = getIntervalFromNumber(i);
									updateChartInterval(interval, i);

									break;
								}
						}
					}
				});

		// API levels below 5 get Chart, later ones get ChartHightApi.
		if (Build.VERSION.SDK_INT < 5)
			m_Chart = new Chart(this, symbol, displayName, decimals, interval,
					type);
		else
			m_Chart = new ChartHightApi(this, symbol, displayName, decimals,
					interval, type);

		m_Chart.setFlagMode(2);

		chartview = (LinearLayout) findViewById(R.id.chart);
		chartview.addView(m_Chart);

		btn_indicator = (Button) findViewById(R.id.chart_indicator);
		btn_indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						IndicatorsActivity.class);
				intent.putExtra("symbol", m_Chart.getSymbol());
				saveObjects();
				m_Chart.setSelected(null);
				v.getContext().startActivity(intent);
			}
		});
		// Starts the service so it runs on its own; doBindService binds with no flags and so only
		// connects to a service that already exists.
		this.startService(new Intent(this, MainService.class));
	}

	// Maps a button or dialog index to its interval: 0..7 give 1, 5, 15, 30, 60, 240, 1440 and
	// 10080, and any other number gives 1.
	private int getIntervalFromNumber(int number) {
		int interval = 1;
		switch (number) {
		case 0:
			interval = 1;
			break;
		case 1:
			interval = 5;
			break;
		case 2:
			interval = 15;
			break;
		case 3:
			interval = 30;
			break;
		case 4:
			interval = 60;
			break;
		case 5:
			interval = 240;
			break;
		case 6:
			interval = 1440;
			break;
		case 7:
			interval = 10080;
			break;
		}

		return interval;
	}

	// Inverse of getIntervalFromNumber, e.g. 240 gives 5; values not in the table, including 1,
	// give 0.
	private int getNumberFromInterval(int interval) {
		int number = 0;
		switch (interval) {
		case 5:
			number = 1;
			break;
		case 15:
			number = 2;
			break;
		case 30:
			number = 3;
			break;
		case 60:
			number = 4;
			break;
		case 240:
			number = 5;
			break;
		case 1440:
			number = 6;
			break;
		case 10080:
			number = 7;
			break;
		}

		return number;
	}

	private void updateChartInterval(int interval, int intervalCount) {
		// Does nothing when the interval is unchanged, which also stops the setChecked call below
		// from looping back through the radio listener.
		if (interval != m_Chart.getInterval()) {
			// Objects are saved under the symbol-wide key before the switch and reloaded after it,
			// so drawings survive the interval change.
			saveObjects();
			m_Chart.setInterval(interval);

			String s = "Chart." + m_Chart.getSymbol() + ".Interval";
			String sCount = "Chart." + m_Chart.getSymbol() + ".IntervalCount";
			SharedPreferences settings = getSharedPreferences(
					"CybeRoPrefs", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(s, interval);
			editor.putInt(sCount, intervalCount);
			editor.commit();
			// Rebinding makes onServiceConnected run again, and its loadData call starts the chart
			// with the new interval.
			doUnbindService();
			doBindService();
			loadObjects();
			// Keeps the radio group in step when the change came from the interval dialog; when it
			// came from the radio group the button is already checked.
			RadioButton rb = mIntervalButtons[intervalCount];
			if (!rb.isChecked())
				rb.setChecked(true);
		}
	}

	void loadDataSignal() {
		// Signals are loaded only while the trader exists and is online.
		if (mBoundService != null && mBoundService.getTrader() != null
				&& mBoundService.getTrader().isOnline()) {
			DeltaData delta_data = mBoundService.getTrader().getDeltaData();
			loadRows(delta_data);
		}
	}

	private void loadRows(DeltaData data) {
		quotesSignal.clear();
		quotesSignal = data.getSignals();

		// Null entries are skipped; each signal is started with the base context and its own name.
		for (Signal signal : quotesSignal) {
			if (signal != null)
				signal.startSignal(getBaseContext(), signal.getName());
		}

	}

	// Reads the symbol again from PositionName rather than using the field, and needs
	// mBoundService to be non-null, which the message handler checks before calling.
	void update() {
		SharedPreferences settings = getSharedPreferences("CybeRoPrefs",
				MODE_PRIVATE);
		String symbol = settings.getString("PositionName", "EURUSD");
		positionInstrument = mBoundService.getTrader().getInstruments()
				.find(symbol);
		if (positionInstrument != null) {
			// If the lookup throws, the trace is printed and findPosition keeps its earlier value.
			try {
				findPosition = mBoundService.getTrader().getCurrentAccount()
						.getPositions().find(positionInstrument);
			} catch (Exception e) {
				e.printStackTrace();
			}

			m_Chart.setBid(positionInstrument.formatValue(positionInstrument
					.getBid()));
			m_Chart.setAsk(positionInstrument.formatValue(positionInstrument
					.getAsk()));

			// The position price is shown only when the current account holds a position in this
			// instrument.
			if (findPosition != null)
				m_Chart.setPosition(positionInstrument
						.formatValue(findPosition.getPrice()));
		}

	}

	// Hands the bars and their clear flag to the chart on the UI thread.
	private void loadChartData(final ChartBars cb) {
		runOnUiThread(new Runnable() {
			public void run() {
				m_Chart.Update(cb.bars, cb.clear);
			}
		});
	}

	private void loadData() {
		if (mBoundService != null) {
			// Without a trader or account, the connection screen opens with first_connect set and
			// this activity finishes; with an offline trader, nothing is requested.
			if (mBoundService.getTrader() == null
					|| mBoundService.getTrader().getCurrentAccount() == null) {
				Intent intent = new Intent(ChartActivity.this,
						Connection.class);
				intent.putExtra("first_connect", true);
				ChartActivity.this.startActivity(intent);
				ChartActivity.super.finish();
			} else if (mBoundService.getTrader().isOnline())
				mBoundService.getTrader().startChart(m_Chart.getSymbol(),
						m_Chart.getInterval());
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// delta data with signals
			case 6:
				DeltaData delta_data = (DeltaData) msg.obj;
				if (delta_data != null)
					loadRows(delta_data);
				break;

			// new chart bars
			case 11:
				// Quotes are refreshed before the new bars are drawn.
				if (mBoundService != null) {
					update();
				}

				loadChartData((ChartBars) msg.obj);
				break;

			// new application version available
			case 10:
				String new_version = (String) msg.obj;
				onNewVersionAvailable(new_version);
				break;
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((MainService.LocalBinder) service).getService();
			// Routes the service's messages to mHandler; doUnbindService removes it again.
			mBoundService.notifyHandler = mHandler;

			// loadData may finish this activity and open the connection screen instead.
			loadData();
			if (mBoundService != null)
				loadDataSignal();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	private void doBindService() {
		bindService(new Intent(ChartActivity.this, MainService.class),
				mConnection, 0);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// The handler is cleared only if it is still this activity's, so a handler set by
			// another client stays in place.
			if (mBoundService != null && mBoundService.notifyHandler == mHandler)
				mBoundService.notifyHandler = null;
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onPause() {
		// Unbinding first stops service messages before state is saved.
		doUnbindService();
		super.onPause();
		SharedPreferences settings = getSharedPreferences("CybeRoPrefs",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Resets the mouse action and fix toggle for the next resume, which reads both keys.
		editor.putInt("NumberObjectType", 0);
		editor.putInt("m_StateFix", 0);
		editor.commit();
		m_Chart.saveBarData();
		saveObjects();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// bindService connects asynchronously, and unbindService does not call
		// onServiceDisconnected. After an earlier pause, mBoundService still holds the old
		// reference and data is requested at once; on the first resume it is null and
		// onServiceConnected does the loading.
		doBindService();

		if (mBoundService != null) {
			loadData();
			loadDataSignal();
		}

		try {
			// Objects and indicators are rebuilt from preferences on every resume, so changes made
			// in the indicator or drawing screens appear here.
			m_Chart.removeChartObjects();
			recreateIndicators();
			loadObjects();

			SharedPreferences settings = getSharedPreferences(
					"CybeRoPrefs", MODE_PRIVATE);
			String s = "Chart." + m_Chart.getSymbol() + ".Interval";
			int ChartInterval = settings.getInt(s, 60);
			m_Chart.setInterval(ChartInterval);
			m_StateFix = settings.getInt("m_StateFix", 0);

			int numericType = settings.getInt("NumberObjectType", 0);
			// The stored number is a ChartObjectType ordinal; onPause and onDestroy store 0.
			m_Chart.setMouseAction(ChartObjectType.values()[numericType]);

			if (m_StateFix == 0) {
				btn_fix.setChecked(false);
			} else if (m_StateFix == 1) {
				btn_fix.setChecked(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.v(LOG_TAG, " Oshibka");
		}
	}

	@Override
	protected void onDestroy() {
		SharedPreferences settings2 = getSharedPreferences(
				"CybeRoPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings2.edit();
		editor.putInt("NumberObjectType", 0);
		editor.commit();
		SharedPreferences sp = getSharedPreferences("SelectedObject",
				MODE_PRIVATE);
		// Drops any pending edited object so it is not applied on a later start.
		sp.edit().clear().commit();
		saveObjects();
		doUnbindService();
		super.onDestroy();
	}

	private void loadSelectedObject() {
		Log.e("Chart", "LoadSelectedObject");
		SharedPreferences sp = getSharedPreferences("SelectedObject",
				MODE_PRIVATE);
		// -1 means no object is waiting. Otherwise the saved state of the object with that id is
		// applied and its draw position restored, keeping the current position when none was
		// stored.
		int id = sp.getInt("oid", -1);
		if (id >= 0) {
			ChartObject selected = m_Chart.getObjectByID(id);
			if (selected != null) {
				selected.loadObject(sp, selected.getName());
				int curPosition = m_Chart.getPositionDrawObject();
				int position = sp.getInt("PositionDrawObject",
						curPosition);
				m_Chart.setPositionDrawObject(position);
			}
		}
		// Cleared in every case, so a pending edit is applied at most once.
		sp.edit().clear().commit();
	}

	// Indicator settings are stored per symbol in "Indicators.<symbol>". Each non-embedded
	// indicator takes the next zone, from 1 up to 3. Once 3 are used, the remaining enabled
	// indicators are not added.
	private void recreateIndicators() {
		Log.e("Chart", "RecreateIndicators");
		m_Chart.clearIndicators();
		IndicatorSettings[] settings = IndicatorSettings.CreateIndicators();

		String symbol = m_Chart.getSymbol();
		String preferencesName = "Indicators." + symbol;
		SharedPreferences sp = getSharedPreferences(preferencesName,
				MODE_PRIVATE);

		int zone = 1;
		for (IndicatorSettings inset : settings) {
			inset.load(sp);
			if (inset.getEnabled()) {
				Indicator induc = inset.create();
				m_Chart.add(induc);
				induc.setSeries(m_Chart.getSeries());
				if (!induc.getEmbedded()) {
					// Embedded indicators take no zone and do not advance the counter; e.g.
					// enabled A (own zone), B (embedded) and C (own zone) give A zone 1 and C zone
					// 2.
					induc.setZone(m_Chart.getZones()[zone]);
					zone++;
					if (zone >= 4)
						return;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chart_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The interval item opens dialog 0 and the chartobj item opens dialog 1.
		if (item.getItemId() == R.id.interval)
			showDialog(0);

		if (item.getItemId() == R.id.indicator) {
			Intent intent = new Intent(ChartActivity.this,
					IndicatorsActivity.class);
			intent.putExtra("symbol", m_Chart.getSymbol());
			ChartActivity.this.startActivity(intent);
		}

		if (item.getItemId() == R.id.chartobj)
			showDialog(1);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case 0:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources()
					.getString(R.string.intervals_prompt));
			CharSequence[] list = getResources().getTextArray(
					R.array.chart_intervals);
			// The picked position is used like a radio button index, e.g. item 6 gives 1440.
			builder.setItems(list, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					int interval = getIntervalFromNumber(item);
					updateChartInterval(interval, item);
				}
			});
			builder.setCancelable(true);
			dialog = builder.create();
			break;

		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.select_obj_prompt));
			CharSequence[] listObj = getResources().getTextArray(
					R.array.obj_select_event);
			builder.setItems(listObj, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					ChartObject selected = m_Chart.getSelected();
					// Item 0 edits the selected object and item 1 removes it; with nothing
					// selected, neither does anything.
					switch (item) {
					case 0:
						if (selected != null) {
							// The object's state, draw position and id go to SelectedObject, where
							// loadSelectedObject reads them back on the next resume.
							SharedPreferences prefs = getSharedPreferences(
									"SelectedObject", MODE_PRIVATE);
							selected.saveObject(prefs, selected.getName());
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("PositionDrawObject",
									m_Chart.getPositionDrawObject());
							editor.putInt("oid", selected.getObjectID());
							editor.commit();
							Log.e("Chart", "EditSelectedObject");
							Intent intent = new Intent(m_Context,
									selected.getActivityClass());
							m_Chart.setSelected(null);
							ChartActivity.this.startActivity(intent);
						}
						break;
					case 1:
						if (selected != null) {
							m_Chart.removeSelectedObject();
						}
						break;
					}
				}
			});
			builder.setCancelable(true);
			dialog = builder.create();
			break;
		default:
			// Any other id returns progressDialog.
			dialog = progressDialog;
		}
		return dialog;
	}

	private void loadObjects() {
		Log.e("Chart", "LoadObjects");
		// Existing objects are removed first so loading starts from an empty chart.
		m_Chart.removeChartObjects();
		SharedPreferences sp = getSharedPreferences("CybeRoPrefs",
				MODE_PRIVATE);
		// The key depends only on the symbol, so all intervals share one set of objects.
		String key = "Chart." + m_Chart.getSymbol() + ".Global";
		m_Chart.loadObjects(sp, key);
		// The pending edit is applied after the objects are loaded, because it looks its object up
		// by id.
		loadSelectedObject();
	}

	private void saveObjects() {
		Log.e("Chart", "SaveObjects");
		SharedPreferences sp = getSharedPreferences("CybeRoPrefs",
				MODE_PRIVATE);
		String key = "Chart." + m_Chart.getSymbol() + ".Global";
		m_Chart.saveObjects(sp, key);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

}
