/*
 * Shows a live chart for one instrument next to an order panel, and sends market and limit orders
 * with optional stop-loss and take-profit through a bound MainService. The panel area orderContent
 * is rebuilt by the four setContent methods, while the activity's fields keep entered lots, prices
 * and spinner choices between rebuilds. Once bound, the service gets mHandler as its
 * notifyHandler, and its numbered messages drive quote, chart, signal and toolbar refreshes. Order
 * methods post a request and open a progress dialog; onComplete sets lastError and dismisses it,
 * and the dismiss listener shows the text.
 */
package com.cybero.trader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.InstrumentProperties;
import com.cybero.trader.MainService;
import com.cybero.trader.R;
import com.cybero.trader.charts.Chart;
import com.cybero.trader.charts.ChartHightApi;
import com.cybero.trader.charts.ChartObjectType;
import com.cybero.trader.charts.OnChartActionListener;
import com.cybero.trader.model.Account;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Signal;
import com.cybero.trader.model.structs.ToolBarData;
import com.cybero.trader.requests.LimitOrderRequest;
import com.cybero.trader.requests.MarketOrderRequest;
import com.cybero.trader.ui.types.ChartBars;
import com.cybero.trader.ui.types.DeltaData;
import com.cybero.trader.wheel.NumberScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * Most fields below outlive the pane views they are read from, so values survive switching between
 * the market, limit, stop-loss and take-profit panes.
 */
public class OrderChartActivity extends ActivityEx 
{
    /**
     * Set in onServiceConnected and cleared only by onServiceDisconnected; doUnbindService leaves
     * it set, so after a pause it can still hold the service from the previous connection.
     */
    MainService mBoundService;
    /**
     * True from doBindService until doUnbindService, so unbindService runs at most once per bind.
     */
    boolean mIsBound = false;

    /**
     * Assigned at the end of onCreate; handler cases and service callbacks use it, and binding
     * starts only in onResume, after it is set.
     */
    private Toolbar bar;

    /**
     * Created once in setContentChart; onResume, update and loadChartData dereference it.
     */
    private Chart m_Chart;
    private int m_Decimals;

    /**
     * Replaced by the delta data's own list in loadSignal rather than filled item by item.
     */
    private List<Signal> quotesSignal = new ArrayList<Signal>();

    /**
     * Name, ask and bid text from the launching intent; the ask and bid text label the order
     * buttons until updateWindow shows live quotes.
     */
    private String instrumentName, instrument_ask, instrument_bid;
    private Instrument positionInstrument;
    private Account currentAccount;
    /**
     * Open position in this instrument, refreshed by update; its price is drawn on the chart.
     */
    private com.cybero.trader.model.Position findPosition;
    /**
     * Set by progressAlert and cleared by handler cases 9, 1 and 3 after dismissing.
     */
    private ProgressDialog progressDialog;

    /**
     * Counts message-6 deliveries between signal loads; see the handler.
     */
    private int m_CounterDelta = 0;

    String symbol;
    String displayName;

    private TextView    market,limit;
    private LinearLayout header;
    private LinearLayout    limitOrder, marketOrder;
    private LinearLayout    contentSL, contentTP;
    private LinearLayout    orderContent;
    private Button  bid_send,ask_send;
    private Button  market_button_lot, market_sl, market_tp;
    private Button  limit_lot, limit_sl, limit_tp;
    private Spinner     select_sell_buy;
    private Spinner     selectSLpoint, selectTPpoint;
    private EditText    textpriceSL, textpriceTP;
    private EditText    limit_price;
    private ToggleButton    getpriceSL;
    private ToggleButton    getpriceTP;
    private ToggleButton    get_limit_price;
    private Spinner limit_time;

    /**
     * Last raw bid and ask seen by updateWindow, compared with the next quote to pick each
     * button's background; both start at 0.
     */
    private int oldbid, oldask;
    /**
     * Lot counts as text, read from preferences and turned into ints by Integer.parseInt when a
     * pane is built, so they must hold digits only.
     */
    private String  restext=null, marketorder=null, limitorder=null;
    /**
     * Lot count that createOrderMarket multiplies by the instrument's lot size.
     */
    private int m_MarketLot=0;
    private String m_ViewMarketLot="";
    private String m_ViewLimitLot;
    private boolean m_FlagEventMarket=false;
    private boolean m_FlagEventLimit=false;
    /**
     * Pane code saved in the Bundle and switched on in onCreate: 1 limit, 2 market, 3 stop-loss, 4
     * take-profit.
     */
    private int m_Layout;
    /**
     * Spinner position chosen in each SL/TP editor: 0 treats the entered text as whole points and
     * labels it with R.string.point, 1 treats it as a decimal price read by parsePrice.
     */
    private int selectSLpositionLimit;
    private int selectSLpositionMarket;
    private int selectTPpositionMarket;
    private int selectTPpositionLimit;

    /**
     * Raw SL/TP text as entered, kept for button labels and to refill the editor; the parsed int
     * and double forms below are what the orders use.
     */
    private String MarketSL,MarketTP,LimitSL,LimitTP;
    private int priceMarketSLInt,priceMarketTPInt;
    private int priceLimitSLInt,priceLimitTPInt;
    private double priceLimitSLDouble, priceLimitTPDouble;
    private double priceMarketSLDouble, priceMarketTPDouble;
    /**
     * setContentLimit and setContentMarket each set one and clear the other; SL/TP editing reads
     * them to choose which values to edit and which pane to return to.
     */
    private boolean m_LimitFlag;
    private boolean m_MarketFlag;
    private int m_SelectLimitSellBuy;
    private int m_SelectLimitTime;
    private String m_PriceLimitOrder;
    private String m_LimitPrice;
    /**
     * True when the sell button sent the market order, giving action -1; false for buy, giving
     * action 1.
     */
    private boolean m_BidState;
    private int m_LimitLot;
    private String m_DisplayName;
    /**
     * Interval value given to the chart and its radio index 0 to 7, kept in step by
     * updateChartInterval.
     */
    private int mCurrentInterval;
    private int mCurrentIntervalCount;
    private RadioGroup mIntervalRadioGroup;
    private RadioButton[] mIntervalButtons;
    /**
     * Text shown by the progress dialog's dismiss listener; written by the onComplete callbacks.
     */
    private String lastError;

