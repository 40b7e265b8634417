/*
 * Shows the signals of one group as a checkbox list and keeps the user's subscriptions in step
 * with the running MainService. onCreate starts and binds the service, and only when the
 * connection callback arrives are the group's signals and the current subscription set fetched and
 * the adapter attached, so the list stays empty until then. Each checkbox toggle updates the local
 * name set and forwards that single change to the service. onPause pushes the whole set back
 * before unbinding, and onResume binds again, which fires another connection callback that
 * rebuilds the list from fresh service data.
 */
package com.cybero.signals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.Signal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectSignals extends ActivityEx {

    /**
     * Internal signal names (not display names) that are subscribed; null until the service
     * connects, then the service's set or a new empty HashSet.
     */
    private volatile Set<String> nameSubscribed;
    /**
     * Signals of currentGroupName, fetched on connection; the adapter reads rows by position from
     * this list, so it must be set before createInstrumentsView.
     */
    private List<Signal> instruments;
    ListView m_listInstrumentsView;
    ListAdapter m_instrumentsAdapter;
    /**
     * Group whose signals are listed, taken from the "group_name" intent extra.
     */
    String currentGroupName;
    MainService mBoundService; // Переменная коннектится к сервису



    /**
     * Set on every bind request and cleared on unbind, so unbindService runs at most once per
     * bindService.
     */
    boolean mIsBound = false;

    // Что надо сделать после коннекта с сервисом MainService (выполняется в UI thread!).
    private ServiceConnection mConnection = new ServiceConnection() {
        // Runs after each successful bind, including the rebind from onResume, so the adapter is
        // rebuilt each time.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((MainService.LocalBinder)service).getService();
            instruments = mBoundService.getTrader().getSignalsByGroup(currentGroupName);
            nameSubscribed = mBoundService.getTrader().getSignalsSubscribe();
            // A missing or empty set becomes a new empty HashSet, so boxIsChecked and the toggle
            // handler can iterate and add without null checks.
            if (nameSubscribed == null || nameSubscribed.isEmpty()) setDefaultSubscribe();
            createInstrumentsView();
        }
        public void onServiceDisconnected(ComponentName className) {
            // Only the reference is cleared; saveSubscribeAll and subscribeInstrument then do
            // nothing through their null checks.
            mBoundService = null;
        }
    };

    /**
     * Linear scan comparing with compareTo; needs nameSubscribed set, which onServiceConnected
     * does before any adapter exists, and a null value throws.
     */
    public boolean boxIsChecked(String value){
        for (String name : nameSubscribed)
            if (value.compareTo(name) == 0) return true;
        return false;
    }

    // При создании устанавливаем Layout и объекты UI.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruments);
        customizeActionBar();

        m_listInstrumentsView = (ListView) findViewById(R.id.instruments_list);
        currentGroupName = getIntent().getStringExtra("group_name");

        // Started before binding because doBindService binds with flags 0, which does not create
        // the service, so the connection only arrives if the service already runs.
        startService(new Intent(this, MainService.class));
        doBindService();
    }

    // По умолчанию подписок нет
    private void setDefaultSubscribe(){
        nameSubscribed = new HashSet<String>();
    }

    // Сохраним в сервисе текущие настройки инструментов
    public void saveSubscribeAll(){
        // When not connected, for example if onPause comes before the connection, the save is
        // skipped and nothing is retried later.
        if(mBoundService != null)
            mBoundService.getTrader().setSubscribedAllSignals(nameSubscribed);
    }

    // Включим или выключим подписку на инструмент
    public void subscribeInstrument(String name, boolean state){
        if(mBoundService != null)
            mBoundService.getTrader().subscribeSignal(name, state);
    }

    // Создание списка инструментов
    public void createInstrumentsView(){

        // A new adapter per connection, reading the instruments list just fetched.
        m_instrumentsAdapter = new SelectSignalsAdapter();

        m_listInstrumentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            }
        });

        m_listInstrumentsView.setAdapter(m_instrumentsAdapter);
    }

    public class SelectSignalsAdapter extends BaseAdapter {

        public SelectSignalsAdapter() {}

        @Override
        public int getCount() {
            return instruments.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Rows are recycled, so text, checked state, listener and description are all set
            // again below for the new position.
            if (view == null) {
                view = LayoutInflater.from(SelectSignals.this).inflate(R.layout.instrument_row, null);
            }

            final CheckBox check_box = (CheckBox) view.findViewById(R.id.instrument_check_box);
            check_box.setText(instruments.get(position).displayName());
            // The set stores internal names, so the row's display name is mapped back to its
            // internal name before the lookup.
            if (boxIsChecked(getInstrumentNameByDisplayName((String)check_box.getText())))
                check_box.setChecked(true);
            else check_box.setChecked(false);

            // setChecked above runs while a recycled view still has the previous listener; that
            // listener reads the name from the text just set and, since the state already matches
            // boxIsChecked, its guards change nothing.
            check_box.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String instrumentName = getInstrumentNameByDisplayName(buttonView.getText().toString());
                    // The boxIsChecked guards keep the local set and the service in step and stop
                    // duplicate subscribe calls when a state is applied again.
                    if (isChecked == false) {
                        if (boxIsChecked(instrumentName))
                        {
                            nameSubscribed.remove(instrumentName);
                            subscribeInstrument(instrumentName, false);
                        }
                    }
                    else {
                        if (boxIsChecked(instrumentName) == false)
                        {
                            nameSubscribed.add(instrumentName);
                            subscribeInstrument(instrumentName, true);
                        }
                    }
                }
            });

            // Устанавливаем описание к инструменту, если есть
            TextView description = (TextView) view.findViewById(R.id.instrument_description_text);
            String description_str = instruments.get(position).getDescription();
            // A null description is replaced by an empty string so a recycled row does not keep
            // the previous row's text.
            if(description_str != null)
                description.setText(description_str);
            else
                description.setText("");

            return view;
        }
    }

    /**
     * Returns the name of the first signal with this display name, so duplicates map to the first
     * one; returns null when none match.
     */
    private String getInstrumentNameByDisplayName(final String displayName) {
        for (Signal item : instruments) {
            if (item.displayName().compareTo(displayName) == 0) {
                return item.getName();
            }
        }
        return null;
    }

    // При коннекте к сервису вызываем установку коннекта к сервису (обеспечивается платформой)
    private void doBindService() {
        // Flag 0 means this binding does not auto-create the service; the startService call in
        // onCreate covers that.
        bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    // При постановке на паузу вызываем отключение от сервиса и сохранение списка инструментов
    @Override
    protected void onPause(){
        // Saved before unbinding because the save goes through mBoundService.
        saveSubscribeAll();
        doUnbindService();
        super.onPause();
    }

    // При возобновлении переустановим коннект с сервиса, т.к. его могли отключить
    @Override
    protected void onResume(){
        super.onResume();
        // Rebinding triggers onServiceConnected again, which reloads the subscriptions and
        // rebuilds the list.
        doBindService();
    }

    // При уничтожении отключаемся от сервиса
    @Override
    protected void onDestroy(){
        doUnbindService();
        super.onDestroy();
    }

    // Завершить работу сервиса
    public void closeConnection(){
        // Needs a live connection; mBoundService is null before connect and after disconnect.
        mBoundService.closeConnection();
    }
}
