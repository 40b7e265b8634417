/*
 * Shows and edits the Standard Deviation indicator settings for one symbol, taken from the
 * launching intent's "Symbol" extra. onCreate loads StandardDeviationSettings from the
 * "Indicators.<symbol>" preference file, fills the length field and the colour spinner, and starts
 * MainService. onResume binds to that service, and onPause unbinds and writes the edited length
 * and colour back to the same file. The spinner position and the colour value are stored apart,
 * with the position under "sd_color" so the spinner can be restored on the next launch.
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

public class StandardDeviationActivity extends ActivityEx {
    private StandardDeviationSettings settings;

    private String m_Symbol;
    /**
     * Colour value chosen through the spinner listener. It keeps its field default of 0 until that
     * listener runs, and onPause saves whatever it holds.
     */
    private int m_Color;

    private Spinner color;
    private EditText period;

    private MainService mBoundService;
    /**
     * Set as soon as the bind is requested, not when the connection arrives, so doUnbindService
     * can pair each bind with exactly one unbind.
     */
    boolean mIsBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.standard_deviation_activity);
        customizeActionBar();

        Intent launchIntent = getIntent();
        m_Symbol = launchIntent.getExtras().getString("Symbol");

        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);

        // doBindService binds with flags 0, which does not create the service, so starting it here
        // is what lets the later bind attach.
        startService(new Intent(this, MainService.class));

        settings = new StandardDeviationSettings();
        settings.load(sharedpreferences);

        period = (EditText) findViewById(R.id.sd_lenght);
        color = (Spinner) findViewById(R.id.sd_color);

        int idColor = sharedpreferences.getInt("sd_color", 0);


        period.setText(String.valueOf(settings.getLength()));

        color.setSelection(idColor);


        // Positions 0 to 2 map to red, green and blue, and 3 to 6 map to fixed RGB values. Any
        // other position leaves m_Color unchanged but is still stored.
        color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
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
                editor.putInt("sd_color", position);
                // commit writes synchronously, so the chosen position is on disk before the
                // listener returns.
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
        // Both onPause and onDestroy call this, and the flag turns the second call into a no-op.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((MainService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {

            mBoundService = null;
        }
    };

    @Override
    protected void onPause() {
        doUnbindService();
        super.onPause();

        // The length loaded in onCreate is passed as the fallback value for the text field.
        settings.setLength(parseIntOr(period, settings.getLength()));

        settings.setColor(m_Color);

        // The symbol is read again from the intent, so the save targets the same preference file
        // that onCreate loaded from.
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
     * mBoundService is null before onServiceConnected and again after onServiceDisconnected, so
     * this works only while connected.
     */
    public void closeConnection() {
        mBoundService.closeConnection();
    }
}