    /**
     * Receives numbered notifications from MainService once onServiceConnected registers it; it is
     * created on the main thread, so every case runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what)
            {
            // Cases 9 and 1 mark the toolbar offline and drop any progress dialog; dismissing it
            // fires its dismiss listener, which shows lastError. Case 1 then also offers the
            // network settings.
            case 9:
                bar.setStatus(false);
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
            case 1:
                bar.setStatus(false);
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                onNetworkConnectError();
                break;
            case 10:
                String new_version = (String)msg.obj;
                onNewVersionAvailable(new_version);
                break;
            // Each case-6 message redraws the quote buttons, but signals reload only when the
            // counter has reached 5. Example: counts 0 through 4 just step up, the sixth message
            // loads signals and resets to 0; a null payload at 5 leaves the counter at 5, so the
            // next message tries again.
            case 6:
                updateWindow();
                if (m_CounterDelta == 5)
                {
                    DeltaData delta_data = (DeltaData) msg.obj;
                    if (delta_data != null)
                    {
                        loadSignal(delta_data);
                        m_CounterDelta = 0;
                    }
                }
                else
                {
                    m_CounterDelta = m_CounterDelta + 1;
                }
                break;
            // Bid, ask and position price on the chart are refreshed first when bound; the bars
            // are then drawn whether or not the service is set.
            case 11:
                if (mBoundService != null)
                {
                    update();
                }
                loadChartData((ChartBars)msg.obj);
                break;
            // Loads signals at once from the trader's current delta data, bypassing the case-6
            // counter.
            case 12:
                DeltaData delta_data_first = mBoundService.getTrader().getDeltaData();
                loadSignal(delta_data_first);
                break;
            // Same dialog handling as case 9, but marks the toolbar online.
            case 3:
                bar.setStatus(true);
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
            case 4:
                bar.setStatus(false);
                break;
             // Re-reads the current account so later orders use it, then redraws the toolbar.
             case 5:
                if (mBoundService != null && mBoundService.getTrader() != null)
                {
                    currentAccount = mBoundService.getTrader().getCurrentAccount();
                }
                setToolBarData();
                break;
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() 
    {
        // Runs after bindService connects; the binder is cast to MainService.LocalBinder, so the
        // service must live in this process.
        public void onServiceConnected(ComponentName className, IBinder service) 
        {
            mBoundService = ((MainService.LocalBinder) service).getService();

            if (mBoundService != null)
            {
                bar.setStatus(mBoundService.getTrader().isOnline());
                // Routes service notifications to this activity; doUnbindService removes the
                // handler only while it is still this one.
                mBoundService.notifyHandler = mHandler;

                currentAccount = mBoundService.getTrader().getCurrentAccount();
                // Instrument looked up by the name from the intent; updateWindow, update and both
                // order methods read it.
                positionInstrument = mBoundService.getTrader().getInstruments().find(instrumentName);

                // Toolbar first, then quote buttons, then loadData, which starts the chart feed
                // for the chart's symbol and interval.
                setUi();
                updateToolBar();

                updateWindow();
                loadData();
            }
        }
        public void onServiceDisconnected(ComponentName className) 
        {
            // Called on an unexpected loss of the service; unbinding does not call it.
            mBoundService = null;
        }
    };

    /**
     * Builds the chart view for the intent's instrument with the saved interval and adds it under
     * chart_content. Its listener's onMoveChart copies the chart's price text into each of the
     * stop-loss, take-profit and limit price fields whose pick toggle is checked; the null checks
     * cover panes not yet built.
     */
    void setContentChart()
    {
        int decimals;
        String symbol;
        decimals = m_Decimals;
        symbol = instrumentName;
        String displayName = m_DisplayName;
        // A missing display name falls back to the instrument symbol.
        if (displayName == null)
        	displayName = symbol;

        // ChartHightApi is used from API level ECLAIR on, the base Chart before it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
        {
            // Do something for 1.6 and lower than 1.6 API;
            m_Chart = new Chart(this, symbol, displayName, decimals, mCurrentInterval, ChartObjectType.None);
        }
        else
        {
            // Do something for API greater than 1.6;
            m_Chart = new ChartHightApi(this, symbol, displayName, decimals, mCurrentInterval, ChartObjectType.None);
        }
        m_Chart.setFlagMode(1);
        OnChartActionListener action = new OnChartActionListener()
        {
            public void onMoveChart()
            {
                if (textpriceSL != null && getpriceSL !=null)
                {
                    if (getpriceSL.isChecked() == true)
                        textpriceSL.setText(m_Chart.getPriceStr());
                }
                if (textpriceTP != null && getpriceTP !=null)
                {
                    if (getpriceTP.isChecked() == true)
                        textpriceTP.setText(m_Chart.getPriceStr());
                }
                if (limit_price != null && get_limit_price !=null)
                {
                    if (get_limit_price.isChecked() == true)
                        limit_price.setText(m_Chart.getPriceStr());
                }
            }

            public void chartActionCompleted()
            {
            }
        };
        m_Chart.addActionListener(action);

        LinearLayout ll = (LinearLayout)findViewById(R.id.chart_content);
        ll.addView(m_Chart);
    }

