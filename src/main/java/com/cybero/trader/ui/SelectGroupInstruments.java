/*
 * Lets the user browse instrument groups and search instruments by name, subscribing or
 * unsubscribing them through a bound MainService. onServiceConnected loads the group names, the
 * search results and the subscribed-name set, then shows the group list. A text watcher on the
 * search field swaps the list between the group adapter and a checkbox search adapter. Each
 * checkbox change updates nameSubscribed and tells the trader at once, and onPause pushes the
 * whole set with setSubscribedAllInstruments before unbinding. Tapping a group opens
 * SelectInstruments with that group's name.
 */
package com.cybero.trader.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class SelectGroupInstruments extends ActivityEx
{
    private EditText m_Search;
    private ListView groupsListView;
    
    private List<Instrument> instruments;
    /**
     * Current search results. They are replaced on each search and read by InstrumentSearchAdapter
     * and getInstrumentNameByDisplayName.
     */
    private List<Instrument> searchInstrument;
    
    /**
     * Group names from the trader, set in onServiceConnected and indexed by list position.
     */
    private List<String> groups;
    
    private ListAdapter m_groupsAdapter;
    private ListAdapter m_searchAdapter;
    
    /**
     * Internal names of subscribed instruments, shared by the search rows' checkboxes and
     * saveSubscribeAll. A null or empty result from the trader is swapped for a new HashSet, so
     * the checkbox handlers have a set to add to.
     */
    private volatile Set<String> nameSubscribed;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.groups_instrument);
        customizeActionBar();
        initSideBar();
        
        m_Search = (EditText) findViewById(R.id.search_name);
        m_Search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) 
            {
                // An empty field shows the groups and any text shows matches: typing "E" switches
                // to the search list, and deleting it switches back.
                if(m_Search.getText().toString().length() < 1)
                {
                    createGroupsView();
                }
                else
                {
                    createSearchView();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            {
                if(m_Search.getText().toString() == null)
                {
                    createGroupsView();
                }
            }
            
            @Override
            public void afterTextChanged(Editable arg0) 
            {
            }
        });
        
        groupsListView = (ListView) findViewById(R.id.groups_instrument_list);
        
        // Started explicitly so that binding with flag 0 finds a running service.
        Intent startServiceIntent = new Intent(this, MainService.class);
        startService(startServiceIntent);
        
        doBindService();
    }
    
    
    /**
     * Linear scan with exact, case-sensitive comparison; returns false when no entry matches.
     */
    public boolean boxIsChecked(String instrumentName)
    {
        for(String checkInstrumentName : nameSubscribed)
        {
            if(instrumentName.compareTo(checkInstrumentName) == 0)
            {
                return true;
            }
        }
        
        return false;
    }
    
    public void subscribeInstrument(String name, boolean value)
    {
        if(mBoundService != null)
            mBoundService.getTrader().subscribeInstrument(name, value);
    }
    
    /**
     * Rows hold only display text, so this maps it back to the internal name of the first result
     * with that display name. Returns null when none matches.
     */
    private String getInstrumentNameByDisplayName(String displayName)
    {
        for(Instrument item : searchInstrument)
        {
            if(item.displayName().compareTo(displayName) == 0)
            {
                return item.getName();
            }
        }
        
        return null;
    }
        
    private void setDefaultSubscribe()
    {
        // A fresh mutable set, used when the trader returns no subscriptions.
        nameSubscribed = new HashSet<String>();
    }
    
    /**
     * Sends the whole set at once; does nothing without a bound service.
     */
    public void saveSubscribeAll()
    {
        if(mBoundService != null)
            mBoundService.getTrader().setSubscribedAllInstruments(nameSubscribed);
    }
    
    
    /**
     * Rows show group names by position. getItem returns null, so the click handler reads groups
     * directly.
     */
    public class InstrumentGroupsAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return groups.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;

            if (convertView == null) 
            {
                // Reuses convertView when one is given and inflates a new row only otherwise.
                view = LayoutInflater.from(SelectGroupInstruments.this).inflate(R.layout.group_instrument_row, null);
            }
            else 
            {
                view = convertView;
            }
            
            TextView groupName = (TextView)view.findViewById(R.id.group_instrument_row_text);
            groupName.setText(groups.get(position));
            
            return view;
        }
    }
    
    
    public void createSearchView()
    {
        // Does nothing until onServiceConnected has set the bound service and the
        // searchInstrument list.
        if(mBoundService == null)
        {
            return;
        }
        
        // Old results are cleared and the list is replaced by the trader's matches for the current
        // text.
        searchInstrument.clear();  
        
        searchInstrument = mBoundService.getTrader().getSearchInstruments(m_Search.getText().toString());
        
        // Re-read on every search so the checkboxes reflect the trader's current subscription set.
        nameSubscribed = mBoundService.getTrader().getInstrumentsSubscribe();
        if(nameSubscribed == null || nameSubscribed.isEmpty())
        {
            setDefaultSubscribe();
        }
        
        m_searchAdapter = new InstrumentSearchAdapter();
        
        // A no-op click listener replaces the group one, so tapping a result does not open
        // SelectInstruments; the checkbox handles selection instead.
        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            {
            }
        });
        
        groupsListView.setAdapter(m_searchAdapter);
    }
    
    
    public void createGroupsView()
    {
        m_groupsAdapter = new InstrumentGroupsAdapter();
        
        // The position indexes groups, and that group's name is passed as the "group_name" extra.
        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
            {
                Intent in = new Intent(SelectGroupInstruments.this, SelectInstruments.class);
                in.putExtra("group_name", groups.get(position));
                startActivity(in);
            }
        });
        
        groupsListView.setAdapter(m_groupsAdapter);
    }
    
    
    public class InstrumentSearchAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return searchInstrument.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;

            if (convertView == null)
            {
                view = LayoutInflater.from(SelectGroupInstruments.this).inflate(R.layout.instrument_row, null);
            }
            else
            {
                view = convertView;
            }

            // The label is the display name, while the checked state is looked up through the
            // internal name.
            CheckBox check_box = (CheckBox)view.findViewById(R.id.instrument_check_box);
            check_box.setText(searchInstrument.get(position).displayName());
            
            if(boxIsChecked(getInstrumentNameByDisplayName((String) check_box.getText())))
            {
                check_box.setChecked(true);
            }
            else
            {
                check_box.setChecked(false);
            }
            
            // Set again on every bind because rows are recycled. Each branch checks the set first,
            // so an event that matches the current state changes nothing. Unchecking removes a
            // subscribed name and unsubscribes it; checking adds an unsubscribed name and
            // subscribes it.
            check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
                {
                    String instrumentName = getInstrumentNameByDisplayName(buttonView.getText().toString());
                    
                    if(!isChecked)
                    {
                        if(boxIsChecked(instrumentName))
                        {
                            nameSubscribed.remove(instrumentName);
                            subscribeInstrument(instrumentName, false);
                        }
                    }
                    else if(!boxIsChecked(instrumentName))
                    {
                        nameSubscribed.add(instrumentName);
                        subscribeInstrument(instrumentName, true);
                    }
                }
            });
            
            TextView description = (TextView)view.findViewById(R.id.instrument_description_text);
            String description_str = searchInstrument.get(position).getDescription();
            // A null description becomes empty text, so a recycled row does not keep a previous
            // row's text.
            if(description_str != null)
            {
                description.setText(description_str);
            }
            else
            {
                description.setText("");
            }
            
            return view;
        }
    }
    
    
    boolean mIsBound = false;
    
    private ServiceConnection mConnection = new ServiceConnection() 
    {
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
            // Loads everything the views need before the group list is shown: group names, results
            // for the current search text and the subscribed set.
            mBoundService = ((MainService.LocalBinder)service).getService();
            
            groups = mBoundService.getTrader().getInstrumentGroupsNames();
            
            if(m_Search.getText().toString() != null)
            {
                searchInstrument = mBoundService.getTrader().getSearchInstruments(m_Search.getText().toString());
            }
            
            nameSubscribed = mBoundService.getTrader().getInstrumentsSubscribe();
            
            if(nameSubscribed == null || nameSubscribed.isEmpty())
            {
                // A null or empty set is replaced with a new HashSet.
                setDefaultSubscribe();
            }
            
            createGroupsView();
        }

        public void onServiceDisconnected(ComponentName className) 
        {
            mBoundService = null;
        }
    };

    private MainService mBoundService;

    private void doBindService() 
    {
        bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }

    private void doUnbindService() 
    {
        // mIsBound keeps onPause and onDestroy from unbinding twice, which unbindService rejects
        // with IllegalArgumentException.
        if (mIsBound) 
        {
            // Detach existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    } 
    
    @Override
    protected void onPause() 
    {
        // Saved before unbinding, because saveSubscribeAll needs the bound service.
        saveSubscribeAll();
        doUnbindService();
        
        super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        doBindService();
    }
    
    @Override
    protected void onDestroy()
    {
        doUnbindService();
        
        super.onDestroy();
    }
    
    
    public void closeConnection()
    {
        // Delegates to the bound service and needs a live binding.
        mBoundService.closeConnection();
    }
}
