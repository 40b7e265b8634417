/*
 * Shows a two-column list of trading properties for the instrument named in the launching intent.
 * onCreate reads that name, starts MainService and binds to it. When the binding arrives and the
 * trader is online, the connection callback looks the instrument up, overwrites labels and values
 * in the parallel names and values arrays, starts a GetCostValuesCall and attaches the adapter.
 * The call's completion fills the commission and swap rows and refreshes the list on the UI
 * thread. The binding is dropped in onPause and onDestroy and made again in onResume, which
 * repeats the whole fill.
 */
package com.cybero.trader;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybero.trader.model.calls.GetCostValuesCall;
import com.cybero.trader.model.calls.ICostValuesCaller;

import java.text.SimpleDateFormat;

public class InstrumentProperties extends ActivityEx implements ICostValuesCaller
{

	/**
	 * Set by the connection callback; null before the first connection and after a disconnection.
	 */
	MainService mBoundService;
    /**
     * Records that a bind was requested, not that the connection arrived, so doUnbindService knows
     * an unbindService call is owed.
     */
    boolean mIsBound = false;

	ListView 					m_PropertiesView;
	InstrumentDescriptionAdapter m_PropertiesAdapter;
	
	private com.cybero.trader.model.Instrument m_Instrument;
	private String  m_InstrumentName;

	/**
	 * Default row labels. Entry i pairs with values[i], and the adapter shows both by position, so
	 * the two arrays must keep the same length (31) and order. Entries 4, 11 and 14 are headings
	 * whose value stays empty. Once connected, most labels are replaced from string resources, but
	 * 5 to 10 keep these texts.
	 */
	String names[] =
	{
			"Наименование", //0
			"Описание",		//1

			"Размер лота",	//2
			"Схема",		//3
			
			"Ордера",//4
			"   Limit",	//5
			"   Market",	//6
			"   Stop-Loss",	//7
			"   Stop",	//8
			"   Take-Profit", //9
			"   Trailing stop", //10
			
			"Позиции",//11
			"   Открытие позиций", //12
			"   Короткие продажи", //13
			
			"Текущая сессия",  //14
			"   Время открытия", //15
			"   Время закрытия", //16
			
			"Размер маржи", 	//17
			"Конвертор",		//18

			"Стоимость за лот",		//19
			"   Маржа",			//20
			"   Цена пункта",			//21
			"   Комиссия",			//22
			"   Своп Bid",			//23
			"   Своп Ask",	//24
			
			"Защитный диапазон", //25
			"   Покупка", 		//26
			"   Продажа", 		//27
			
			"Диапазон цен", // 28
			"   Покупка",	//29
			"   Продажа"	//30
	};
	