    /**
     * Inflates the Market/Limit tab header into orderContent; it must run after orderContent is
     * cleared and before the tab views are looked up, because findViewById finds them only once
     * the header is attached. Each tab click clears the "m_StateFix" pick state and rebuilds its
     * pane.
     */
    void setHeaderOrder()
    {
        header = new LinearLayout(getBaseContext());
        header = (LinearLayout) View.inflate(getBaseContext(),
                R.layout.orderchart_header, null);
        orderContent.addView(header);

        market = (TextView) findViewById(R.id.button_market);
        market.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences(
                        "CybeRoPrefs", 0);

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("m_StateFix", 0);
                editor.commit();
                setContentMarket();
            }
        });
        limit = (TextView) findViewById(R.id.button_limit);
        limit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("m_StateFix", 0);
                editor.commit();
                setContentLimit();
            }
        });
    }

    /**
     * Redraws the sell and buy buttons as label plus formatted price, and returns early until a
     * market pane has set both button fields. A price below the last seen one gives red, any other
     * gives green. Example: oldbid 11050 and a new bid of 11042 gives red and stores 11042; on the
     * first call oldbid is 0, so any non-negative bid gives green.
     */
    void updateWindow()
    {
        if (bid_send == null || ask_send == null)
        {
            return;
        }
        String bid = getResources().getString(R.string.sell_order).toString();

        bid = bid + "\n" + positionInstrument.formatValue(positionInstrument.getBid());

        try
        {
            if (oldbid > positionInstrument.getBid())
            {
                bid_send.setBackgroundResource(R.drawable.button_red);
                oldbid = positionInstrument.getBid();
            }
            else
            {
                bid_send.setBackgroundResource(R.drawable.button_green);
                oldbid = positionInstrument.getBid();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String ask = getResources().getString(R.string.buy_order).toString();

        ask = ask + "\n" + positionInstrument.formatValue(positionInstrument.getAsk());

        try
        {
            if (oldask > positionInstrument.getAsk())
            {
                ask_send.setBackgroundResource(R.drawable.button_red);
                oldask = positionInstrument.getAsk();
            }
            else
            {
                ask_send.setBackgroundResource(R.drawable.button_green);
                oldask = positionInstrument.getAsk();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        bid_send.setText(bid);
        ask_send.setText(ask);
    }


    /**
     * Rebuilds orderContent as the market pane and makes market the mode that SL/TP editing
     * returns to.
     */
    void setContentMarket()
    {
        symbol = "EURUSD";
        displayName = null;
        int decimals = 4;
        // The instrument identity from preferences lands in the symbol and displayName fields,
        // with "EURUSD" and then the symbol as fallbacks.
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
        symbol = settings.getString("PositionName", symbol);
        displayName = settings.getString("PositiondisplayName", displayName);
        decimals = settings.getInt("PositionDecimals", decimals);
        if (displayName == null)
        	displayName = symbol;
        
        m_Layout = 2;
        // Turns chart actions back on after the SL/TP panes turned them off, and clears the pick
        // state.
        if (m_Chart != null)
        {
            m_Chart.setFlagAction(true);
            SharedPreferences.Editor editor = getSharedPreferences(
                    "CybeRoPrefs", 0).edit();
            editor.putInt("m_StateFix", 0);
            editor.commit();
        }
        m_LimitFlag = false;
        m_MarketFlag = true;
        marketOrder = new LinearLayout(getBaseContext());
        marketOrder = (LinearLayout) View.inflate(getBaseContext(),
                R.layout.orderchart_market_order, null);
        // Old views are removed before the header and the new pane are added, so orderContent
        // holds one header and one pane.
        try
        {
            orderContent.removeAllViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        setHeaderOrder();
        header.setBackgroundResource(R.drawable.h_left);

        // The unselected tab gets the first colour and the selected one the second;
        // setContentLimit swaps them.
        limit.setTextColor(Color.parseColor("#878787"));
        market.setTextColor(Color.parseColor("#4B6A8D"));

        orderContent.addView(marketOrder);

        market_button_lot = (Button) findViewById(R.id.button_lot);
        String textrow;
        // No lot string means 1 lot; text that is not digits makes parseInt throw, uncaught here.
        if (marketorder != null)
            textrow = marketorder;
        else
            textrow = "1";
        m_MarketLot = Integer.parseInt(textrow);

        String lot = getResources().getString(R.string.lot).toString();

        m_ViewMarketLot = Integer.toString(m_MarketLot) + " " + lot;
        market_button_lot.setText(m_ViewMarketLot);
        // Opens NumberScroll with the current lot and the "market" tag; onResume applies a new lot
        // from the "marketorder" preference when the "FlagEventMarket" preference is set.
        market_button_lot.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(OrderChartActivity.this,
                        NumberScroll.class);
                intent.putExtra("textnumber", Integer.toString(m_MarketLot));
                intent.putExtra("flagorder", "market");
                startActivity(intent);
                m_FlagEventMarket = true;
            }
        });
        market_sl = (Button) findViewById(R.id.button_sl);
        // With a value the button shows "SL" over it, adding the point label when spinner position
        // 0 was chosen; with none it shows just "SL". The TP button below follows the same rule.
        if (MarketSL != null)
        {
            String text = null;
            if (selectSLpositionMarket == 0)
            {
                String point = getResources().getString(R.string.point)
                        .toString();
                text = "SL" + "\n" + MarketSL + " " + point;
                market_sl.setText(text);
            }
            else
            {
                text = "SL" + "\n" + MarketSL;
                market_sl.setText(text);
            }
        }
        else
            market_sl.setText("SL");
        market_sl.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setContentSL();
            }
        });
        market_tp = (Button) findViewById(R.id.button_tp);
        if (MarketTP != null)
        {
            String text = null;
            if (selectTPpositionMarket == 0)
            {
                String point = getResources().getString(R.string.point)
                        .toString();
                text = "TP" + "\n" + MarketTP + " " + point;
                market_tp.setText(text);
            }
            else
            {
                text = "TP" + "\n" + MarketTP;
                market_tp.setText(text);
            }
        }
        else
            market_tp.setText("TP");
        market_tp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setContentTP();
            }
        });
        // Restores the checked interval button and attaches the interval listener on each market
        // or limit rebuild.
        createIntervalButtons(mCurrentIntervalCount);

        // Until updateWindow runs, the buttons show the bid and ask text passed in the intent.
        bid_send = (Button) findViewById(R.id.textView_bid);
        if (instrument_bid != null)
        {
            String bid = null;
            bid = getResources().getString(R.string.sell_order).toString();
            bid = bid + "\n" + instrument_bid;
            bid_send.setText(bid);
        }
        // send order
        bid_send.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                m_BidState = true;
                createOrderMarket();
            }
        });
        ask_send = (Button) findViewById(R.id.textView_ask);
        if (instrument_ask != null)
        {
            String bid = null;
            bid = getResources().getString(R.string.buy_order).toString();

            bid = bid + "\n" + instrument_ask;
            ask_send.setText(bid);
        }
        // send order
        ask_send.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                m_BidState = false;
                createOrderMarket();
            }
        });
    }
    
    /**
     * Checks the button at intervalCount, which must be 0 to 7 or the array access throws, then
     * listens for changes. The listener finds the checked button's index by comparing it with each
     * stored button and maps that index to an interval.
     */
    private void createIntervalButtons(int intervalCount)
    {
        mIntervalButtons[intervalCount].setChecked(true);
        mIntervalRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mIntervalRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {
            public void onCheckedChanged(RadioGroup group, int checkedId) 
            {
                RadioButton radioButton = (RadioButton)group.findViewById(checkedId);
                if (radioButton != null) 
                {
                    for (int i=0; i<mIntervalButtons.length; ++i)
                    {
                        if  (radioButton.equals(mIntervalButtons[i]))
                        {
                            int interval = getIntervalFromNumber(i);
                            updateChartInterval(interval, i);
                            break;
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Stores the choice; only when it differs from the chart's interval does it switch the chart,
     * save "Chart.<symbol>.Interval" and ".IntervalCount" (the count is what onCreate reads), and
     * rebind so onServiceConnected reruns loadData with the new interval. The final check serves
     * the interval dialog; when the radio listener calls, the button is already checked, and any
     * repeated call finds the intervals equal, so it does not loop.
     */
    private void updateChartInterval(int interval, int intervalCount)
    {
        mCurrentInterval = interval;
        mCurrentIntervalCount = intervalCount;

        if (m_Chart != null && interval != m_Chart.getInterval())
        {
            m_Chart.setInterval(interval);
            String s = "Chart." + m_Chart.getSymbol() + ".Interval";
            String sCount = "Chart." + m_Chart.getSymbol() + ".IntervalCount";
            SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(s, interval);
            editor.putInt(sCount, intervalCount);
            editor.commit();
            doUnbindService();
            doBindService();
            RadioButton rb = mIntervalButtons[intervalCount];
            if (!rb.isChecked())
            {
                rb.setChecked(true);
            }
        }
    }
    
    /**
     * Maps an index to an interval value: 0→1, 1→5, 2→15, 3→30, 4→60, 5→240, 6→1440, 7→10080; any
     * other index yields 1.
     */
    private int getIntervalFromNumber(int number)
    {
        int interval = 1;
        switch (number)
        {
        case 0:
            interval = 1;
            break;
        case 1:
            interval = 5;
            break;
        case 2:
            interval = 15;
            break;
        case 3:
            interval = 30;
            break;
        case 4:
            interval = 60;
            break;
        case 5:
            interval = 240;
            break;
        case 6:
            interval = 1440;
            break;
        case 7:
            interval = 10080;
            break;
        }
        return interval;
    }

    /**
     * Rebuilds orderContent as the limit pane and makes limit the mode SL/TP editing returns to.
     * Preference fallbacks match setContentMarket except that decimals default to the intent's
     * value, and "m_StateFix" is left as it is.
     */
    void setContentLimit()
    {
        symbol = "EURUSD";
        displayName = null;
        int decimals = m_Decimals;
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
        symbol = settings.getString("PositionName", symbol);
        displayName = settings.getString("PositiondisplayName", displayName);
        decimals = settings.getInt("PositionDecimals", decimals);
        if (displayName == null)
        	displayName = symbol;
        if (m_Chart != null)
        {
            m_Chart.setFlagAction(true);
        }
        m_Layout = 1;
        m_LimitFlag = true;
        m_MarketFlag = false;

        limitOrder = new LinearLayout(getBaseContext());
        limitOrder = (LinearLayout) View.inflate(getBaseContext(),
                R.layout.orderchart_limit_order, null);

        try
        {
            orderContent.removeAllViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        setHeaderOrder();
        header.setBackgroundResource(R.drawable.h_right);

        market.setTextColor(Color.parseColor("#878787"));
        limit.setTextColor(Color.parseColor("#4B6A8D"));

        orderContent.addView(limitOrder);

        // Spinner select_sell_buy
        select_sell_buy = (Spinner) findViewById(R.id.limit_spinner_sell_buy);

        // Restores the sell/buy choice kept across rebuilds and the Bundle; the listener keeps it
        // current.
        select_sell_buy.setSelection(m_SelectLimitSellBuy);
        select_sell_buy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3)
            {
                m_SelectLimitSellBuy = arg0.getSelectedItemPosition();
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // button Lot
        limit_lot = (Button) findViewById(R.id.limit_button_lot);
        String textrow;
        // Same lot rule as the market pane, using the "limitorder" preference and the "limit" tag.
        if (limitorder != null)
            textrow = limitorder;
        else
            textrow = "1";
        m_LimitLot = Integer.parseInt(textrow);
        String lot = getResources().getString(R.string.lot).toString();

        m_ViewLimitLot = Integer.toString(m_LimitLot) + " " + lot;
        limit_lot.setText(m_ViewLimitLot);
        limit_lot.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(OrderChartActivity.this,
                        NumberScroll.class);
                intent.putExtra("textnumber", Integer.toString(m_LimitLot));
                intent.putExtra("flagorder", "limit");
                startActivity(intent);
                m_FlagEventLimit = true;
            }
        });
        // Spinner select_time
        limit_time = (Spinner) findViewById(R.id.spinner_time);

        // button SL
        limit_sl = (Button) findViewById(R.id.limit_button_sl);

        if (LimitSL != null)
        {
            String text = null;
            if (selectSLpositionLimit == 0)
            {
                String point = getResources().getString(R.string.point)
                        .toString();
                text = "SL" + "\n" + LimitSL + " " + point;
                limit_sl.setText(text);
            }
            else
            {
                text = "SL" + "\n" + LimitSL;
                limit_sl.setText(text);
            }
        }
        else
            limit_sl.setText("SL");
        limit_sl.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setContentSL();
            }
        });

        // button TP
        limit_tp = (Button) findViewById(R.id.limit_button_tp);
        if (LimitTP != null)
        {
            String text = null;
            if (selectTPpositionLimit == 0)
            {
                String point = getResources().getString(R.string.point)
                        .toString();
                text = "TP" + "\n" + LimitTP + " " + point;
                limit_tp.setText(text);
            }
            else
            {
                text = "TP" + "\n" + LimitTP;
                limit_tp.setText(text);
            }
        }
        else
            limit_tp.setText("TP");
        limit_tp.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setContentTP();
            }
        });
        // LIMIT PRICE
        limit_price = (EditText) findViewById(R.id.limit_price);
        // Attached before the saved text is put back, so restoring writes the same value into
        // m_LimitPrice and later edits survive pane switches.
        limit_price.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable arg0)
            {
                m_LimitPrice = arg0.toString();
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }
        });
        if (m_LimitPrice != null)
        {
            limit_price.setText(m_LimitPrice);
        }
        get_limit_price = (ToggleButton) findViewById(R.id.limit_get_price);
        // While checked, chart moves write the chart price into the limit price field; the state
        // is also stored as "m_StateFix" 2, or 0 when unchecked. Unlike the SL/TP panes, this pane
        // does not restore the toggle from that preference.
        get_limit_price
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked)
                    {
                        if (isChecked)
                        {
                            SharedPreferences settings = getSharedPreferences(
                                    "CybeRoPrefs", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("m_StateFix", 2);
                            editor.commit();
                        }
                        else
                        {
                            SharedPreferences settings = getSharedPreferences(
                                    "CybeRoPrefs", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("m_StateFix", 0);
                            editor.commit();
                        }
                    }
                });
        Button send_limit_order = (Button) findViewById(R.id.limit_send_order);
        send_limit_order.setOnClickListener(new View.OnClickListener()
        {
             public void onClick(View v)
            {
                createLimitOrder();
            }
        });
        createIntervalButtons(mCurrentIntervalCount);
    }

    /**
     * Shows the shared SL/TP layout as the stop-loss editor for whichever order mode is active,
     * with chart actions off. OK parses the text by spinner position and returns to the order
     * pane; Cancel returns without keeping the edit.
     */
    void setContentSL()
    {
        m_Layout = 3;
        if (m_Chart != null)
        {
            m_Chart.setFlagAction(false);
        }
        contentSL = new LinearLayout(getBaseContext());
        contentSL = (LinearLayout) View.inflate(getBaseContext(),
                R.layout.orderchart_tp_sl, null);

        try
        {
            orderContent.removeAllViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        orderContent.addView(contentSL);

        TextView titleheader = (TextView) findViewById(R.id.textView_sl_tp);
        String SL = getResources().getString(R.string.state_sl).toString();
        titleheader.setText(SL);

        textpriceSL = (EditText) findViewById(R.id.editText_price);
        selectSLpoint = (Spinner) findViewById(R.id.spinner_sl_tp);

        int index = 0;
        String sl = null;
        if (m_LimitFlag == true)
        {
            selectSLpoint.setSelection(selectSLpositionLimit);
            index = selectSLpositionLimit;
            sl = LimitSL;
        }
        else if (m_MarketFlag == true)
        {
            selectSLpoint.setSelection(selectSLpositionMarket);
            index = selectSLpositionMarket;
            sl = MarketSL;
        }

        // An empty value in points mode starts at 30; a blank in price mode stays blank.
        if (index == 0 && (sl == null || sl.isEmpty()))
          sl = "30";
        
        textpriceSL.setText(sl);

        getpriceSL = (ToggleButton) findViewById(R.id.button_get_price);
        // Checking starts chart-price picking, stores "m_StateFix" 2 and switches the spinner to
        // price mode, since chart prices are decimals; unchecking stores 0.
        getpriceSL
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked)
                    {
                        if (isChecked)
                        {
                            SharedPreferences settings = getSharedPreferences(
                                    "CybeRoPrefs", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("m_StateFix", 2);
                            editor.commit();
                            selectSLpoint.setSelection(1);
                        }
                        else
                        {
                            SharedPreferences settings = getSharedPreferences(
                                    "CybeRoPrefs", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("m_StateFix", 0);
                            editor.commit();
                        }
                    }
                });

        // The listener is already attached, so restoring a stored 2 rechecks the toggle and again
        // forces price mode; values other than 0 and 2 leave the toggle as inflated.
        int count = 0;
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs",
                0);
        count = settings.getInt("m_StateFix", count);

        if (count == 0)
            getpriceSL.setChecked(false);
        else if (count == 2)
            getpriceSL.setChecked(true);

        Button btn_ok = (Button) findViewById(R.id.button_ok_send);
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Position 0 parses whole points, position 1 a decimal price. The raw text is
                // stored before parsing, so a failed parse keeps it, skips the pane switch and
                // leaves the user here. Example: "25" at position 0 sets the int field to 25;
                // "1,2500" at position 1 gives 1.25 through parsePrice.
                int spinner_position = selectSLpoint.getSelectedItemPosition();
                SharedPreferences settings = getSharedPreferences(
                        "CybeRoPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();

                if (spinner_position == 0)
                {
                    if (m_LimitFlag == true)
                    {
                        try
                        {
                            LimitSL = textpriceSL.getText().toString();
                            priceLimitSLInt = Integer.parseInt(LimitSL);
                            selectSLpositionLimit = spinner_position;
                            editor.putInt("m_StateFix", 0);
                            setContentLimit();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (m_MarketFlag == true)
                    {

                        try
                        {
                            MarketSL = textpriceSL.getText().toString();
                            priceMarketSLInt = Integer.parseInt(MarketSL);
                            selectSLpositionMarket = spinner_position;
                            editor.putInt("m_StateFix", 0);
                            setContentMarket();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else if (spinner_position == 1)
                {
                    if (m_LimitFlag == true)

                    {
                        try
                        {
                            LimitSL = textpriceSL.getText().toString();  
                            priceLimitSLDouble = parsePrice(LimitSL);
                            selectSLpositionLimit = spinner_position;
                            editor.putInt("m_StateFix", 0);
                            setContentLimit();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (m_MarketFlag == true)
                    {
                        try
                        {
                            
                            MarketSL = textpriceSL.getText().toString();
                            priceMarketSLDouble = parsePrice(MarketSL);
                            selectSLpositionMarket = spinner_position;
                            editor.putInt("m_StateFix", 0);
                            setContentMarket();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // Commits the "m_StateFix" reset put on success; after a failed parse there is
                // nothing new to commit.
                editor.commit();
            }
        });
        // Returns to the order pane without storing the edited text, and clears the pick state.
        Button btn_cancel = (Button) findViewById(R.id.button_cancel_send);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (m_MarketFlag == true)
                    setContentMarket();
                else if (m_LimitFlag == true)
                    setContentLimit();
                SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("m_StateFix", 0); 
                editor.commit();
            }
        });
    }
    
    /**
     * Removes spaces and turns a decimal comma into a point before parsing. Example: "1 234,5"
     * becomes "1234.5", giving 1234.5. Empty text throws NumberFormatException and null throws
     * NullPointerException; every caller here catches both.
     */
    private double parsePrice(String priceStr)
    {
        String str = priceStr.replaceAll (" ", "");  
        str = str.replace(',', '.');
        return Double.parseDouble(str);
    }

    /**
     * Take-profit counterpart of setContentSL on the same layout ids, with the same toggle,
     * restore and OK/Cancel rules; an empty points value starts at 50.
     */
    void setContentTP()
    {
        m_Layout = 4;
        if (m_Chart != null)
        {
            m_Chart.setFlagAction(false);
        }
        contentTP = new LinearLayout(getBaseContext());
        contentTP = (LinearLayout) View.inflate(getBaseContext(),
                R.layout.orderchart_tp_sl, null);
        try
        {
            orderContent.removeAllViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        orderContent.addView(contentTP);

        TextView titleheader = (TextView) findViewById(R.id.textView_sl_tp);
        String TP = getResources().getString(R.string.state_tp).toString();
        titleheader.setText(TP);
        textpriceTP = (EditText) findViewById(R.id.editText_price);

        selectTPpoint = (Spinner) findViewById(R.id.spinner_sl_tp);
        int index = 0;
        String tp = null;

        if (m_LimitFlag == true)
        {
            selectTPpoint.setSelection(selectTPpositionLimit);
            index = selectTPpositionLimit;
            tp = LimitTP;
        }
        else if (m_MarketFlag == true)
        {
            selectTPpoint.setSelection(selectTPpositionMarket);
            index = selectTPpositionMarket;
            tp = MarketTP;
        }
        
        if (index == 0 && (tp == null || tp.isEmpty()))
          tp = "50";
        
        textpriceTP.setText(tp);

        getpriceTP = (ToggleButton) findViewById(R.id.button_get_price);

        getpriceTP
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked)
                    {
                        if (isChecked)
                        {
                            SharedPreferences settings = getSharedPreferences(
                                    "CybeRoPrefs", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("m_StateFix", 2);
                            editor.commit();
                            selectTPpoint.setSelection(1);
                        }
                        else
                        {
                            SharedPreferences settings = getSharedPreferences(
                                    "CybeRoPrefs", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("m_StateFix", 0); 
                            editor.commit();
                        }
                    }
                });
        int count = 0;
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs",
                0);
        count = settings.getInt("m_StateFix", count);

        if (count == 0)
            getpriceTP.setChecked(false);
        else if (count == 2)
            getpriceTP.setChecked(true);

        Button btn_ok = (Button) findViewById(R.id.button_ok_send);
        
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                int spinner_position = selectTPpoint.getSelectedItemPosition();
                if (spinner_position == 0)
                {
                    if (m_LimitFlag == true)
                    {
                        try
                        {
                            LimitTP = textpriceTP.getText().toString();
                            priceLimitTPInt = Integer.parseInt(LimitTP);
                            selectTPpositionLimit = spinner_position;
                            editor.putInt("m_StateFix", 0); 
                            setContentLimit();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (m_MarketFlag == true)
                    {
                        try
                        {
                            MarketTP = textpriceTP.getText().toString();
                            priceMarketTPInt = Integer.parseInt(MarketTP);
                            selectTPpositionMarket = spinner_position;
                            editor.putInt("m_StateFix", 0); 
                            setContentMarket();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else if (spinner_position == 1)
                {
                    if (m_LimitFlag == true)
                    {
                        try
                        {
                            LimitTP = textpriceTP.getText().toString();
                            priceLimitTPDouble = parsePrice(LimitTP);
                            selectTPpositionLimit = spinner_position;
                            editor.putInt("m_StateFix", 0); 
                            setContentLimit();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (m_MarketFlag == true)
                    {
                        try
                        {
                            MarketTP = textpriceTP.getText().toString();
                            priceMarketTPDouble = parsePrice(MarketTP);
                            selectTPpositionMarket = spinner_position;
                            editor.putInt("m_StateFix", 0); 
                            setContentMarket();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                editor.commit();
            }
        });
        Button btn_cancel = (Button) findViewById(R.id.button_cancel_send);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (m_MarketFlag == true)
                    setContentMarket();
                else if (m_LimitFlag == true)
                    setContentLimit();
                SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("m_StateFix", 0);
                editor.commit();
            }
        });
    }

    /**
     * Pushes the current bid, ask and, when the account holds a position in this instrument, that
     * position's price to the chart. A failed position lookup leaves findPosition at its previous
     * value. Needs mBoundService set, which the handler checks before calling.
     */
    void update()
    {
 		positionInstrument = mBoundService.getTrader().getInstruments().find(instrumentName);

 		if (positionInstrument != null)
 		{
             try
             {
                 findPosition = mBoundService.getTrader().getCurrentAccount().getPositions().find(positionInstrument);
             }
             catch (Exception e)
             {
                 e.printStackTrace();
             }
 		    
             m_Chart.setBid(positionInstrument.formatValue(positionInstrument.getBid()));
             m_Chart.setAsk(positionInstrument.formatValue(positionInstrument.getAsk()));
             if (findPosition != null)
             {
                 m_Chart.setPosition(positionInstrument.formatValue(findPosition.getPrice()));
             }
 		}
     }

	/**
	 * Starts each non-null signal from the delta data by its name. With null data the getSignals
	 * call throws and is caught, and the list cleared first leaves nothing to start.
	 */
	private void loadSignal(final DeltaData data)
	{
		quotesSignal.clear();
		try
		{
			quotesSignal = data.getSignals();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (!quotesSignal.isEmpty())
		{
			for(Signal signal:quotesSignal)
			{
				if (signal != null)
				{
					signal.startSignal(getBaseContext(), signal.getName());
				}
			}
		}
	}

	/**
	 * Hands the bars and their clear flag to the chart on the UI thread.
	 */
	private void loadChartData(final ChartBars cb)
	{
	    runOnUiThread(new Runnable()
	    {
	    	
	    	public void run()
	    	{
	            m_Chart.Update(cb.bars, cb.clear);
		    }
        });
	}
	
    /**
     * Does nothing while unbound. With a trader and account, it starts the chart feed when online,
     * sets toolbar items from per-address preferences that default to shown, stores the address as
     * "AddresConnection" and loads signals when online. Without an account it opens Connection
     * with "first_connect" and closes this activity.
     */
    private void loadData()
    {
        if (mBoundService != null)
        {
            if (mBoundService.getTrader() != null && mBoundService.getTrader().getCurrentAccount() != null)
            {
                if (mBoundService.getTrader().isOnline())
                    mBoundService.getTrader().startChart(
                            m_Chart.getSymbol(),
                            m_Chart.getInterval());

                ToolBarData toolbar_data = mBoundService.getToolBarData();
                SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);

                bar.setBillState(settings.getBoolean("checkAccount"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setBalanceState(settings.getBoolean("checkBalance"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setFundsState(settings.getBoolean("checkFunds"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setProfitState(settings.getBoolean("checkProfit"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setStatus(mBoundService.getTrader().isOnline());
                bar.setData(toolbar_data);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("AddresConnection",
                        mBoundService.getTrader().getAddr());
                editor.commit();

                if (mBoundService.getTrader().isOnline())
                {
                    DeltaData delta_data = mBoundService.getTrader().getDeltaData();
                    loadSignal(delta_data);
                }
            }
            else
            {
                Intent intent = new Intent(this, Connection.class);
                intent.putExtra("first_connect", true);
                startActivity(intent);
                super.finish();
            }
        }
    }

    /**
     * Offers to open the wireless settings; an older alert is dismissed first so only one is open.
     */
    public void onNetworkConnectError()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.gotosettings))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Intent i = new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
        if (alert != null)
        {
            alert.dismiss();
        }
        alert = builder.create();
        alert.show();
    }

    /**
     * Needs mBoundService set; the callers check it or run inside onServiceConnected.
     */
    public void updateToolBar()
    {
    	ToolBarData toolbar_data = mBoundService.getToolBarData();
        bar.setData(toolbar_data);
    }
    
    /**
     * Flag 0 binds without creating the service; onCreate already started it with startService, so
     * the binding attaches to that instance. mIsBound is set whatever bindService returns.
     */
    private void doBindService()
    {
        bindService(new Intent(this, MainService.class), mConnection, 0);
        mIsBound = true;
    }

    /**
     * Clears the service's handler only while it is still this activity's, so a handler registered
     * elsewhere is kept.
     */
    private void doUnbindService()
    {
        if (mIsBound)
        {
            if (mBoundService != null && mBoundService.notifyHandler == mHandler)
                mBoundService.notifyHandler = null;
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    public void setUi()
    {
        setToolBarData();
    }

    /**
     * Sets toolbar item visibility from the per-address "check..." preferences, default shown,
     * then fills its data; skipped while unbound or without toolbar data.
     */
    public void setToolBarData()
    {
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);

        if (mBoundService != null)
        {
            ToolBarData toolbar_data = mBoundService.getToolBarData();
            if (toolbar_data != null)
            {
                bar.setBillState(settings.getBoolean("checkAccount"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setBalanceState(settings.getBoolean("checkBalance"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setFundsState(settings.getBoolean("checkFunds"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setProfitState(settings.getBoolean("checkProfit"
                        + mBoundService.getTrader().getAddr(), true));
                bar.setData(toolbar_data);
            }
        }
    }

    /**
     * Order matters: the intent extras must exist, the interval index and radio buttons are set
     * before any pane needs them, and the pane is built before the chart and the toolbar field.
     * The service is started here but bound only in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_and_chart);
        
        customizeActionBar();
        initSideBar();
        
        Bundle bundle = getIntent().getExtras();
        orderContent = (LinearLayout) findViewById(R.id.order_content);
        instrumentName = (String) bundle.get("instrument_name");
        instrument_ask = (String) bundle.get("instrument_ask");
        instrument_bid = (String) bundle.get("instrument_bid");
        // A missing decimals extra reads as 0.
        m_Decimals = bundle.getInt("instrument_decimals");

        // Interval index saved per symbol; the default 4 maps to interval 60.
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", Context.MODE_MULTI_PROCESS);
        String sCount = "Chart." + instrumentName + ".IntervalCount";
        mCurrentIntervalCount = settings.getInt(sCount, 4);
        mCurrentInterval = getIntervalFromNumber(mCurrentIntervalCount);
        mIntervalButtons = new RadioButton[8];
        // Array order must match getIntervalFromNumber: radio0 is index 0 through radio7 at index
        // 7.
        mIntervalButtons[0] = (RadioButton)findViewById(R.id.radio0);
        mIntervalButtons[1] = (RadioButton)findViewById(R.id.radio1);
        mIntervalButtons[2] = (RadioButton)findViewById(R.id.radio2);
        mIntervalButtons[3] = (RadioButton)findViewById(R.id.radio3);
        mIntervalButtons[4] = (RadioButton)findViewById(R.id.radio4);
        mIntervalButtons[5] = (RadioButton)findViewById(R.id.radio5);
        mIntervalButtons[6] = (RadioButton)findViewById(R.id.radio6);
        mIntervalButtons[7] = (RadioButton)findViewById(R.id.radio7);
        RadioButton rb = mIntervalButtons[mCurrentIntervalCount];
        // Checked before createIntervalButtons attaches the listener, so this triggers no interval
        // change.
        rb.setChecked(true);

        if (savedInstanceState != null)
            updateSLTP(savedInstanceState);
        
        m_DisplayName = (String) bundle.get("instrument_display_name");
        
        // With a display name the title becomes "<name>: " plus the order title; otherwise the
        // title is left as it was.
        if (m_DisplayName != null)
      	{
        	CharSequence order = this.getResources().getString(R.string.order_title).toString();
        	String viewInstrument = m_DisplayName + ": " + order;
            this.setTitle(viewInstrument);
      	}

        // onRestoreInstanceState runs after onCreate, so the values this first rebuild needs are
        // read straight from the Bundle; unknown pane codes, including 0, fall back to the market
        // pane.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("m_Layout"))
                m_Layout = savedInstanceState.getInt("m_Layout");
            if (savedInstanceState.containsKey("marketorder"))
                marketorder = savedInstanceState.getString("marketorder");
            if (savedInstanceState.containsKey("limitorder"))
                limitorder = savedInstanceState.getString("limitorder");
            if (savedInstanceState.containsKey("m_SelectLimitSellBuy"))
                m_SelectLimitSellBuy = savedInstanceState.getInt("m_SelectLimitSellBuy");
            switch (m_Layout)
            {
            case 1:
                setContentLimit();
                break;
            case 2:
                setContentMarket();
                break;
            case 3:
                setContentSL();
                break;
            case 4:
                setContentTP();
                break;
            default:
                setContentMarket();
                break;
            }
        }
        else 
        {
            setContentMarket();           
        }
        
        setContentChart();
        bar = (Toolbar) findViewById(R.id.tool_bar);

        // startService keeps the service running apart from this activity's bindings.
        startService(new Intent(this, MainService.class));
    }

    /**
     * Unbinds and clears the chart-price pick state so no pick mode outlives the screen.
     */
    @Override
    protected void onPause() 
    {
        doUnbindService();
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("m_StateFix", 0);
        editor.commit();
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();

        // Lot strings default to "1" and are written back so the keys exist afterwards.
        marketorder = settings.getString("marketorder", "1");
        limitorder = settings.getString("limitorder", "1");

        editor.putString("marketorder", marketorder);
        editor.putString("limitorder", limitorder);
        m_FlagEventLimit = settings.getBoolean("FlagEventLimit", false);
        m_FlagEventMarket = settings.getBoolean("FlagEventMarket", false);

        editor.commit();

        String textrow;
        // A new lot count is applied only when its flag preference is set and the matching pane's
        // button exists; the flag is then cleared so a later resume does not apply it again.
        if (m_FlagEventMarket == true && market_button_lot != null)
        {
            marketorder = settings.getString("marketorder", "1");
            editor.putBoolean("FlagEventMarket", false);
            editor.commit();

            if (marketorder != null)
                textrow = marketorder;
            else
                textrow = "1";
            m_MarketLot = Integer.parseInt(textrow);
            String lot = getResources().getString(R.string.lot).toString();
            m_ViewMarketLot = Integer.toString(m_MarketLot) + " " + lot;
            market_button_lot.setText(m_ViewMarketLot);
        }
        if (m_FlagEventLimit == true && limit_lot != null)
        {

            limitorder = settings.getString("limitorder", "1");
            editor.putBoolean("FlagEventLimit", false);
            editor.commit();

            if (limitorder != null)
                textrow = limitorder;
            else
                textrow = "1";
            m_LimitLot = Integer.parseInt(textrow);
            String lot = getResources().getString(R.string.lot).toString();
            m_ViewLimitLot = Integer.toString(m_LimitLot) + " " + lot;
            limit_lot.setText(m_ViewLimitLot);
        }
        
        // Binding completes later in onServiceConnected; the block below runs only with a
        // reference kept from an earlier binding, and onServiceConnected repeats the refresh when
        // the new one arrives.
        doBindService();
        m_Chart.saveBarData();
        if (mBoundService != null)
        {
            updateToolBar();
            updateWindow();
        }
        loadData();
    }
   
    @Override
    protected void onDestroy()
    {
        doUnbindService();
        super.onDestroy();
    }
    
    /**
     * Re-reads the result and lot strings from preferences and rebuilds the active order pane from
     * the mode flags.
     */
    protected void onRestart(Bundle savedInstanceState)
    {
        super.onRestart();
        if (savedInstanceState != null)
            updateSLTP(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("CybeRoPrefs", 0);
        restext = settings.getString("resulttext", "1");
        marketorder = settings.getString("marketorder", "1");
        limitorder = settings.getString("limitorder", "1");
        if (m_LimitFlag == true)
            setContentLimit();
        else if (m_MarketFlag == true)
            setContentMarket();
    }
    
    /**
     * Missing keys give null, which the pane builders show as bare "SL" or "TP".
     */
    private void updateSLTP(Bundle savedInstanceState)
    {
        MarketSL = savedInstanceState.getString("MarketSL");
        MarketTP = savedInstanceState.getString("MarketTP");
        LimitSL = savedInstanceState.getString("LimitSL");
        LimitTP = savedInstanceState.getString("LimitTP");
    }

    /**
     * Builds a limit order from the limit pane and posts it; when offline it only shows the
     * connection error. Volume, price, SL or TP failures stop with a dialog pointing at the
     * matching control.
     */
    void createLimitOrder()
    {
        if (!mBoundService.getTrader().isOnline())
        {
            createDialog(getString(R.string.error_connection), null).show();
        }
        else
        {
            LimitOrderRequest orderRequest = new LimitOrderRequest();
            try
            {
                int volume = m_LimitLot;
                // Volume is lots times lot size; for example, 2 lots with a lot size of 1000 gives
                // 2000.
                orderRequest.setVolume(volume * positionInstrument.getLotSize());
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_volume), limit_lot).show();
                return;
            }
            int limitPrice = 0;
            try
            {
                // Converts price text to points: comma to point, divide by the point weight,
                // round. Example: "1,2345" with point weight 0.0001 gives 12345.
                String price_str = limit_price.getText().toString().replace(",", ".");
                Double d = Double.parseDouble(price_str) * 1.0 / positionInstrument.getPointWeight();
                limitPrice = (int)Math.round(d.doubleValue());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                createDialog(getString(R.string.error_price), limit_price).show();
                return;
            }
            
            try
            {
                orderRequest.setAccount(currentAccount);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            try
            {
                orderRequest.setInstrument(positionInstrument);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            try 
            { 
                orderRequest.setAccount(currentAccount); 
            } 
            catch (Exception e) 
            { 
                return; 
            }

            // Both parses are tried on the stored text, and a failed one keeps its field's
            // previous value; a null LimitSL skips the replace and both parses. Position 0 with a
            // non-zero int sends negated points, e.g. "30" gives -30.0; position 1 with a non-zero
            // double sends that price as entered; otherwise 0.0.
            int sl_pos = selectSLpositionLimit;
            
            try
            {
                LimitSL = LimitSL.replace(",", "."); 
            }
            catch (Exception e) {
            }
            
            try
            {
                priceLimitSLInt = Integer.parseInt(LimitSL);
            }
            catch (Exception e) {}
            
            try
            {
                priceLimitSLDouble = Double.parseDouble(LimitSL);
            }
            catch (Exception e) {}
            
            try
            {
                if (sl_pos == 0 && priceLimitSLInt != 0)
                {
                    orderRequest.setSLPrice(-1.0 * Double.valueOf(String.valueOf(priceLimitSLInt)));
                }
                else if (sl_pos == 1 && priceLimitSLDouble != 0.0)
                {
                    orderRequest.setSLPrice(Double.valueOf(priceLimitSLDouble));
                }
                else
                {
                    orderRequest.setSLPrice(0.0);
                }
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_sl), limit_sl).show();
                return;
            }

            // Take-profit follows the same rules as the stop-loss above.
            int tp_pos = selectTPpositionLimit;

            try
            {
                LimitTP = LimitTP.replace(",", ".");
            }
            catch (Exception e) {}
            
            try
            {
                priceLimitTPInt = Integer.parseInt(LimitTP);
            }
            catch (Exception e) {}
            
            try
            {
                priceLimitTPDouble = Double.parseDouble(LimitTP);
            }
            catch (Exception e) {}
            
            try
            {
                if (tp_pos == 0 && priceLimitTPInt != 0)
                {
                    orderRequest.setTPPrice(-1.0 * Double.valueOf(String.valueOf(priceLimitTPInt)));
                }
                else if (tp_pos == 1 && priceLimitTPDouble != 0.0)
                {
                    orderRequest.setTPPrice(Double.valueOf(priceLimitTPDouble));
                }
                else
                {
                    orderRequest.setTPPrice(0.0);
                }
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_tp), limit_tp).show();
                return;
            }
            
            // Time position 0 sends duration 1 and position 1 duration 0; any other position sets
            // none.
            int time = limit_time.getSelectedItemPosition();
            if (time == 0)
            {
                try
                {
                    orderRequest.setDuration(1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (time == 1)
            {
                try
                {
                    orderRequest.setDuration(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Position 0 sends action 1 and position 1 action -1, which onComplete reports as buy
            // and sell; anything else sends 0.
            int sell_buy = select_sell_buy.getSelectedItemPosition();
            if (sell_buy == 1)
            {
                try
                {
                    orderRequest.setAction(-1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (sell_buy == 0)
            {
                try
                {
                    orderRequest.setAction(1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    orderRequest.setAction(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            try
            {
                // The price goes in as the rounded point value computed above.
                orderRequest.setPrice(limitPrice);
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_price), limit_price).show();
                return;
            }
            
            try
            {
                // A post failure is logged and the method returns before the progress dialog.
                orderRequest.post(OrderChartActivity.this, mBoundService.getTrader());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            // Reached only after a successful post; onComplete dismisses it.
            progressAlert();
        }
    }

    /**
     * Builds a market order for the stored lot and SL/TP at the current quote and posts it; when
     * offline it only shows the connection error.
     */
    public void createOrderMarket()
    {
        if (!mBoundService.getTrader().isOnline())
        {
            createDialog(getString(R.string.error_connection), null).show();
        }
        else
        {
            // The pressed button takes the button_blue background until updateWindow recolours it.
            if (m_BidState == false)
            {
                ask_send.setBackgroundResource(R.drawable.button_blue);
            }
            else
            {
                bid_send.setBackgroundResource(R.drawable.button_blue);
            }

            MarketOrderRequest marketOrderRequest = new MarketOrderRequest();
            try
            {
                marketOrderRequest.setInstrument(positionInstrument);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // A failure setting the account stops here without any dialog.
            try 
            { 
                marketOrderRequest.setAccount(currentAccount); 
            } 
            catch (Exception e) 
            { 
                return; 
            }

            try
            {
                int volume = m_MarketLot; 
                marketOrderRequest.setVolume(volume 
                        * positionInstrument.getLotSize());
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_volume), market_button_lot).show();
                return;
            }
            
            try
            {
                // Uses values parsed when the stop-loss was confirmed or restored. Position 0
                // sends negated points, e.g. 30 gives -30; position 1 turns the price into points,
                // e.g. 1.2300 with point weight 0.0001 gives 12300; otherwise null. Take-profit
                // below follows the same rules.
                int sl_pos = selectSLpositionMarket;
                if (sl_pos == 0 && priceMarketSLInt != 0)
                {
                    marketOrderRequest.setSLPrice(priceMarketSLInt * (-1));
                }
                else if (sl_pos == 1 && priceMarketSLDouble != 0.0)
                {
                    int sl = (int)Math.round(priceMarketSLDouble / positionInstrument.getPointWeight());
                    marketOrderRequest.setSLPrice(sl);
                }
                else
                {
                    marketOrderRequest.setSLPrice(null);
                }
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_sl), market_sl).show();
                return;
            }

            try
            {
                int tp_pos = selectTPpositionMarket;
                if (tp_pos == 0 && priceMarketTPInt != 0)
                {
                    marketOrderRequest.setTPPrice(priceMarketTPInt * (-1));
                }
                else if (tp_pos == 1 && priceMarketTPDouble != 0.0)
                {
                    int tp = (int)Math.round(priceMarketTPDouble / positionInstrument.getPointWeight());
                    marketOrderRequest.setTPPrice(tp);
                }
                else
                {
                    marketOrderRequest.setTPPrice(null);
                }
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_tp), market_tp).show();
                return;
            }
            
            // Sell sends action -1, buy sends 1.
            if (m_BidState)
            {
                try
                {
                    marketOrderRequest.setAction(-1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    marketOrderRequest.setAction(1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            try
            {
                marketOrderRequest.setMode(3);
            }
            catch (Exception e)
            {
                createDialog(getString(R.string.error_price), null).show();
                return;
            }

            try
            {
                marketOrderRequest.post(OrderChartActivity.this, mBoundService.getTrader());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            
            progressAlert();
        }
    }

    /**
     * Opens an indeterminate progress dialog; whenever it is dismissed, by onComplete or by
     * handler cases 9, 1 or 3, its listener shows lastError in a new dialog.
     */
    public void progressAlert()
    {
        progressDialog = ProgressDialog.show(OrderChartActivity.this, "", getResources().getString(R.string.server_interact), true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {
            public void onDismiss(DialogInterface dialog)
            {
                createDialog(lastError).show();
            }
        });
    }

    /**
     * With error 0 it fills lastError from the placed-order format with volume, display name and
     * formatted price, then redraws the quote buttons; an action other than 1 or -1 leaves
     * lastError as it was. Otherwise lastError gets ErrorRequest's text. The dismissal on the UI
     * thread then shows it.
     */
    public void onComplete(final LimitOrderRequest orderRequest)
    {
        if (orderRequest.getError() == 0)
        {
            int action = orderRequest.getAction();
            String format = null;
            if (action == 1)
            {
                format = getResources().getString(R.string.buy_order_placed);
            }
            else if (action == -1)
            {
                format = getResources().getString(R.string.sell_order_placed);
            }
            
            if (format != null)
            {
                Instrument instr = orderRequest.getInstrument();
                lastError = String.format(format, orderRequest.getVolume(), instr.displayName(), instr.formatValue(orderRequest.getPrice())); 
            }
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    updateWindow();
                }
            });
        }
        else
        {
            lastError = ErrorRequest.errorString(this, orderRequest);
        }
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
    
    /**
     * Success needs error 0 and state 3. State 2 in mode 0 or 2 offers the new price: Yes calls
     * agree and No calls decline on the same request, and lastError is left as it was. Anything
     * else sets lastError from ErrorRequest. The progress dialog is dismissed in every branch.
     */
    public void onComplete(final MarketOrderRequest orderRequest)
    {
        if ((orderRequest.getError() == 0) 
                && orderRequest.getState() == 3)
        {
            String format = null;
            
           int action = orderRequest.getAction();
            if (action == 1)
            {
               format = getResources().getString(R.string.buy_order_placed);
            }
            else if (action == -1)
            {
                format = getResources().getString(R.string.sell_order_placed);
            }
            
            if (format != null)
            {
                Instrument instr = orderRequest.getInstrument();
                lastError = String.format(format, orderRequest.getVolume(), instr.displayName(), instr.formatValue(orderRequest.getPrice())); 
            }
        }
        else if (orderRequest.getState() == 2
                && (orderRequest.getMode() == 0
                    || orderRequest.getMode() == 2))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The text gives the offered price in the instrument's format on one line and the
            // make-deal question on the next.
            StringBuilder message = new StringBuilder(getResources().getString(R.string.new_price_available));
            message.append(" ");
            message.append(orderRequest.getInstrument().formatValue(orderRequest.getPrice()));
            message.append('\n');
            message.append(getResources().getString(R.string.make_deal));
            builder.setMessage(message.toString())
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    try
                                    {
                                        orderRequest.agree();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton(getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            try
                            {
                                orderRequest.decline();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            dialog.cancel();
                        }
                    });
            if (alert != null)
            {
                alert.dismiss();
            }
            alert = builder.create();
            alert.show();
        }
        else
        {
            lastError = ErrorRequest.errorString(this, orderRequest);
        }
        
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Id 0 builds the interval list; the chosen index goes through getIntervalFromNumber to
     * updateChartInterval, which also checks the matching radio button. Any other id returns the
     * current progress dialog, which can be null.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        switch(id) 
        {
               case 0:
                   AlertDialog.Builder builder = new AlertDialog.Builder(OrderChartActivity.this);
                   builder.setTitle(getResources().
                           getString(R.string.intervals_prompt));
                   CharSequence[] listInterval = getResources().getTextArray(R.array.chart_intervals);

                   builder.setItems(listInterval, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int item) {
                           int interval = getIntervalFromNumber(item);
                           updateChartInterval(interval, item);
                       }});
                   builder.setCancelable(true);
                   dialog = builder.create();
                   break;
               default:
                   dialog = progressDialog;
                   break;
        }
        return dialog;
    }
    
    /**
     * Saves the pane code, lot strings, spinner positions, SL/TP text and parsed values, and
     * limit-form state; onCreate reads the pane code, lots, sell/buy choice and SL/TP text back
     * before building the pane.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        savedInstanceState.putString("restext", restext);
        savedInstanceState.putString("marketorder", marketorder);
        savedInstanceState.putString("limitorder", limitorder);
        savedInstanceState.putBoolean("m_MarketFlag", m_MarketFlag);
        savedInstanceState.putBoolean("m_LimitFlag", m_LimitFlag);
        savedInstanceState.putInt("m_Layout", m_Layout);
        savedInstanceState.putInt("selectSLpositionLimit", selectSLpositionLimit);
        savedInstanceState.putInt("selectSLpositionMarket", selectSLpositionMarket);
        savedInstanceState.putInt("selectTPpositionMarket", selectTPpositionMarket);
        savedInstanceState.putInt("selectTPpositionLimit", selectTPpositionLimit);
        savedInstanceState.putString("MarketSL",MarketSL);
        savedInstanceState.putString("LimitSL",LimitSL);
        savedInstanceState.putString("MarketTP",MarketTP);
        savedInstanceState.putString("LimitTP",LimitTP);
        savedInstanceState.putInt("priceMarketSLInt", priceMarketSLInt);
        savedInstanceState.putDouble("priceLimitSLDouble", priceLimitSLDouble);
        savedInstanceState.putInt("priceMarketTPInt", priceMarketTPInt);
        savedInstanceState.putDouble("priceLimitTPDouble", priceLimitTPDouble);
        savedInstanceState.putDouble("priceMarketSLDouble", priceMarketSLDouble);
        savedInstanceState.putDouble("priceMarketTPDouble", priceMarketTPDouble);
        savedInstanceState.putInt("m_SelectLimitSellBuy", m_SelectLimitSellBuy);
        savedInstanceState.putInt("m_SelectLimitTime", m_SelectLimitTime);
        savedInstanceState.putString("m_PriceLimitOrder", m_PriceLimitOrder);
        savedInstanceState.putString("m_LimitPrice", m_LimitPrice);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * Runs after onCreate, so these values take effect at the next pane rebuild, not the one
     * onCreate already did.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) 
    {
      super.onRestoreInstanceState(savedInstanceState);

      restext = savedInstanceState.getString("restext");
      marketorder = savedInstanceState.getString("marketorder");
      limitorder = savedInstanceState.getString("limitorder");
      m_LimitFlag = savedInstanceState.getBoolean("m_LimitFlag");
      m_MarketFlag = savedInstanceState.getBoolean("m_MarketFlag");
      m_Layout = savedInstanceState.getInt("m_Layout");
      selectSLpositionLimit = savedInstanceState.getInt("selectSLpositionLimit");
      selectSLpositionMarket = savedInstanceState.getInt("selectSLpositionMarket");
      selectTPpositionMarket = savedInstanceState.getInt("selectTPpositionMarket");
      selectTPpositionLimit = savedInstanceState.getInt("selectTPpositionLimit");
      updateSLTP(savedInstanceState);
      priceMarketSLInt = savedInstanceState.getInt("priceMarketSLInt");
      priceLimitSLDouble = savedInstanceState.getDouble("priceLimitSLDouble");
      priceMarketTPInt = savedInstanceState.getInt("priceMarketTPInt");
      priceLimitTPDouble = savedInstanceState.getDouble("priceLimitTPDouble");
      priceMarketSLDouble = savedInstanceState.getDouble("priceMarketSLDouble");
      priceMarketTPDouble = savedInstanceState.getDouble("priceMarketTPDouble");
      m_SelectLimitSellBuy = savedInstanceState.getInt("m_SelectLimitSellBuy");
      m_SelectLimitTime = savedInstanceState.getInt("m_SelectLimitTime");
      m_PriceLimitOrder = savedInstanceState.getString("m_PriceLimitOrder");
      m_LimitPrice = savedInstanceState.getString("m_LimitPrice");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.order_chart_menu, menu);
        return true;
    }
    
    /**
     * The drawer toggle gets the item first. Exit stops MainService, brings up the home screen and
     * finishes; the properties item passes the instrument name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        
        boolean result = true;
        if (item.getItemId() == R.id.connect)
        {
            Intent intent = new Intent(this, Connection.class);
            startActivity(intent);
        }
        else if (item.getItemId() == R.id.exit)
        {
            stopService(new Intent(this, MainService.class));
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory( Intent.CATEGORY_HOME );
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            super.finish();
        }
        else if (item.getItemId() == R.id.iprops)
        {
            Intent intent = new Intent(this, InstrumentProperties.class);
            intent.putExtra("instrument_name", instrumentName);
            startActivity(intent);
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }    	
        
        return result;
    }
}
