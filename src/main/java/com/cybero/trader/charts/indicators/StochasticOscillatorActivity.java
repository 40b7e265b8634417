/*
 * Edit screen for the Stochastic Oscillator settings of one symbol, named by the intent's "Symbol"
 * extra. onCreate loads StochasticOscillatorSettings from the "Indicators.<symbol>" preferences,
 * fills the three period fields and two colour spinners, and starts MainService. onResume binds to
 * the service. onPause unbinds, copies the fields and chosen colours into the settings and saves
 * them to the same file. The p_color spinner supplies the D line colour and k_color the K line
 * colour, and each spinner's position is kept under its own key for restoring the selection.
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

public class StochasticOscillatorActivity extends ActivityEx {
    private StochasticOscillatorSettings settings;

    private String m_Symbol;
    /**
     * Colour for the D line, set by the p_color listener. It holds its field default of 0 until
     * that listener runs.
     */
    private int m_pColor;
    /**
     * Colour for the K line, set by the k_color listener in the same way.
     */
    private int m_kColor;

    private Spinner p_color;
    private Spinner k_color;
    private EditText smoothing;
    private EditText k_adjuct;
    private EditText d_adjuct;

    private MainService mBoundService;
    boolean mIsBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stochastic_oscillator_activity);
        customizeActionBar();

        Intent launchIntent = getIntent();
        m_Symbol = launchIntent.getExtras().getString("Symbol");

        SharedPreferences sharedpreferences = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);

        // doBindService binds with flags 0, which does not create the service, so the service must
        // already be running from this call.
        startService(new Intent(this, MainService.class));

        settings = new StochasticOscillatorSettings();
        settings.load(sharedpreferences);

        d_adjuct = (EditText) findViewById(R.id.so_d_adjuct);
        k_adjuct = (EditText) findViewById(R.id.so_k_adjuct);
        smoothing = (EditText) findViewById(R.id.so_smoothing);
        p_color = (Spinner) findViewById(R.id.so_p_color);
        k_color = (Spinner) findViewById(R.id.so_k_color);

        // Both keys fall back to position 0 when nothing has been stored yet, which selects the
        // first colour.
        int idpColor = sharedpreferences.getInt("so_pcolor", 0);
        int idkColor = sharedpreferences.getInt("so_kcolor", 0);

        d_adjuct.setText(String.valueOf(settings.getDAdjust()));
        k_adjuct.setText(String.valueOf(settings.getKAdjust()));
        smoothing.setText(String.valueOf(settings.getSmoothing()));

        p_color.setSelection(idpColor);
        k_color.setSelection(idkColor);

        // Positions 0 to 6 map to fixed colours. A position outside that range is still stored but
        // leaves m_pColor unchanged.
        p_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                if (position == 0)
                    m_pColor = Color.RED;
                if (position == 1)
                    m_pColor = Color.GREEN;
                if (position == 2)
                    m_pColor = Color.BLUE;
                if (position == 3)
                    m_pColor = Color.rgb(255, 170, 0);
                if (position == 4)
                    m_pColor = Color.rgb(255, 107, 210);
                if (position == 5)
                    m_pColor = Color.rgb(130, 255, 232);
                if (position == 6)
                    m_pColor = Color.rgb(238, 204, 255);
                editor.putInt("so_pcolor", position);
                editor.commit();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Uses the same position-to-colour mapping as the p_color listener, writing m_kColor and
        // the "so_kcolor" position.
        k_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences settings = getSharedPreferences("Indicators." + m_Symbol, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                if (position == 0)
                    m_kColor = Color.RED;
                if (position == 1)
                    m_kColor = Color.GREEN;
                if (position == 2)
                    m_kColor = Color.BLUE;
                if (position == 3)
                    m_kColor = Color.rgb(255, 170, 0);
                if (position == 4)
                    m_kColor = Color.rgb(255, 107, 210);
                if (position == 5)
                    m_kColor = Color.rgb(130, 255, 232);
                if (position == 6)
                    m_kColor = Color.rgb(238, 204, 255);
                editor.putInt("so_kcolor", position);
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
        // Called from both onPause and onDestroy. The flag limits unbindService to one call per
        // bind.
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

        // The colours come from the spinner listeners, not from the loaded settings, so an
        // untouched spinner saves whatever its field holds.
        settings.setDColor(m_pColor);
        settings.setKColor(m_kColor);
        // A field that does not hold an integer when the screen pauses keeps its previous value.
        settings.setDAdjust(parseIntOr(d_adjuct, settings.getDAdjust()));
        settings.setKAdjust(parseIntOr(k_adjuct, settings.getKAdjust()));
        settings.setSmoothing(parseIntOr(smoothing, settings.getSmoothing()));
        settings.setDColor(m_pColor);
        settings.setKColor(m_kColor);


        // The symbol is read again from the intent, so the save targets the same preference file
        // that onCreate loaded from.
        Intent launchIntent = getIntent();
        String symbol = launchIntent.getExtras().getString("Symbol");
        SharedPreferences savedata = getSharedPreferences("Indicators." + symbol, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedata.edit();

        settings.save(editor);
        // commit writes synchronously, before onPause returns.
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
     * Valid only while bound, because mBoundService is null before onServiceConnected and after
     * onServiceDisconnected.
     */
    public void closeConnection() {
        mBoundService.closeConnection();
    }
}
