/*
 * Shows a list of news captions held by the bound MainService, keeps a status toolbar in step with
 * that service, and starts the service's trading signals. onCreate starts the service and wires
 * row clicks to open a news item's link. onResume binds, and onServiceConnected registers mHandler
 * as the service's notifyHandler, then fills the toolbar, creates the adapter and copies the news
 * into m_news. From then on the service posts numbered messages to mHandler, which refresh the
 * online status, toolbar, signals or news list. m_news, keyed by row position, is read by both the
 * adapter and the click listener, and unbinding detaches mHandler again.
 */
package com.cybero.trader.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.model.NewsItem;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.ui.types.DeltaData;
import com.google.android.youtube.player.YouTubeIntents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class News  extends ActivityEx {	
	
	/**
	 * Created only in createNewsView, after the service connects, so it is null until then.
	 */
	private NewsAdapter m_Adapter;
	/**
	 * Keys run 0..n-1 in the order of the trader's news items, so a key is also the list row that
	 * shows the item.
	 */
	private Map<Integer, NewsItem> m_news;	
	
	private ProgressDialog progressDialog;	
	private ToolBarNews bar;
	/**
	 * Set in onServiceConnected and kept after unbinding, so a later onResume can use it before
	 * the new connection arrives.
	 */
	MainService mBoundService;
	/**
	 * True as soon as bindService is called, even before the connection arrives, so
	 * doUnbindService knows an unbind is owed.
	 */
	boolean mIsBound = false;
	/**
	 * Only the time of day is shown, so a news time formats like 14:05:09 with no date.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
	private List<Signal> quotesSignal = new ArrayList<Signal>();
	/**
	 * Counts delta messages; see the what 6 case in mHandler.
	 */
	private int m_CounterDelta = 0;
	
	/**
	 * Does nothing unless the service is bound and the trader is online. In onResume the
	 * connection usually has not arrived yet, because bindService returns before
	 * onServiceConnected runs.
	 */
	void loadData()
	{
		if (mBoundService != null && mBoundService.getTrader().isOnline()) {
			DeltaData delta_data = mBoundService.getTrader().getDeltaData();
			loadRows(delta_data);
		}
	}
   
	private void loadRows(DeltaData data)
    {
    	quotesSignal.clear();
		quotesSignal = data.getSignals();
		// Each non-null signal is started under its own name; null entries in the list are
		// skipped.
		for (Signal signal : quotesSignal) {
			if (signal != null) {
				signal.startSignal(this.getBaseContext(), signal.getName());
			}
		}
    }	
	
	public void setUi() {
		setToolBarData();
	}
	
	/**
	 * Needs a bound service. Called right after setUi, which has already passed the same toolbar
	 * data.
	 */
	public void updateToolBar() {
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		bar.setData(toolbar_data);		
	}
	
	/**
	 * Preference keys are the flag name followed by the trader's address, so each address keeps
	 * its own toolbar choices. A missing key counts as true, so all four parts show by default.
	 * Needs a bound service; called on connect and on message 5.
	 */
	public void setToolBarData() {
		SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
		
		ToolBarData toolbar_data = mBoundService.getToolBarData();
		bar.setBillState(settings.getBoolean("checkAccount"+mBoundService.getTrader().getAddr(), true));
		bar.setBalanceState(settings.getBoolean("checkBalance"+mBoundService.getTrader().getAddr(), true));
		bar.setFundsState(settings.getBoolean("checkFunds"+mBoundService.getTrader().getAddr(), true));
		bar.setProfitState(settings.getBoolean("checkProfit"+mBoundService.getTrader().getAddr(), true));
		bar.setData(toolbar_data);
	}
	
	public void onNetworkConnectError( ) {
		// Cannot be dismissed by back; "yes" opens the wireless settings screen and "no" just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.gotosettings))
		.setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                startActivity(intent);
					}
				})
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
        alert.show();	
	}
	

	
	
	/**
	 * Lists the labels from R.array.news_intervals. The chosen row is turned into a day count in
	 * the click listener below.
	 */
	public void getOldNewsDialog() {
		final CharSequence[] items;
		items = getResources().getTextArray(R.array.news_intervals);
        // Get old news
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.menu_news_request));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {	            	
    			if (mBoundService != null) {
    				// The index follows the order of R.array.news_intervals: 0, 1 and 2 ask for
    				// 15, 30 and 60 days. Any other index is ignored, and nothing is sent while
    				// unbound.
    				switch (item) {
    	            case 0:
    	            	mBoundService.getTrader().getOldNews(15);
    	            	break;
    	            case 1:
    	            	mBoundService.getTrader().getOldNews(30);
    	            	break;
    	            case 2:
    	            	mBoundService.getTrader().getOldNews(60);
    	            	break;
    	            }	
    			}      
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Needs a bound service and an adapter. Clearing first means a shorter new list leaves no old
	 * items at higher keys, and notifyDataSetChanged makes the list redraw from the rebuilt map.
	 */
	private void setNewsList()
	{
		int i = 0;
		this.m_news.clear();
		for (NewsItem item : mBoundService.getTrader().getNewsItems()) 
    	{    		
    		m_news.put(i++, item);	
    	}		
		m_Adapter.notifyDataSetChanged();
	}
	
	/**
	 * Each new connection builds a new adapter and attaches it to the list.
	 */
	public void createNewsView() {
        m_Adapter = new NewsAdapter(this);
        ListView view = (ListView) findViewById(R.id.news_list);
        view.setAdapter(m_Adapter);
	}
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity, the
	 * main thread. Codes handled: 1 network error, 3 online, 4 and 9 offline, 5 toolbar reload, 6
	 * delta data, 7 news reload, 10 new version. Any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {			
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;					
				}
				onNetworkConnectError();
				break;
			case 3:
				bar.setStatus(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;					
				}
				CharSequence text = "You are online.";
				Toast.makeText(News.this, text, Toast.LENGTH_LONG).show();
				break;
			case 4:
				bar.setStatus(false);
				break;
			case 5:
				setToolBarData();
				break;
			case 6:									
				// Only one delta in six reaches loadRows. The counter goes 0 to 5 over five
				// messages, and the sixth loads and resets it. If that message carries null, the
				// counter stays at 5 and the next message tries again.
				if (m_CounterDelta == 5) {
					DeltaData delta_data = (DeltaData)msg.obj;
					if (delta_data != null) {
						loadRows(delta_data);
						m_CounterDelta = 0;
					}
				} else {
					m_CounterDelta++;	
				}				
				break;
			case 7:
				setNewsList();				
				break;
			case 9:
				bar.setStatus(false);
				break;			
			case 10:				
				// For this code the service puts the version text in obj as a String.
				String new_version = (String)msg.obj;
				onNewVersionAvailable(new_version);
				break;
			}
		}
	};
	
	
	 /**
	  * Reads m_news directly, so it always shows the map's current contents.
	  */
	 private class NewsAdapter extends BaseAdapter {

	        public NewsAdapter(Context context) {
	        }

	        public int getCount() {
	        	return m_news == null ? 0 : m_news.size();
	        }

	        /**
	         * Returns the position itself, not a NewsItem. Callers look items up in m_news by
	         * position.
	         */
	        public Object getItem(int position) {
	            return position;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	            // A recycled row is reused; a new row is inflated only when none is offered.
	            if (convertView == null) {
	            	LayoutInflater inflater = LayoutInflater.from(News.this);
					convertView = inflater.inflate(R.layout.news_row, null);
	            }
	            // Rows are filled only when the map holds an item at that position.
	            if (m_news != null && m_news.get(position) != null) {
	            	String capture = m_news.get(position).getCaption();
	            	Date time = m_news.get(position).getTime();
	            	TextView dataTime = (TextView) convertView.findViewById(R.id.news_data);
	            	TextView textCapture = (TextView) convertView.findViewById(R.id.news_text);            	
	            	if (dataTime != null && textCapture != null) {
	            		dataTime.setText(df.format(time));
	            		textCapture.setText(capture);	
	            	}
	            	ImageView url_img = (ImageView) convertView.findViewById(R.id.url);
		            if (url_img != null) {
		            	// A recycled row may still show the link icon of another item, so it is
		            	// cleared first. The icon is set again only when this item has a URL.
		            	url_img.setImageDrawable(null);
		            	if (m_news.get(position).getUrl() != null) {		            		
		            		url_img.setImageResource(R.drawable.url);
		            		
		            	}
		            }
	            }
	            
	            return convertView;
	        }
	    }	
 
		    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		customizeActionBar();
		initSideBar();
		// The bar is needed before binding, since onServiceConnected sets its status at once.
		this.bar = (ToolBarNews) findViewById(R.id.tool_bar);
		// Created before any binding, so the adapter and the click listener never find it null.
		this.m_news= new HashMap<Integer, NewsItem>();
		ListView newsList = (ListView)findViewById(R.id.news_list);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (m_news != null) {
					NewsItem item = m_news.get(position);	            		
					if (item != null) {
						String url = item.getUrl();
						if (url != null) {
							if (!(url.startsWith("http://") || 
								  url.startsWith("https://"))) {
								url = "http://" + url;								
							}
							Intent browserIntent = 
								new Intent("android.intent.action.VIEW", Uri.parse(url));						
									startActivity(browserIntent);
						}
					}
				}	    
            }
        });

		// connect to service
		startService(new Intent(News.this, MainService.class));		
	}

	private void doBindService() {
		bindService(new Intent(News.this, MainService.class), mConnection, 0);
		mIsBound = true;
	}
	
	private void doUnbindService() {
		if (mIsBound) {
			// The handler is cleared only if it is still this activity's, so a handler that
			// another screen registered later is left in place.
			if (mBoundService != null && mBoundService.notifyHandler == mHandler)
				mBoundService.notifyHandler = null;
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.			
			mBoundService = ((MainService.LocalBinder) service).getService();
			// Both branches set the online status from the trader's current state.
			if (mBoundService != null) {
				if(mBoundService.getTrader().isOnline())  {
					bar.setStatus(true);
				} else {
					bar.setStatus(false);
				}				
		        // From here on the service can post messages. They run on the main thread only
		        // after this method returns, so createNewsView runs before any message 7 reaches
		        // setNewsList.
		        mBoundService.notifyHandler = mHandler;		
		        setUi();
		        updateToolBar();		
		        // Must come before setNewsList, which notifies m_Adapter.
		        createNewsView();
				setNewsList();
		        loadData();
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
	
	@Override
	protected void onPause() {
		// Unbinding here drops notifyHandler, so service messages stop while the screen is not in
		// front.
		doUnbindService();
		super.onPause();				
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}				
		}  
	}

	@Override
	protected void onResume() {
		super.onResume();
		doBindService();		
		// On the first resume this is still null. On later resumes it holds the service from the
		// previous bind, so the toolbar flags apply at once.
		if (mBoundService != null) {
			this.bar = (ToolBarNews) findViewById(R.id.tool_bar);
			SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
			bar.setBillState(settings.getBoolean("checkAccount"+mBoundService.getTrader().getAddr(), true));
			bar.setBalanceState(settings.getBoolean("checkBalance"+mBoundService.getTrader().getAddr(), true));
			bar.setFundsState(settings.getBoolean("checkFunds"+mBoundService.getTrader().getAddr(), true));
			bar.setProfitState(settings.getBoolean("checkProfit"+mBoundService.getTrader().getAddr(), true));
		}
		// Usually does nothing on the first resume, since the service is not yet bound.
		loadData();
	}		

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		doUnbindService();		
		super.onDestroy();        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.news_menu, menu);	    
		return true;		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; any other item goes to the superclass.
		if (item.getItemId() == R.id.news_company) {
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.url_company_news)));
    		startActivity(browserIntent);
    		
		} else if (item.getItemId() == R.id.news_media) {
			// Before FROYO the channel page opens in the browser. Later versions use the YouTube
			// intents helper.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
				Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/user/ExampleChannel"));
	    		startActivity(browserIntent);
			} else {				
				Intent intent = YouTubeIntents.createUserIntent(this, "ExampleChannel");
	    		startActivity(intent);
			}
    	} else if (item.getItemId() == R.id.news_request) {
    		getOldNewsDialog();    		
    	} else if (item.getItemId() == R.id.subscribe) {
    		Intent intent = new Intent(this, NewsSubscribe.class);
			startActivity(intent);
		}   else if (item.getItemId() == R.id.connect) {
			Intent intent = new Intent(this, Connection.class);
			startActivity(intent);
		} else if (item.getItemId() == R.id.exit) {
			// log out from the trading service
			if (mBoundService != null)
				mBoundService.closeConnection();
			// stop the trading service remove from taskmanager
			stopService(new Intent(News.this, MainService.class));
			// unbind the service
			mBoundService = null;
			mHandler.removeCallbacksAndMessages(null); // updates already queued need the service
			// show app homescreen
			Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);            
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            // Closes this activity after the home screen is brought to the front.
            super.finish();
		}else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}			
	
}