	/**
	 * Placeholders shown until data arrives. Entry 19 is never overwritten. Entries 22 to 24 are
	 * filled only by getCostValuesCompleted, and 25 and 28 get the points label.
	 */
	String values[] =
	{
			"-", //0
			"-", //1
			"-", //2
			"-",		//3
			
			"",		//4
			"-",		//5
			"-",		//6
			"-",		//7
			"-",		//8
			"-",		//9
			"-", 		//10
			"",			//11
			"-",		 //12
			"-",		 //13
			"",			//14
			"-",		//15
			"-",		//16
			"-",		//17
			"-",		//18

			"RUR",		//19
			"-",		//20
			"-",		//21
			"-",		//22
			"-",		//23
			"-",			//24
			
			"в пунктах",		//25
			"-",		//26
			
			"-",			//27
			"в пунктах",		//28
			"-",		//29
			"-"			//30
	};
	
	
    /**
     * Runs on every successful bind, including each onResume. Each run refreshes all rows, sends a
     * new cost request and installs a new adapter. If the trader is missing or offline, nothing is
     * filled and no adapter is set, so the list stays empty.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((MainService.LocalBinder) service).getService();
            if(mBoundService!=null)
            {
            	if(mBoundService.getTrader()!=null && mBoundService.getTrader().isOnline())
            	{
            		// The lines below use this result without a null check.
            		m_Instrument = mBoundService.getTrader().getInstruments().find(m_InstrumentName);
	            
		            names[0] = getString(R.string.iname);
		            names[1] = getString(R.string.description);
		            names[2] = getString(R.string.lot_size);
		            names[3] = getString(R.string.trade_scheme);
		            
		            names[4] = getString(R.string.orders);  
		            
		            names[11] = getString(R.string.positions);
		            names[12] = getString(R.string.pos_open);
		            names[13] = getString(R.string.pos_short);
		            
		            names[14] = getString(R.string.current_session);
		            
		            names[15] = getString(R.string.open_time);
		            names[16] = getString(R.string.close_time);
		            names[17] = getString(R.string.margin_size);
		            names[18] = getString(R.string.converter);
		            
		            names[19] = getString(R.string.price_lot);
		            names[20] = getString(R.string.margin);
		            names[21] = getString(R.string.price_point);
		            names[22] = getString(R.string.commission);
		            names[23] = getString(R.string.swap_bid);
		            names[24] = getString(R.string.swap_ask);
		            
		            names[25] = getString(R.string.protection_range);
		            names[26] = getString(R.string.range_buy);
		            names[27] = getString(R.string.range_sell);
		            
		            names[28] = getString(R.string.price_range);
		            names[29] = getString(R.string.range_buy);
		            names[30] = getString(R.string.range_sell);
		            
		            values[0] = m_Instrument.getName();
		            values[1] = m_Instrument.getDescription();
		            values[2] = String.format("%d", m_Instrument.getLotSize());			                          
		            
		            // Auction scheme for stock instruments, dealer scheme otherwise.
		            values[3] = m_Instrument.isStock() ? 
		            		getString(R.string.trade_scheme_auction) : 
		            		getString(R.string.trade_scheme_dealer);
		            		            
		            // order kinds: Limit, Market, Stop-Loss, Stop, Take-Profit, Trailing stop
		            values[5] = getOrderString(m_Instrument, 4);
		            values[6] = getOrderString(m_Instrument, 0);
		            values[7] = getOrderString(m_Instrument, 1);
		            values[8] = getOrderString(m_Instrument, 7);
		            values[9] = getOrderString(m_Instrument, 2);
		            values[10] = getOrderString(m_Instrument, 3);
		                       
		            values[12] = m_Instrument.getPositionsDisabled() ? 
		            		getString(R.string.position_ban) :
		            		getString(R.string.position_allowed);
		            
		            values[13] = m_Instrument.getShortPositionsDisabled() ? 
		            		getString(R.string.position_ban) :
		            		getString(R.string.position_allowed);
		            				
		            // The no-argument constructor uses the default pattern of the default locale.
		            SimpleDateFormat df = new SimpleDateFormat();
		            values[15] = df.format(m_Instrument.getOpenTime());
		            values[16] = df.format(m_Instrument.getCloseTime());
					
					// A nonzero fixed margin takes priority over the percentage form.
					if(m_Instrument.getFixMargin() != 0.0)
					{
						values[17] = String.format("%s, %.2f",
								getString(R.string.margin_fixed),
								m_Instrument.getFixMargin());
					}
					else
					{
						// Example: a ptsMargin of 0.02 gives "2.00%". Since 1/0.02 = 50, the
						// leverage suffix reads "1:50". A zero ptsMargin skips the suffix, so
						// there is no division by zero.
						String str = String.format("%s, %.2f%%",
								getString(R.string.margin_percent), 
								m_Instrument.getPtsMargin() * 100.0);
						
						if( m_Instrument.getPtsMargin() != 0.0 ){
							double leverage = 1.0/m_Instrument.getPtsMargin();
							 str = str + String.format(" (%s 1:%.0f)", 
									getString(R.string.margin_leverage), leverage );
						}
						values[17] = str;
					}
					
		            values[18] = String.format("%.4f", m_Instrument.getClearRate());
		            		            				            
		            // Margin for a whole lot, priced at the current bid. For example, a per-unit
		            // margin of 12.5 with lot size 10 shows "125.00".
		            values[20] = String.format("%.2f", m_Instrument.getMargin(m_Instrument.getBid()) * m_Instrument.getLotSize()); 
		            values[21] = String.format("%.4f", m_Instrument.getToBalanceK() * m_Instrument.getLotSize());
		            
		            values[25] = getString(R.string.ipoints);
		            values[28] = getString(R.string.ipoints);
		            
		            // Buy rows take the ask-side maximums and sell rows take the bid-side
		            // maximums; the range rows below follow the same pairing.
		            values[26] = String.format("%d", m_Instrument.getSlippageAskMax());
		            values[27] = String.format("%d", m_Instrument.getSlippageBidMax());
		            
		            values[29] = String.format("%d", m_Instrument.getDeltaAskMax());
		            values[30] = String.format("%d", m_Instrument.getDeltaBidMax());

		            // Commission and swaps come from a separate request, and the result returns
		            // through getCostValuesCompleted with this activity as caller.
		            GetCostValuesCall call = new GetCostValuesCall(InstrumentProperties.this, m_InstrumentName);
		            call.execute(mBoundService.getTrader());

		            // The adapter is created only here, after the arrays hold the new values.
		            createView();
            	}
            }
        }
        
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.instrument_properties );
		customizeActionBar();
		initSideBar();
		
		Intent i = getIntent();
		Bundle b = i.getExtras();
		// The launching intent must carry an "instrument_name" extra.
		m_InstrumentName = (String)b.get("instrument_name");
		

		m_PropertiesView = (ListView)findViewById(R.id.iprops_list);
		
		// Binding uses flag 0, which does not create the service, so the service must be started
		// first for the bind to connect.
		startService(new Intent(this, MainService.class));
		doBindService();
	}

	

	/**
	 * Returns the ban text unless the order type is allowed. If allowed, it appends the
	 * good-till-cancelled and daily labels for whichever durations pass. For example, a type
	 * allowed only with duration 1 yields allowed + ", " + daily. A null instrument also gives the
	 * ban text.
	 */
	private String getOrderString(com.cybero.trader.model.Instrument i, int ordertype)
	{
		String result = getString(R.string.order_ban);
		
		if( i != null )
		{
			if( i.isOrderAllowed(ordertype) )
			{
				result = getString(R.string.order_allowed);
				// duration 0: good till cancelled
				if( i.isOrderAllowed(ordertype, 0) )
				{
					result += ", " + getString(R.string.iorder_gtc);
				}
				
	            // duration 1: daily
	            if( i.isOrderAllowed(ordertype, 1) )
	            {
	            	result += ", " + getString(R.string.iorder_daily);
	            }
			}
		}
		
		return result;
	}



