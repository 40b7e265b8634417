/*
 * Turns model objects into display-ready strings for one list row. Each constructor sets the type
 * from RowTypes and fills only the fields that row kind uses; the rest stay null, zero or false.
 * Quote, order and position rows are snapshots: values are formatted once and do not follow later
 * model changes. Signal rows also keep the Signal itself, so their setters and start() act on it,
 * keyed by the instrument name. The getters still return the values captured at construction.
 */
package com.cybero.trader.ui.listrowtypes;

import android.content.Context;
import android.text.Html;

import com.cybero.trader.R;
import com.cybero.trader.model.Instrument;
import com.cybero.trader.model.Order;
import com.cybero.trader.model.Position;
import com.cybero.trader.model.Signal;

public class ListItem {

	/**
	 * Stays RowTypes.Unknown (-1) when the no-argument constructor is used.
	 */
	private int type = RowTypes.Unknown;
	/**
	 * Scratch buffer shared by several fields, so each block clears it before building its own
	 * string.
	 */
	private StringBuilder string_builder = new StringBuilder();
	private String header;
    private String displayName;
    private String name;
    private int decimals;
    private int trend;
    private String bid;
    private String ask;
    private String delta;
    private String minmax;
    private String volume;
    private String price;
    private String profit;
    /**
     * Position rows store these with an "SL: "/"TP: " prefix; order rows store the bare formatted
     * value.
     */
    private String SLPrice;
    private String SLProfit;
    private String TPPrice;
    private String TPProfit;
    private String more_price;
    private String less_price;
    private boolean check_more_price;
    private boolean check_less_price;
    private boolean check_active;
    private String formatSignalRaw;
    private Context m_Context;
    private double m_getPointWeight;
    private Signal m_Signal;
    private String m_TSStep;
    private boolean m_Flag;
    private int m_OrderId;
    private String m_Kind;
    private int m_Duration;
    private String m_Volume;
    private String m_Price;
    /**
     * Raw integer copies of the order's trailing step, SL and TP, kept next to their formatted
     * strings.
     */
    private int m_TSStep1;
    private int SLPrice1;
    private int TPPrice1;
	
	public ListItem(){
		
	}
	
    /**
     * Row carrying only a kind, for example a section header such as RowTypes.QuoteHeader; every
     * other getter returns null, zero or false.
     */
    public ListItem(int type){
        this.type=type;
    }
    
    /**
     * Quote row. minmax is built as HTML and passed through Html.fromHtml().toString(), which
     * drops the font tags and turns <br> into a newline. For example, max 1.2345 and min 1.2300
     * give "max: 1.2345\nmin: 1.2300".
     */
    public ListItem(Context con, Instrument instrument){
        type = RowTypes.Quote;
        this.displayName = instrument.displayName();
        this.name = instrument.getName();
        this.trend = instrument.getTrend();
        this.decimals = instrument.getDecimals();
        bid = instrument.formatValue(instrument.getBid());
        ask = instrument.formatValue(instrument.getAsk());
        string_builder.delete (0, string_builder.length());
        // Quote delta at two decimals with a percent sign appended.
        string_builder.append(instrument.formatSignedPrecision(instrument.getQuoteDelta(), 2));
        string_builder.append("%");
        delta = string_builder.toString();
        string_builder.delete (0, string_builder.length());
        string_builder.append("<font size=-2>max: </font>");
        string_builder.append(instrument.formatValue(instrument.getQuoteMax()));
        string_builder.append("<br>");
        string_builder.append("<font size=-2>min: </font>");
        string_builder.append(instrument.formatValue(instrument.getQuoteMin()));
        minmax = Html.fromHtml(string_builder.toString()).toString();
    }
    
    /**
     * Order row. The trailing step, SL and TP are kept twice: as raw ints for getTSS/getSLP/getTPP
     * and as strings formatted by the order's instrument.
     */
    public ListItem(Context con, Order order){
        type = RowTypes.Order;
        this.displayName = order.getDisplayName();
        m_Kind = order.getKindView();
        m_Duration = order.getDuration();
        m_Volume = order.getVolumeView();
        m_Price = order.getPriceView();
        this.name = order.getInstrument().getName();
        m_OrderId = order.getOrderID();
        m_Flag = order.getFlag();
        m_TSStep1 = order.getTSStep();
        SLPrice1 = order.getSLPrice();
        TPPrice1 = order.getTPPrice();
        m_TSStep = order.getInstrument().formatValue(order.getTSStep()); 
        SLPrice = order.getInstrument().formatValue(order.getSLPrice());
        TPPrice = order.getInstrument().formatValue(order.getTPPrice());
     }
    
