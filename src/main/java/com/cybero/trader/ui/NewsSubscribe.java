package com.cybero.trader.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.NewsChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user subscribe to or unsubscribe from news channels. Choices are sent to the server and
 * stored in preferences per trader address.
 */
public class NewsSubscribe extends ActivityEx {
	
	private SubscribeAdapter m_Adapter;
	/**
	 * Keyed by list position 0..n-1 in the order the service returns the channels.
	 */
	private Map<Integer, NewsChannel> channels;
	
	MainService mBoundService;
	boolean mIsBound = false;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			mBoundService = ((MainService.LocalBinder) service).getService();
			if (mBoundService != null) {
				List<NewsChannel> channelColl = 
					(List<NewsChannel>) mBoundService.getTrader().getNewsChannels();
				
				// The map is cleared first, so on rebinding no entries from an earlier, longer
				// list remain.
				channels.clear();
				int i = 0;
				if (channelColl != null) {
					for (NewsChannel channel : channelColl) {
						channels.put(i++, channel);					
					}
				}
				
				createChannelView();
			}
		}
		
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.			
			mBoundService = null;
		}		
	};
	
	/**
	 * Returns the subscribed flag of the first channel with this name, or false if no channel has
	 * it. value must not be null.
	 */
	public boolean boxIsChecked(String value) {        	
        boolean ret = false;
    	for (NewsChannel item : channels.values()) {
			if (value.compareTo(item.getName()) == 0) {
				ret = item.isSubscribed();
				break;
			}				
    	} 
        return ret;
    }
	
	public void subscribeNews(String name, boolean state) {
		// Every channel with a matching name is updated and sent. Nothing happens while unbound.
		if (mBoundService != null) {
			for (NewsChannel channel : channels.values()) {							
				// save a subscribed news channels into a container
				if (channel.getName().compareTo(name) == 0) {
					channel.setSubscribe(state);
					// send a request to server about the subscribed channels
					mBoundService.getTrader().subscribeNewsChannels(channel.getChannelId(), state);
				}	
			}	
		}
	}
	
	public void createChannelView() {
        m_Adapter = new SubscribeAdapter(this);
        ListView view = (ListView) findViewById(R.id.subscribe_news_list);
        view.setAdapter(m_Adapter);
	}
	
	private class SubscribeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
	    
	    public SubscribeAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);
	    }
	    
	    public int getCount() {
        	return channels.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

	    public View getView(final int position, View convertView, ViewGroup parent) {			
			final SharedPreferences settings = getSharedPreferences("CybeRoPrefs",0);
			final SharedPreferences.Editor editor = settings.edit();                  		
			// A row is inflated once; text, check state and listener are set on every bind.
			if (convertView == null) {
	    		convertView = mInflater.inflate(R.layout.subscribe_news_row, null);
			}
				CheckBox check_item = (CheckBox)convertView.findViewById(R.id.subscribe_news_item);
				if (check_item != null) {
					check_item.setOnCheckedChangeListener(null);
					check_item.setText(channels.get(position).getName());
					if (mBoundService != null) {
						// The service's subscription state chooses the default when no stored
						// preference exists. The channel's flag is then set to that service state,
						// not to the stored value.
						if (boxIsChecked(channels.get(position).getName())) { 
							check_item.setChecked(
									settings.getBoolean(channels.get(position).getName()+
												mBoundService.getTrader().getAddr(),true));
							channels.get(position).setSubscribe(true);
						} else {
							check_item.setChecked(
									settings.getBoolean(channels.get(position).getName()+
												mBoundService.getTrader().getAddr(),false));
							channels.get(position).setSubscribe(false);
						}								
					}

				}						
				
				// The listener is attached after setChecked, so the initial check state sends no
				// request.
				check_item.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){   				
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
						if (mBoundService != null) {
							// Unchecking sends a request only when the channel is currently
							// subscribed. Checking always sends one. The checkbox text serves as
							// the channel name.
							if (!isChecked) {
								if (boxIsChecked(buttonView.getText().toString())) {
									subscribeNews(buttonView.getText().toString(), false);
								}						
								editor.putBoolean(buttonView.getText().toString()+
										mBoundService.getTrader().getAddr(), false);
								editor.commit();		
							} else {
								subscribeNews(buttonView.getText().toString(), true);
								editor.putBoolean(buttonView.getText().toString()+
										mBoundService.getTrader().getAddr(), true);
								editor.commit();
							}						
						}					
					}
					});						
									
			return convertView;			
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_news);
		customizeActionBar();
		channels = new HashMap<Integer, NewsChannel>();
		
		// connect to service
		startService(new Intent(NewsSubscribe.this, MainService.class));		
	}

	private void doBindService() {
		bindService(new Intent(NewsSubscribe.this, MainService.class),
				mConnection, 0);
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();					
	}		

	@Override
	protected void onStop() {
		super.onStop();
		// The screen finishes once it is no longer visible, so it is never resumed from the back
		// stack.
		finish();
	}

	protected void onDestroy() {
		doUnbindService();		
		super.onDestroy();
	}
	
	/**
	 * Requires mBoundService to be non-null.
	 */
	public void closeConnection() {
		mBoundService.closeConnection();		
	}
	
}
