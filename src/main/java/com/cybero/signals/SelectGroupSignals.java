/*
 * Lists the signal-group names that the bound MainService's trader holds, and a tap starts
 * SelectSignals with the tapped name in the extra "group_name". onCreate starts the service, and
 * onResume binds to it. The connection callback then swaps in the trader's list and refreshes the
 * adapter. onPause and onDestroy unbind. Until the first connection arrives, the list shows no
 * rows, because groups starts empty.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signal groups; a tap opens SelectSignals for that group, where the group's signals
 * are subscribed. The signals' twin of SelectGroupInstruments, on its layout; there is no signal
 * search, so the search box is hidden.
 */
public class SelectGroupSignals extends ActivityEx {

	private ListView groupsListView;
	/**
	 * The connection replaces this reference rather than filling the list. The adapter and the
	 * click listener read the field on each call, so they always see the current list.
	 */
	private List<String> groups = new ArrayList<String>();
	private GroupsAdapter m_Adapter;

	private MainService mBoundService;
	/**
	 * Guards doUnbindService, so that an onPause followed by onDestroy unbinds only once.
	 */
	boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((MainService.LocalBinder) service).getService();
			groups = mBoundService.getTrader().getSignalGroupsNames();
			// Only a notify is needed here, because getCount and getView read the new list through
			// the field.
			m_Adapter.notifyDataSetChanged();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_instrument);
		customizeActionBar();

		findViewById(R.id.search_name).setVisibility(View.GONE);
		groupsListView = (ListView) findViewById(R.id.groups_instrument_list);
		m_Adapter = new GroupsAdapter();
		groupsListView.setAdapter(m_Adapter);
		groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(SelectGroupSignals.this, SelectSignals.class);
				// position indexes the same list the adapter draws, so the extra names the row
				// that was tapped.
				in.putExtra("group_name", groups.get(position));
				startActivity(in);
			}
		});

		// bindService with flag 0 does not create the service, so it is started first.
		startService(new Intent(this, MainService.class));
	}

	public class GroupsAdapter extends BaseAdapter {
		public int getCount() {
			return groups.size();
		}

		public Object getItem(int position) {
			return groups.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is kept as it is; only its text is set again below.
			if (view == null)
				view = LayoutInflater.from(SelectGroupSignals.this).inflate(R.layout.group_instrument_row, null);
			TextView groupName = (TextView) view.findViewById(R.id.group_instrument_row_text);
			groupName.setText(groups.get(position));
			return view;
		}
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
	protected void onResume() {
		super.onResume();
		// Binding on each resume re-reads the groups from the trader, so a return to the screen
		// shows the current list.
		doBindService();
	}

	@Override
	protected void onPause() {
		doUnbindService();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
}