    public ListItem(Context con, Position position){
        type = RowTypes.Position;
        this.displayName = position.getInstrument().displayName();
        this.name = position.getInstrument().getName();
        decimals = position.getInstrument().getDecimals();
        // Trend here follows the sign of the position's floating profit, not the instrument's own
        // trend: above 0 gives 1, below 0 gives -1, exactly 0 gives 0.
        if(position.getBalanceFPL() > 0){
            trend = 1;
        }
        else{
            if(position.getBalanceFPL() < 0){
                trend = -1;
            }
            else
                trend = 0;
        }
        string_builder.delete (0, string_builder.length()); 
        // Label comes from the app's string resources, so the volume text is localized.
        string_builder.append(con.getResources().getString(R.string.volume));
        string_builder.append(": ");
        string_builder.append( position.formatSignedValue(position.getVolume()));
        volume = string_builder.toString();
        price = position.getInstrument().formatValue(position.getPrice()); 
        // Floating profit, signed, at two decimals.
        profit = position.getInstrument().formatSignedPrecision(position.getBalanceFPL(), 2); 
        string_builder.delete (0, string_builder.length()); 
        string_builder.append("SL: ");
        // An SL price of 0 means no stop loss, shown as "SL: --".
        if(position.getSLPrice() == 0)
          string_builder.append("--");
        else
          string_builder.append(position.getInstrument().formatValue(position.getSLPrice()));
        SLPrice = string_builder.toString();
        if(position.getSLPrice() == 0)
          SLProfit = new String("--");
          else {
            // Estimated result if the stop loss is hit: (SL price - entry price) * volume * clear
            // rate. For example, SL 1.1000, entry 1.1050, volume 1000 and rate 1 give -0.0050 *
            // 1000 = -5.00.
            double SLprofit = (position.getSLPrice()-position.getPrice())*position.getVolume()*position.getInstrument().getClearRate();
            SLProfit = position.getInstrument().formatSignedValue(SLprofit,2);
            }
    
      // Without a stop loss, show the trailing stop in its place
      if(position.getSLPrice() == 0 && position.getTSPrice() != 0 ) {
          // Overwrites the "SL: --" text and "--" profit set just above with the trailing stop's
          // values.
          string_builder.delete (0, string_builder.length()); 
          string_builder.append("TS: ");
          string_builder.append(position.getInstrument().formatValue(position.getTSPrice()));
          SLPrice = string_builder.toString();
          if(position.getTSPrice() == 0)
              SLProfit = new String("--");
            else {
              // Same formula as the stop-loss estimate, using the trailing stop price.
              double SLprofit = (position.getTSPrice()-position.getPrice())*position.getVolume()*position.getInstrument().getClearRate();
              SLProfit = position.getInstrument().formatSignedValue(SLprofit,2);
              }
            }
            
        string_builder.delete (0, string_builder.length()); 
        string_builder.append("TP: ");
        // A TP price of 0 means no take profit, shown as "TP: --".
        if(position.getTPPrice() == 0)
          string_builder.append("--");
        else
          string_builder.append(position.getInstrument().formatValue(position.getTPPrice()));
        TPPrice = string_builder.toString();
        if(position.getTPPrice() == 0)
          TPProfit = new String("--");
        else {
          // Estimated result at take profit. For example, TP 1.1150, entry 1.1050, volume 1000 and
          // rate 1 give 0.0100 * 1000 = 10.00.
          double TPprofit = (position.getTPPrice()-position.getPrice())*position.getVolume()*position.getInstrument().getClearRate();
          TPProfit = position.getInstrument().formatSignedValue(TPprofit,2);
          }
        
    }

   /**
    * Signal row. Thresholds, check flags and prices are read for this instrument name. The Signal
    * and the Context are kept for the write-through setters and for start(). Here delta and minmax
    * hold only their labels, with no numbers.
    */
   public ListItem(Context con, Signal signal){
        m_Signal = signal;
        type = RowTypes.Signal;
        this.displayName = signal.displayName();
        this.name = signal.getName();
        decimals = signal.getDecimals();
        more_price = signal.formatValue(signal.getMorePrice(name));
        less_price = signal.formatValue(signal.getLessPrice(name));
        check_more_price = signal.getCheckMorePrice(name);
        check_less_price = signal.getCheckLessPrice(name);
        check_active = signal.getCheckActive(name);
        bid = signal.formatValue(signal.getBid());
        ask = signal.formatValue(signal.getAsk());
        formatSignalRaw = signal.getSignalRow();
        m_Context = con;
        m_getPointWeight =  signal.getPointWeight();
        string_builder.delete (0, string_builder.length());
        string_builder.append("%");
        delta = string_builder.toString();
        string_builder.delete (0, string_builder.length());
        string_builder.append("<font size=-2>max: </font>");
        string_builder.append("<br>");
        string_builder.append("<font size=-2>min: </font>");
        minmax = Html.fromHtml(string_builder.toString()).toString();
        
   } 
   
