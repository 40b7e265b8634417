/*
 * Shows the instruments of one group, named by the intent extra "group_name", as a checkbox list
 * that reads and edits the trader's set of subscribed instrument names. The activity starts
 * MainService and binds to it. When the connection arrives, it loads the group's instruments and
 * the subscribed set, then builds the list adapter. Each checkbox toggle updates the local set and
 * tells the trader about that one instrument at once. onPause then pushes the whole set back
 * before unbinding. Rows hold display names, so every lookup maps a display name back to an
 * instrument name by linear search.
 */
package com.cybero.trader.ui;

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
import com.cybero.trader.model.Instrument;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectInstruments extends ActivityEx  {
	
	boolean mIsBound = false;
	MainService mBoundService;
	private List<Instrument> instruments;
	/**
	 * Holds instrument names, not display names. It is null until the service connects, then it is
	 * read by boxIsChecked and changed by the row listeners.
	 */
	private volatile Set<String> nameSubscribed;

	ListView m_listInstrumentsView;
	ListAdapter m_instrumentsAdapter;
	String currentGroupName;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((MainService.LocalBinder)service).getService();
			
			// The adapter's getCount reads this list, so the view is built only after it is
			// assigned.
			instruments = mBoundService.getTrader().getInstrumentsByGroup(currentGroupName);
			nameSubscribed = mBoundService.getTrader().getInstrumentsSubscribe();
			// A null or empty set is replaced with a fresh empty HashSet, so boxIsChecked always
			// has a set to iterate.
			if (nameSubscribed == null || nameSubscribed.isEmpty()){
				setDefaultSubscribe();
			}
			
			createInstrumentsView();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.instruments);
		
		customizeActionBar();
		initSideBar();

		m_listInstrumentsView = (ListView) findViewById(R.id.instruments_list);
		
		currentGroupName = getIntent().getStringExtra("group_name");

		startService(new Intent(this, MainService.class));
		doBindService();	
	}
	
	private void setDefaultSubscribe() {	
		nameSubscribed = new HashSet<String>();
	}
	
	/**
	 * compareTo returning 0 is the same test as equals for strings. val must be non-null, or
	 * compareTo throws NullPointerException.
	 */
	public boolean boxIsChecked(String val) {
		for (String str : nameSubscribed) {
			if (val.compareTo(str) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing while no service is bound, so in that case the edits stay only in the local
	 * set.
	 */
	public void saveSubscribeAll() {
		if (mBoundService != null) {
			mBoundService.getTrader().setSubscribedAllInstruments(nameSubscribed);
		}
	}

	public void subscribeInstrument(String instrument, boolean val) {
		if (mBoundService != null) {
			mBoundService.getTrader().subscribeInstrument(instrument, val);
		}

	}

	/**
	 * Needs a bound service, because mBoundService is dereferenced without a null check.
	 */
	public void closeConnection() {
		mBoundService.closeConnection();
	}
	
	public void createInstrumentsView() {
		m_instrumentsAdapter = new SelectInstrumentsAdapter();
		m_listInstrumentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int location,
					long id) {
			}
		});
		m_listInstrumentsView.setAdapter(m_instrumentsAdapter);
	}

	/**
	 * Returns the name of the first instrument whose display name matches, or null when none does.
	 * Two instruments with the same display name both map to the first one.
	 */
	private String getInstrumentNameByDisplayName(String displayName) {
		String res = null;
		for (Instrument item : instruments) {
			if (item.displayName().compareTo(displayName) == 0) {
				res = item.getName();
				break;
			}
		}

		return res;
	}
	
	private void doBindService() {
		// With flags 0 the binding does not create the service, so it depends on the startService
		// call in onCreate.
		bindService(new Intent(this, MainService.class), mConnection, 0);
		// Marked bound whatever bindService returns, so doUnbindService will still call
		// unbindService.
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
		// Saving comes before unbinding so that the pending set is written while the service
		// reference is still set.
		saveSubscribeAll();
		doUnbindService();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each new connection runs onServiceConnected again, which reloads the instruments and the
		// subscribed set and rebuilds the adapter.
		doBindService();
	}
	
	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
	
	public class SelectInstrumentsAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every widget below is reset for the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectInstruments.this).inflate(
						R.layout.instrument_row, null);
			}
			
			final CheckBox check_box = (CheckBox) convertView.findViewById(R.id.instrument_check_box);
			check_box.setText(instruments.get(position).displayName());
			
			// Goes through the display name to get the instrument name. For example, a row
			// labelled with a display name resolves to the name of the first instrument carrying
			// that label.
			String fIns = getInstrumentNameByDisplayName((String)check_box.getText());
			if (boxIsChecked(fIns)) {
				check_box.setChecked(true);
			}
			else {
				check_box.setChecked(false);
			}
	
			check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					String instrumentName = getInstrumentNameByDisplayName(buttonView.getText().toString()); 
					
					// The guards turn the callback into a no-op when the set already matches the
					// state. That happens when setChecked above fires a listener left over from a
					// recycled row, because that row's text already names the new instrument.
					if (! isChecked) {
						if (boxIsChecked(instrumentName)) {
							nameSubscribed.remove(instrumentName);
							subscribeInstrument(instrumentName, false);
						}
					}
					else {
						if (!boxIsChecked(instrumentName)) {
							nameSubscribed.add(instrumentName);
							subscribeInstrument(instrumentName, true);
						}
					}				
				}
			});
			
			TextView description = (TextView) convertView
					.findViewById(R.id.instrument_description_text);

			// A null description is blanked, so a recycled row does not keep the previous row's
			// text.
			String description_str = instruments.get(position).getDescription();

			if (description_str != null) {
				description.setText(description_str);
			}
			else {
				description.setText("");
			}

			return convertView;
		}
	}

}
