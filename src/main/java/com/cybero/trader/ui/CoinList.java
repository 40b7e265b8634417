/*
 * Shows the coin list screen as a RecyclerView over the application's coin list, with rows the
 * user can reorder by long-press drag or sort from the options menu. Each resume binds to
 * MainService and runs a LoadCoinListTask, which is given this activity as its updater.
 * updateCoinList then hides the loading label and applies the saved order on the first load. It
 * also requests thumbnails once and starts a timer that reloads data every 30 seconds while the
 * screen is resumed. On destroy the current order of coin ids is written to preferences, so
 * sortCoins can restore it on the next first load.
 */
package com.cybero.trader.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.Data;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.TraderApp;
import com.cybero.trader.model.CoinData;
import com.cybero.trader.model.CoinListUpdater;
import com.cybero.trader.model.CoinUpdater;
import com.cybero.trader.model.calls.LogCoinActivityCall;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

// Экран со списком монет
public class CoinList extends ActivityEx implements CoinUpdater, CoinListUpdater {
	/**
	 * The callbacks set and clear m_BoundService. updateCoinList logs activity only when it is
	 * non-null, so a first load that finishes before binding completes skips the log.
	 */
	private ServiceConnection m_Connection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        m_BoundService = ((MainService.LocalBinder)service).getService();
	    }
	    public void onServiceDisconnected(ComponentName className) {
	        m_BoundService = null;
	    }
	};
	
	private CoinListAdapter m_Adapter;
	/**
	 * Set after the first thumbnail pass, so thumbnail requests are issued only once per activity
	 * instance.
	 */
	private boolean m_BitmapsLoaded;
	private boolean m_IsServiceBound;
	private MainService m_BoundService;
	/**
	 * Null means no refresh is running. cancelTimer resets it to null so a later updateCoinList
	 * can start a new timer after the screen resumes.
	 */
	private CountDownTimer m_Timer;
	/**
	 * Stops updateCoinList from starting the timer when a load finishes after onPause.
	 */
	private boolean m_IsResumed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_list);

		// ImageLoader is a singleton and must be initialised before updateCoinList calls
		// loadImage.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);

		customizeActionBar();
		initSideBar();
		
		TraderApp app = (TraderApp)getApplication();
		m_Adapter = new CoinListAdapter(app.getCoins(), this);

		RecyclerView rv = (RecyclerView)findViewById(R.id.new_coin_list);
		final LinearLayoutManager llm = new LinearLayoutManager(this);
		rv.setLayoutManager(llm);
		rv.setAdapter(m_Adapter);
		
		// Attaching this helper is what enables drag reordering; moves reach the adapter through
		// CoinItemTouchHelperCallback.
		CoinItemTouchHelperCallback callback = new CoinItemTouchHelperCallback(m_Adapter);
		ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
		touchHelper.attachToRecyclerView(rv);

        ImageView logo = (ImageView)findViewById(R.id.zmd_logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_zmd)));
                startActivity(browserIntent);
            }
        });
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_IsResumed = false;
		cancelTimer();
	}
	
	/**
	 * With flags 0 the service is not created by binding. m_IsServiceBound is set whatever
	 * bindService returns, so doUnbindService will call unbindService anyway.
	 */
	private void doBindService() {
	    bindService(new Intent(this, MainService.class), m_Connection, 0);
	    m_IsServiceBound = true;
	}

	private void doUnbindService() {
	    if (m_IsServiceBound) {
	        unbindService(m_Connection);
	        m_IsServiceBound = false;
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		m_IsResumed = true;
		doBindService();
		updateCoinData();
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		saveCoinOrder();
		cancelTimer();
		super.onDestroy();
	}

	private void cancelTimer() {
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}
	}
	
	private void updateCoinData() {
		TraderApp app = (TraderApp)getApplication();
		// If coins are already cached, the list is shown at once while the task reloads them.
		if (!app.getCoins().isEmpty()) {
			TextView loading = (TextView)findViewById(R.id.loading_coins);
			loading.setVisibility(View.GONE);
		}
		
		// The task gets this activity, which implements CoinListUpdater, to report its result.
		LoadCoinListTask task = new LoadCoinListTask(-1, this);
		task.execute();
	}

	/**
	 * Создаем меню
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.coins_list_menu, menu);
		return true;
	}

	/**
	 * Обработчик нажатия кнопок меню
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// Обработчик нажатия
		if(item.getItemId() == R.id.exit)
		{
		// Пользователь выбрал выход из приложения
			stopService(new Intent(this, MainService.class));
			// Exit stops the service, brings up the home screen as a new task and finishes this
			// activity.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			super.finish();
		}
		else if (item.getItemId() == R.id.bynameup) {
			sortCoinsByNameUp();
		}
		else if (item.getItemId() == R.id.bynamedown) {
			sortCoinsByNameDown();
		}
		else if (item.getItemId() == R.id.bypriceup) {
			sortCoinsByPriceUp();
		}
		else if (item.getItemId() == R.id.bypricedown) {
			sortCoinsByPriceDown();
		}
		else
		{
		// Передаем меню обработчику по умолчанию
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void updateList() {
		m_Adapter.notifyDataSetChanged();
	}
	
	/**
	 * Joins ids with commas, e.g. coins 3, 7, 1 give "3,7,1,", and setLength drops the trailing
	 * comma. The size check matters because on an empty list setLength(-1) would throw.
	 */
	private void saveCoinOrder() {
		TraderApp app = (TraderApp)getApplication();
		if (app.getCoins().size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (CoinData coin : app.getCoins()) {
				sb.append(coin.getID());
				sb.append(",");
			}
			sb.setLength(sb.length() - 1);
			SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("CoinSortOrder", sb.toString());
			editor.commit();
		}
	}

	/**
	 * With no saved order, the list is sorted by name in place and the same list is returned.
	 * Otherwise a new list is built with the saved ids first, followed by any coins not in the
	 * saved order, kept in their incoming order. Example: saved "3,7,1" with incoming ids 1,5,3
	 * gives 3,1 from the saved ids (7 is skipped as absent), then 5, so the result is 3,1,5.
	 */
	private ArrayList<CoinData> sortCoins(ArrayList<CoinData> coins) {
		final SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
		String ids = settings.getString("CoinSortOrder", "");

		if (ids.isEmpty()) {
			Collections.sort(coins, new Comparator<CoinData>() {
				public int compare(CoinData object1, CoinData object2) {
					final String s1 = object1.getName();
					final String s2 = object2.getName();
					return s1.compareTo(s2);
				}
			});
		}
		else {
			String [] ida = ids.split(",");
			ArrayList<Integer> idas = new ArrayList<Integer>(ida.length);
			for (String s : ida) {
				// A non-numeric entry in the saved string makes Integer.valueOf throw
				// NumberFormatException.
				idas.add(Integer.valueOf(s));
			}

			HashMap<Integer, CoinData> coinsByID = new HashMap<Integer, CoinData>(coins.size());
			for (CoinData coin : coins) {
				coinsByID.put(Integer.valueOf(coin.getID()), coin);
			}
			
			ArrayList<CoinData> result = new ArrayList<CoinData>(coins.size());
			for (Integer id : idas) {
				// Removing rather than getting places each coin at most once, even if an id
				// repeats in the saved string. What is left in the map is the set of coins still
				// unplaced.
				CoinData coin = coinsByID.remove(id);
				if (coin != null) {
					result.add(coin);
				}
			}

			if (coinsByID.size() > 0) {
				// Walking the incoming list instead of the map keeps new coins in their incoming
				// order, since HashMap iteration order is not defined.
				for (CoinData coin : coins) {
					if (coinsByID.containsKey(Integer.valueOf(coin.getID()))) {
						result.add(coin);
					}
				}
			}
			
			coins = result;
		}
		
		return coins;
	}
	
	private void sortCoinsByNameUp() {
		final TraderApp app = (TraderApp)getApplication();
		// String.compareTo is case-sensitive, so every uppercase letter sorts before every
		// lowercase one.
		Collections.sort(app.getCoins(), new Comparator<CoinData>() {
			public int compare(CoinData object1, CoinData object2) {
				final String s1 = object1.getName();
				final String s2 = object2.getName();
				return s1.compareTo(s2);
			}
		});
		updateList();
	}

	private void sortCoinsByNameDown() {
		final TraderApp app = (TraderApp)getApplication();
		// Same comparison as sortCoinsByNameUp, with the operands swapped for descending order.
		Collections.sort(app.getCoins(), new Comparator<CoinData>() {
			public int compare(CoinData object1, CoinData object2) {
				final String s1 = object1.getName();
				final String s2 = object2.getName();
				return s2.compareTo(s1);
			}
		});
		updateList();
	}

	private void sortCoinsByPriceUp() {
		final TraderApp app = (TraderApp)getApplication();
		Collections.sort(app.getCoins(), new Comparator<CoinData>() {
			public int compare(CoinData object1, CoinData object2) {
				final Double d1 = object1.getPrice();
				final Double d2 = object2.getPrice();
				return d1.compareTo(d2);
			}
		} );
		updateList();
	}

	private void sortCoinsByPriceDown() {
		final TraderApp app = (TraderApp)getApplication();
		// Operands swapped relative to sortCoinsByPriceUp for descending order.
		Collections.sort(app.getCoins(), new Comparator<CoinData>() {
			public int compare(CoinData object1, CoinData object2) {
				final Double d1 = object1.getPrice();
				final Double d2 = object2.getPrice();
				return d2.compareTo(d1);
			}
		} );
		updateList();
	}

	@Override
	public void updateCoin() {
		updateList();
	}
	
	@Override
	public void updateCoinList(ArrayList<CoinData> coins) {
		TraderApp app = (TraderApp)getApplication();
		TextView loading = (TextView)findViewById(R.id.loading_coins);
		
		// An empty or null result counts as a failure only when nothing is cached. Otherwise
		// execution continues and passes the value on to app.updateCoinList.
		if (coins == null || coins.isEmpty()) {
			if (app.getCoins().isEmpty()) {
				loading.setText("Не удалось загрузить список монет.");
				return;
			}
		}
		
		boolean firstStart = false;
		// An empty cached list marks the first load. Only then is the saved order applied and the
		// activity logged.
		if (app.getCoins().isEmpty()) {
			firstStart = true;
			
			if (m_BoundService != null) {
				Data trader = m_BoundService.getTrader();
				if (trader != null) {
					LogCoinActivityCall call = new LogCoinActivityCall();
					call.execute(trader);
				}
			}
		}
		
		loading.setVisibility(View.GONE);

		// Later loads are passed on as they arrive, without the saved order applied here.
		app.updateCoinList(firstStart? sortCoins(coins) : coins);
		updateList();

		if (!m_BitmapsLoaded) {
			for (final CoinData coin : app.getCoins()) {
				// Only coins with a thumbnail address and no bitmap yet are requested. Each
				// completion stores the bitmap and redraws the whole list.
				if (coin.getThumbnail() != null && coin.getThumbnailBitmap() == null) {
					ImageLoader.getInstance().loadImage(coin.getThumbnail(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							coin.setThumbnailBitmap(loadedImage);
							updateList();
						}
					});
				}
			}
			m_BitmapsLoaded = true;
		}

		if (m_Timer == null && m_IsResumed) {
			// A countdown of one year with 30-second ticks serves as a repeating refresh. Each
			// tick reloads through updateCoinData until cancelTimer stops it.
			m_Timer = new CountDownTimer(1000L * 3600 * 24 * 365, 1000 * 30) {
				 @Override
				 public void onTick(long millisUntilFinished) {
					 updateCoinData();
				 }
				 @Override
				 public void onFinish() {
				 }
			};
			m_Timer.start();
		}
	}

	public void onClick(CoinData coin) {
		Intent intent = new Intent(this, CoinDetails.class);
		// The id is widened to long, so the receiving screen must read "coin_id" as a long extra.
		intent.putExtra("coin_id", (long)coin.getID());
		startActivity(intent);
	}

	/**
	 * Shows one row per coin in its list and applies drag moves to that list by swapping elements.
	 */
	public class CoinListAdapter extends RecyclerView.Adapter<CoinListAdapter.CoinViewHolder> {
	    private ArrayList<CoinData> coinList;
	    private CoinList coinClickListener;
	    private LayoutInflater inflater;
	    
	    CoinListAdapter(ArrayList<CoinData> coinList, CoinList listener) {
	        this.coinList = coinList;
	        this.coinClickListener = listener;
	        this.inflater = LayoutInflater.from(CoinList.this);
	    }

	    @Override
	    public CoinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View v = inflater.inflate(R.layout.coin_list_row, parent, false);
	        CoinViewHolder cvh = new CoinViewHolder(v);
	        return cvh;
	    }

	    @Override
	    public void onBindViewHolder(CoinViewHolder holder, int position) {
	        final CoinData coin = coinList.get(position);
	        holder.coinName.setText(coin.getName());
	        if (coin.getThumbnailBitmap() != null) {
	        	holder.coinImage.setImageBitmap(coin.getThumbnailBitmap());
	        }
	        else {
	        	// Holders are recycled, so without this reset a row would keep the previous coin's
	        	// image until its own thumbnail loaded.
	        	holder.coinImage.setImageResource(android.R.color.transparent);
	        }
	        holder.coinPrice.setText(CoinData.formatPrice(coin.getPrice(), "-"));
	        holder.priceClub.setText(CoinData.formatPrice(coin.getClubPrice(), "-"));
	        holder.priceBack.setText(CoinData.formatPrice(coin.getPriceBack(), "-"));

	        // A new listener is set on every bind, so the click always refers to the coin
	        // currently shown in the row.
	        holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					coinClickListener.onClick(coin);
				}
			});
	    }
	    
	    /**
	     * Shifts the dragged coin one slot at a time with adjacent swaps. Example: moving from 1
	     * to 3 swaps (1,2), then (2,3), so the coin lands at 3 and the coins at 2 and 3 move up by
	     * one. The reordered list is what saveCoinOrder writes on destroy.
	     */
	    boolean onItemMove(int fromPosition, int toPosition) {
	        if (fromPosition < toPosition) {
	        	for (int i = fromPosition; i < toPosition; i++) {
	        		Collections.swap(coinList, i, i + 1);
	        	}
	        } else {
	        	for (int i = fromPosition; i > toPosition; i--) {
	        		Collections.swap(coinList, i, i - 1);
	        	}
	        }
	        notifyItemMoved(fromPosition, toPosition);
	        return true;
	    }

	    @Override
	    public int getItemCount() {
	    	return coinList.size();
	    }

	    /**
	     * Looks up the row's views once, so binding does not repeat findViewById.
	     */
	    class CoinViewHolder extends RecyclerView.ViewHolder {

	        TextView coinName;
	        ImageView coinImage;
	        TextView coinPrice;
	        TextView priceClub;
	        TextView priceBack;

	        CoinViewHolder(View itemView) {
	            super(itemView);

	            coinName = (TextView)itemView.findViewById(R.id.coin_name);
	            coinImage = (ImageView)itemView.findViewById(R.id.coin_image);
	            coinPrice = (TextView)itemView.findViewById(R.id.coin_price);
	            priceClub = (TextView)itemView.findViewById(R.id.coin_price_club);
	            priceBack = (TextView)itemView.findViewById(R.id.coin_price_back);
	        }
	    }
	}

	public class CoinItemTouchHelperCallback extends ItemTouchHelper.Callback {
		private CoinListAdapter m_Adapter;
		
		CoinItemTouchHelperCallback(CoinListAdapter adapter) {
			m_Adapter = adapter;
		}
		
		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// Rows can be dragged only up or down, and swiping is turned off with zero swipe
			// flags.
			final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
			final int swipeFlags = 0;
			return makeMovementFlags(dragFlags, swipeFlags);
		}
		
		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			// The adapter list is changed on every move step, not only when the drag ends.
			m_Adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}
		
		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}

		@Override
		public boolean isLongPressDragEnabled() {
			// Long-press starts a drag without a separate drag handle.
			return true;
		}
		
		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}
	}
}