    /**
     * Reads straight from the Signal, so it shows changes made by setStateParam. Only signal rows
     * set m_Signal; on any other row it is null and this call throws NullPointerException.
     */
    public int getStateParam(){
        return m_Signal.getStateParam(name);
    }
     
    public void setStateParam(int mode){
        m_Signal.setStateParam(name, mode);
     }
     
    /**
     * Live read from the Signal, like getStateParam, and usable only on signal rows.
     */
    public int getModeSignal(){
        return m_Signal.getModeSignal(name);
    }
        
    public  void setModeSignal(int mode){
        m_Signal.setModeSignal(name, mode);
     }
     
    public String getSignalRaw(){
        return formatSignalRaw;
    } 
   
    public double getPointWeight(){
        return m_getPointWeight;      
    } 
    
   public int getType() {
        return type;
    }

    public String getView() {
        return header;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public int getTrend() {
        return trend;
    }

    public int getDecimals() {
        return decimals;
    }

    public String getVolume() {
        return volume;
    }

    public String getPrice() {
        return price;
    }
    public String getProfit() {
        return profit;
    }

    public String getSLPrice() {
        return SLPrice;
    }
    public String getSLProfit() {
        return SLProfit;
    }

    public String getTPPrice() {
        return TPPrice;
    }
    public String getTPProfit() {
        return TPProfit;
    }
    
    public String getBid() {
        return bid;
    }

    public String getAsk() {
        return ask;
    }

    public String getDelta() {
        return delta;
    }

    public String getMinmax() {
        return minmax;
    }

    /**
     * Returns the value captured at construction, not the Signal's current one.
     */
    public String getMorePrice(){
        return more_price;
    }
    
    /**
     * Writes to the Signal only; getMorePrice keeps returning the old value until the row is
     * rebuilt.
     */
    public void setMorePrice(String more_price){
        m_Signal.setMorePrice(name, more_price);
    }

    public String getLessPrice(){
        return less_price;
    }
    
     /**
      * Writes through to the Signal only, like setMorePrice; getLessPrice is not updated.
      */
     public void setLessPrice(String less_price){
         m_Signal.setLessPrice(name, less_price);
     }


    public boolean getCheckMorePrice(){
        return check_more_price;
    }
    
     /**
      * Updates the Signal's flag only; getCheckMorePrice still returns the constructed value.
      */
     public void setCheckMorePrice(boolean check_more_price){
         m_Signal.setCheckMorePrice(name, check_more_price);
     }

    public boolean getCheckLessPrice(){
        return check_less_price;
    }
    
     /**
      * Updates the Signal's flag only; getCheckLessPrice still returns the constructed value.
      */
     public void setCheckLessPrice(boolean check_less_price){
         m_Signal.setCheckLessPrice(name, check_less_price);
     }

    public boolean getCheckActive(){
        return check_active;
    }
     
     /**
      * Updates the Signal's flag only; getCheckActive still returns the constructed value.
      */
     public void setCheckActive(boolean check_active){
         m_Signal.setCheckActive(name, check_active);
     }
     
     
     /**
      * Starts the signal for this instrument using the Context captured at construction; signal
      * rows only.
      */
     public  void start(){
         m_Signal.startSignal(m_Context, name);
     }
//Orders
     public int getTSS() {
       return m_TSStep1;
     }

     public int getSLP() {
         // Raw integer SL of an order row, while getSLPrice returns the formatted text.
         return SLPrice1;
       }
    public int getTPP() {
         return TPPrice1;
       }
     public String getTSStep() {
         return m_TSStep;
       }
     public boolean getFlag() {
         return m_Flag;
       }
     public int getOrderId() {
         return m_OrderId;
       }
     /**
      * Returns the same displayName that getDisplayName returns.
      */
     public String getOrderName() {
       return 
       displayName;
     }
     public String getKind() {
         return m_Kind;
       }
     public int getDuration() {
       return m_Duration;
     }

     /**
      * The order's volume text, separate from getVolume, which only position rows fill.
      */
     public String getVolumeOrder() {
       return m_Volume;
     }
     
     public String getPriceOrder() {
       return m_Price;
     }


}