	private void doBindService() {
		bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }

	
	protected void createView()
	{
		m_PropertiesAdapter = new InstrumentDescriptionAdapter();
		
		m_PropertiesView.setAdapter(m_PropertiesAdapter);
	}

    private void doUnbindService() {
        // Both onPause and onDestroy call this, and the flag keeps unbindService from running
        // twice for one bind.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onPause() 
    {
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
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }
    
    public void closeConnection()
    {
    	// Works only while bound, because mBoundService is used without a check.
    	mBoundService.closeConnection();
    }

	
	@Override 
	public void getCostValuesCompleted(Object sender)
	{
		// The sender is the GetCostValuesCall created in the connection callback.
		GetCostValuesCall call = (GetCostValuesCall)sender;
		values[22] = String.format("%.4f", call.getCommission());
		values[23] = String.format("%.4f", call.getSwapBid());
		values[24] = String.format("%.4f", call.getSwapAsk());
		
		// The list refresh is posted to the UI thread whatever thread delivers the result.
		runOnUiThread( new Runnable() {
            public void run() { m_PropertiesAdapter.notifyDataSetChanged(); }
		});
	}

	
	
	public class InstrumentDescriptionAdapter extends BaseAdapter 
	{
	    public int getCount()
	    {
	        // Row count comes from names, so values must be at least as long.
	        return names.length;
	    }

	    public Object getItem(int position){
	        // Rows read the arrays directly by position, so no item object is needed.
	        return null;
	    }

	    public long getItemId(int position){
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        // A recycled row is reused and only its two texts are reset; a new one is inflated
	        // without a parent.
	        if (convertView == null) 
	          convertView = LayoutInflater.from(InstrumentProperties.this).inflate(R.layout.instrument_properties_row, null);

	        TextView key_text = (TextView) convertView.findViewById(R.id.ip_key);
	        TextView value_text = (TextView) convertView.findViewById(R.id.ip_value);

	        key_text.setText(names[position]);
	        value_text.setText(values[position]);
	        return convertView;
	    }
	}
	
	
}
