/*
 * Configuration screen for a home-screen app widget: the user picks a group in a spinner, then an
 * instrument from the list, and the choice is stored for that widget. Each spinner selection maps
 * the position to a group code and runs getSt on a worker thread; getSt downloads a
 * semicolon-separated instrument list over HTTP, caches it in the cache directory and fills the
 * list's backing array with the deltas of that group, falling back to the cache when the request
 * fails. Tapping a row maps the delta back to an instrument name, saves it in per-widget
 * SharedPreferences, refreshes the widget and returns RESULT_OK with the widget ID.
 */
package com.cybero.trader;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class GroupActivity extends ActivityEx
{

    private Spinner proj_spin;
    private ArrayList<String> m_NameInstrument;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * Widget being configured, from the launching intent; stays INVALID_APPWIDGET_ID when the
     * extra is missing.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Scratch token list, cleared and refilled for every parsed line by getSt and loadData.
     */
    private ArrayList<String> m_List = new ArrayList<>();
    /**
     * All instruments of the last download or cache load, each holding name, group code and delta.
     */
    private ArrayList<Instrument> m_InstrList = new ArrayList<>();
    /**
     * Group code of the current spinner selection; getSt filters on this field rather than on its
     * numberGroup argument, which receives the same value.
     */
    private String counter = "1";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // A cancelled result is set first, so leaving the screen before a row is picked reports
        // failure to the widget host.
        setResult(RESULT_CANCELED);


        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget ID there is nothing to configure; finish only schedules closing, so the
        // rest of onCreate still runs.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }


        setContentView(R.layout.select_group);
        customizeActionBar();

        proj_spin = (Spinner) findViewById(R.id.groupItem1);

        // Position 2 maps to group code "1", matching counter's initial value.
        proj_spin.setSelection(2);

        listView = (ListView) findViewById(R.id.itemList1);

        m_NameInstrument = new ArrayList<>();

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row text is a delta, so the name is found by matching getDelta; with
                        // several matches the last one wins, and name stays null if none match.
                        String InstrName = parent.getAdapter().getItem(position).toString();
                        String name = null;

                        if (m_InstrList != null)
                        {
                            for (Instrument instr : m_InstrList){
                                if (instr.getDelta().equals(InstrName)) name =  instr.getName().toString();
                            }
                        }

                        // Both the preferences file and the key carry the widget ID, so each
                        // widget instance keeps its own instrument.
                        SharedPreferences settings = getSharedPreferences("Instrument" + mAppWidgetId, MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("NameInstr" + mAppWidgetId, name);
                        editor.commit();

                        Context context = GroupActivity.this;
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        RemoteViews views = new RemoteViews(context.getPackageName(),
                                R.layout.main);
                        appWidgetManager.updateAppWidget(mAppWidgetId, views);

                        // The host expects the widget ID back in the result to accept the
                        // configuration.
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                        setResult(RESULT_OK, resultValue);
                        finish();
                    }
                });

        // Built once over m_NameInstrument, which getSt clears and refills in place.
        if (m_NameInstrument != null) {
            adapter = new InstrumentAdapter(this, m_NameInstrument);
        }

        proj_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id)
            {
                // Fixed position-to-code table, for example position 0 gives group "6" and
                // position 3 gives "2"; a position above 6 keeps the previous code.
                if (position == 0) counter="6";
                if (position == 1) counter="3";
                if (position == 2) counter="1";
                if (position == 3) counter="2";
                if (position == 4) counter="8";
                if (position == 5) counter="5";
                if (position == 6) counter="4";

                // getSt's request runs on its own thread. Until it ends, the list shows no adapter
                // and the spinner takes no other group, so nothing reads the lists it refills.
                proj_spin.setEnabled(false);
                listView.setAdapter(null);
                new Thread(new Runnable() {
                    public void run() {
                        getSt(counter, view);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (adapter != null) listView.setAdapter(adapter);
                                proj_spin.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Fetches the full instrument list, caches it, and fills m_NameInstrument with the deltas of
     * the selected group. It blocks until the request completes, so it runs off the main thread,
     * and falls back to the cache on I/O errors.
     */
    public void getSt(String numberGroup, View view) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://quotes.example:8209/InstrumentList.aspx");

        // Proxy.getDefaultPort returns -1 when no system proxy is set, so the proxy route is only
        // added for a positive port.
        int portOfProxy = Proxy.getDefaultPort();
        if (portOfProxy > 0) {

            HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), portOfProxy);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        try {
            HttpResponse response = httpClient.execute(post);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "utf-8"));

            // The lists are cleared and rebuilt only on status 200.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                m_InstrList.clear();
                m_NameInstrument.clear();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    m_List.clear();
                    // StringTokenizer skips empty fields, so "A;;B" yields two tokens and is
                    // dropped by the size check; the first three tokens are name, group code and
                    // delta.
                    StringTokenizer st = new StringTokenizer(line, ";");
                    while (st.hasMoreElements()) {
                        m_List.add(st.nextToken().toString());
                    }
                    if (m_List.size() >= 3) {
                        m_InstrList.add(new Instrument(m_List.get(0), m_List.get(1), m_List.get(2),null, null, null, null));
                    }
                }
            }
            if (m_InstrList !=null)   {
                // Overwrites the cache file with whatever m_InstrList now holds.
                saveData(view);
            }

            if (m_InstrList != null)
            {
                for (Instrument instr : m_InstrList){
                    // Keeps the deltas whose group code equals counter, for example a line "A;1;B"
                    // contributes "B" when counter is "1".
                    if (instr.getData().equals(counter)) m_NameInstrument.add(instr.getDelta());
                }
            }

        } catch (IOException e) {
            // Aborting releases the request before the cached copy is used instead.
            post.abort();
            e.printStackTrace();
            m_InstrList.clear();
            // loadData never returns null, so this branch always reloads from the cache; with no
            // cache file both lists end up empty.
            if (loadData(view) !=null) {
                m_InstrList = loadData(view);
                m_NameInstrument.clear();
                for (Instrument instr : m_InstrList){
                    if (instr.getData().equals(counter)) m_NameInstrument.add(instr.getDelta());
                }
            }
        } finally {
            // Runs on every path, closing the client's connections after success or failure.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Layout: an object stream header, an int count, then one "name;group;delta" UTF string per
     * instrument, which is exactly what loadData reads; any write failure is ignored.
     */
    void saveData(View view)
    {
        File out = new File(view.getContext().getCacheDir(), "InstrList.txt");

        try {
            BufferedOutputStream bos =  new  BufferedOutputStream( new FileOutputStream( out ) );
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            int count = m_InstrList.size();
            oos.writeInt(count);

            for (Instrument instr : m_InstrList) {
                String line = instr.getName() + ";" + instr.getData() + ";" + instr.getDelta();
                oos.writeUTF(line);
            }

            oos.close();
        } catch (Exception e) {

        }
    }

    /**
     * Clears and refills m_InstrList in place and returns that same list, never null; a missing
     * file gives an empty list, and a failure mid-read keeps only the entries read so far.
     */
    ArrayList<Instrument> loadData(View view){
        m_InstrList.clear();
        File in = new File(view.getContext().getCacheDir(), "InstrList.txt");

        if (in.exists()){
            try {
                BufferedInputStream bos =  new  BufferedInputStream( new FileInputStream( in ) );
                ObjectInputStream oos = new ObjectInputStream(bos);

                int count = oos.readInt();
                for (int i=0; i< count; i++){
                    String line = oos.readUTF();
                    StringTokenizer st = new StringTokenizer(line, ";");
                    m_List.clear();
                    while (st.hasMoreElements()) {
                        m_List.add(st.nextToken().toString());
                    }
                    // Expects three tokens per stored line; a shorter line throws, and the catch
                    // ends the loop.
                    m_InstrList.add(new Instrument(m_List.get(0), m_List.get(1), m_List.get(2),null, null, null, null));
                }

                oos.close();
            } catch (Exception e) {

            }
        }
        return m_InstrList;
    }
}
