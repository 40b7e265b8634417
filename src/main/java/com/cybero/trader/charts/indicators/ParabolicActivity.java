/*
 * Settings screen for the Parabolic SAR of one symbol. onCreate loads ParabolicSettings from the
 * preferences file named Indicators. plus the Symbol extra and shows step and limit. The color
 * spinner records its choice as soon as it changes, and onPause writes all three values back into
 * the same file. MainService is started once in onCreate, bound in onResume and unbound in onPause
 * and onDestroy, with mIsBound keeping the two unbind paths from unbinding twice.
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

public class ParabolicActivity extends ActivityEx {

    private EditText limit;
    private EditText step;
    private Spinner color;
    private ParabolicSettings settings;
    private int m_Color;
    private String m_Symbol;
    private MainService mBoundService;
    boolean mIsBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.parabolicsar);
	customizeActionBar();

	Intent launchIntent = getIntent();
	// The activity must be launched with extras holding Symbol; the same value picks the
	// preferences file here and in onPause.
	m_Symbol = launchIntent.getExtras().getString("Symbol");
	SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);

	// Starting the service is needed because doBindService binds with flags 0, which does not
	// create a service that is not already running.
	startService(new Intent(this, MainService.class));

	settings = new ParabolicSettings();
	settings.load(sharedpreferences);

	limit = (EditText) findViewById(R.id.psar_limit);
	step = (EditText) findViewById(R.id.psar_step);
	color = (Spinner) findViewById(R.id.psar_color);

	// The spinner position is kept under the bare key sar_color, apart from the color value that
	// settings save, so the spinner can be restored by index.
	int idColor = sharedpreferences.getInt("sar_color", 0);
	limit.setText(String.valueOf(settings.getLimit()));
	step.setText(String.valueOf(settings.getStep()));

	color.setSelection(idColor);

	// Maps positions 0 to 6 to fixed colors; any other position leaves m_Color as it was, but the
	// position is still stored.
	color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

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
		editor.putInt("sar_color", position);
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
	// Settings are saved on every pause. A field whose text Float.parseFloat rejects keeps its loaded value.
	settings.setLimit(parseFloatOr(limit, settings.getLimit()));
	settings.setStep(parseFloatOr(step, settings.getStep()));
	settings.setColor(m_Color);
	Intent launchIntent = getIntent();
	String symbol = launchIntent.getExtras().getString("Symbol");
	SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = savedata.edit();
	settings.save(editor);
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
     * mBoundService is null until onServiceConnected runs and after disconnection, so this may
     * only be called while connected.
     */
    public void closeConnection() {

	mBoundService.closeConnection();
    }
}
