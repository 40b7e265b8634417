/*
 * Holds the live state of one tradable instrument: quote prices, order distance limits, margin
 * inputs, trading schedule and per-kind order permissions. Instances are built either empty or
 * from a saved string map, and update() re-reads that map later. Server packets then flow through
 * applyDelta, which overwrites only the attributes a packet carries and passes the same packet on
 * to the owned Matrix and per-period chart children to the Data object. Prices are kept as integer
 * points; the getters and the format methods turn them into decimal values or strings through
 * m_PointWeight, which setDecimals keeps equal to 10^-decimals.
 */
package com.cybero.trader.model;

import com.cybero.trader.Data;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Instrument
{
    private boolean m_ArePositionsDisabled;
    private boolean m_AreShortPositionsDisabled;
    /**
     * Bid and ask are integer point counts; multiplying by m_PointWeight gives the decimal price,
     * as formatValue does.
     */
    private int m_Ask;
    private int m_Bid;
    private float m_ClearRate;
    private java.util.Date m_CloseTime;
    /**
     * The delta, slippage and quote fields are in the same integer points as m_Bid and m_Ask, so
     * getMinPrice and getMaxPrice can add or subtract them directly.
     */
    private int m_DeltaAskLimit;
    private int m_DeltaAskMax;
    private int m_DeltaAskSLTP;
    private int m_DeltaAskStop;
    private int m_DeltaBidLimit;
    private int m_DeltaBidMax;
    private int m_DeltaBidSLTP;
    private int m_DeltaBidStop;
    private double m_FixMargin;
    private boolean m_IsStock;
    private java.util.Date m_OpenTime;
    /**
     * Derived, never set on its own: setDecimals stores 10^-decimals here, e.g. decimals 4 gives
     * 0.0001.
     */
    private double m_PointWeight;
    private double m_PtsMargin;
    private int m_QuoteEnd;
    private int m_QuoteMax;
    private int m_QuoteMin;
    private java.util.Date m_QuoteTime;
    private int m_SlippageAskMax;
    private int m_SlippageBidMax;
    private int m_TSStep;
    private Object m_Tag;
    private double m_ToBalanceK;
    private long m_Volume;
    /**
     * Starts true, so a new instance counts as changed until a caller clears the flag.
     */
    private boolean m_Dirty = true;
    private boolean m_Subscribed = false;
    /**
     * -1 means no index has been assigned; InstrumentCollection sets and resets this value.
     */
    private int m_Index = -1;

    public int getTSStep()
    {
        return m_TSStep;
    }

    public void setTSStep(int value)
    {
        m_TSStep = value;
    }

    private String m_GroupName;
    private boolean m_Active = false;
    private boolean m_Deliverable = false;
    private boolean m_Paused = false;
    private boolean m_IsOpen = false;
    private int m_Decimals;
    private int m_LotSize;
    /**
     * Permission masks indexed by order kind: m_OrdersAllowed for any order, the other two for the
     * GTC and daily durations; applyDelta replaces each from an integer attribute.
     */
    private Bit32 m_OrdersAllowed = new Bit32();
    private Bit32 m_GtcAllowed = new Bit32();
    private Bit32 m_DailyAllowed = new Bit32();
    private boolean m_Actual = false;

    // -1 == down, 0 == no movement, 1 == up
    private int m_Trend = 0;

    private Data trader;
    private Matrix m_Matrix;
    private DecimalFormat df;
    private DecimalFormat df_precision;
    private StringBuilder stringBuilder;
    
    /**
     * Only the map constructor sets this; update() reads it, so update() needs an instance built
     * from a map.
     */
    private Map <String,String> m_Saved;

    /**
     * Re-applies the saved fields and re-checks the saved subscription list; m_Name is not
     * re-read, so the name match uses the current name.
     */
    public void update()
    {
        // Integer.parseInt throws NumberFormatException if the decimals or lotSize entry is
        // missing or not a number.
        setDecimals(Integer.parseInt(m_Saved.get("decimals")));
        m_LotSize = Integer.parseInt(m_Saved.get("lotSize"));
        m_GroupName = m_Saved.get("group");
        m_Description = m_Saved.get("description");
        m_DisplayName = m_Saved.get("displayName");
        m_IsObsolete = Boolean.parseBoolean(m_Saved.get("isObsolete"));
        m_Deliverable = Boolean.parseBoolean(m_Saved.get("isDeliverable"));
        
        // Subscription is only ever turned on here: if the name is absent, an earlier true value
        // is kept.
        Set <String> instruments = (Set <String>)trader.getSavedState().getSubscribedInstrument();
        if(instruments!=null){
            for (String str : instruments) {
                if(str.compareTo(m_Name)==0){
                    m_Subscribed = true;
                    return;
                }
            }
        }
    }

    public void init()
    {
        m_Matrix.clear();
    }

    /**
     * m_Decimals is still 0 here, so df formats with no fraction digits until setDecimals is
     * called.
     */
    public Instrument(Data trader)
    {
        this.trader = trader;
        this.m_GroupName = "Unknown";
        m_Description = new String();
        m_Matrix = new Matrix(this);
        df = new DecimalFormat();
        df.setMinimumFractionDigits(m_Decimals);
        df.setMaximumFractionDigits(m_Decimals);
        df.setGroupingUsed(false);
        df_precision = new DecimalFormat();
        df_precision.setGroupingUsed(false);
        stringBuilder = new StringBuilder();
    }
    
    public Instrument (Data trader, Map <String,String> map){
        
        this.trader = trader;
        this.m_Saved = map;
        m_Matrix = new Matrix(this);
        this.m_Name = m_Saved.get("name");
        // df is still null at this point, so setDecimals skips the formatter; that is why df is
        // built below with m_Decimals.
        setDecimals(Integer.parseInt(m_Saved.get("decimals")));
        this.m_LotSize = Integer.parseInt(m_Saved.get("lotSize"));
        this.m_GroupName = m_Saved.get("group");
        this.m_Description = m_Saved.get("description");
        this.m_DisplayName = m_Saved.get("displayName");
        this.m_IsObsolete = Boolean.parseBoolean(m_Saved.get("isObsolete"));
        this.m_Deliverable = Boolean.parseBoolean(m_Saved.get("isDeliverable"));        
        Set <String> instruments = (Set <String>)trader.getSavedState().getSubscribedInstrument();
        if(instruments!=null){
            for (String str : instruments) {
                if(str.compareTo(m_Name)==0){
                    m_Subscribed = true;
                    break;
                }
            }
        }
        
        // The fraction digits of df start from the saved decimals; setDecimals later updates
        // them with m_PointWeight.
        df = new DecimalFormat();
        df.setMinimumFractionDigits(m_Decimals);
        df.setMaximumFractionDigits(m_Decimals);
        df.setGroupingUsed(false);
        df_precision = new DecimalFormat();
        df_precision.setGroupingUsed(false);
        stringBuilder = new StringBuilder();
    }

    public int getIndex()
    {
        return m_Index;
    }

    public void setIndex(int value)
    {
        m_Index = value;
    }

    public boolean isDirty()
    {
        return m_Dirty;
    }

    public void setDirty(boolean value)
    {
        m_Dirty = value;
    }

    public boolean isSubscribed()
    {
        return m_Subscribed;
    }

    /**
     * The subscriber argument is not used; turning off also clears m_Active, while turning on
     * leaves it as it was, and the new flag is returned.
     */
    public boolean setSubscribed(Object subscriber, boolean turnOn)
    {
        m_Subscribed = turnOn;
        if (!turnOn)
        {
            m_Active = turnOn;
        }
        return m_Subscribed;
    }

    public boolean isActual()
    {
        return m_Actual;
    }

    private String m_Name;

    public String getName()
    {
        return m_Name;
    }

    public void setName(String value)
    {
        m_Name = value;
    }

    private String m_DisplayName;

    /**
     * Falls back to m_Name when the display name is null or empty, so sorting by display name
     * still has a value whenever m_Name is set.
     */
    public String displayName()
    {
        return m_DisplayName != null && m_DisplayName.length() != 0 ? m_DisplayName : m_Name;
    }

    public String getGroupName()
    {
        return m_GroupName;
    }

    private String m_Description;

    public String getDescription()
    {
        return m_Description;
    }

    public int getDecimals()
    {
        return m_Decimals;
    }

    public void setDecimals(int value)
    {
        m_Decimals = value;
        // For example, value 2 gives a point weight of 0.01 and two fraction digits in df.
        m_PointWeight = Math.pow(10, -value);
        if (df != null) {
            df.setMinimumFractionDigits(value);
            df.setMaximumFractionDigits(value);
        }
    }

    public double getPointWeight()
    {
        return m_PointWeight;
    }

    public int getLotSize()
    {
        return m_LotSize;
    }

    public boolean isActive()
    {
        return m_Active;
    }

    public boolean isDeliverable()
    {
        return m_Deliverable;
    }

    public boolean isPaused()
    {
        return m_Paused;
    }

    public boolean isOpen()
    {
        return m_IsOpen;
    }

    public java.util.Date getOpenTime()
    {
        return m_OpenTime;
    }

    public java.util.Date getCloseTime()
    {
        return m_CloseTime;
    }

    public boolean isOrderAllowed(int kind)
    {
        return m_OrdersAllowed.getBitByIndex(kind);
    }

    /**
     * The order kind must first be allowed at all; then duration 0 checks the GTC mask and 1 the
     * daily mask, and any other duration gives false.
     */
    public boolean isOrderAllowed(int kind, int duration)
    {
        boolean result = m_OrdersAllowed.getBitByIndex(kind);
        if (result)
        {
            switch (duration)
            {
                case 0:
                    result = m_GtcAllowed.getBitByIndex(kind);
                    break;

                case 1:
                    result = m_DailyAllowed.getBitByIndex(kind);
                    break;

                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    public java.util.Date getQuoteTime()
    {
        return m_QuoteTime;
    }

    public int getBid()
    {
        return m_Bid;
    }

    public int getAsk()
    {
        return m_Ask;
    }

    public int getTrend()
    {
        return m_Trend;
    }

    public double getFixMargin()
    {
        return m_FixMargin;
    }

    public double getPtsMargin()
    {
        return m_PtsMargin;
    }

    public long getVolume()
    {
        return m_Volume;
    }

    public int getDeltaBidLimit()
    {
        return m_DeltaBidLimit;
    }

    public int getDeltaAskLimit()
    {
        return m_DeltaAskLimit;
    }

    public int getDeltaBidStop()
    {
        return m_DeltaBidStop;
    }

    public int getDeltaAskStop()
    {
        return m_DeltaAskStop;
    }

    public int getDeltaBidSLTP()
    {
        // Stocks always report a stop-loss/take-profit distance of 1 point, whatever the server
        // sent.
        return this.isStock() ? 1 : m_DeltaBidSLTP;
    }

    public int getDeltaAskSLTP()
    {
        return this.isStock() ? 1 : m_DeltaAskSLTP;
    }

    public int getDeltaBidMax()
    {
        return m_DeltaBidMax;
    }

    public int getDeltaAskMax()
    {
        return m_DeltaAskMax;
    }

    public double getMinPrice()
    {
        // Floored at 1 point so the lowest price never reaches zero or goes negative: bid 5 with a
        // max delta of 10 gives 1.
        return Math.max(1, m_Bid - m_DeltaBidMax);
    }

    public double getMaxPrice()
    {
        return m_Ask + m_DeltaAskMax;
    }

    public int getQuoteEnd()
    {
        return m_QuoteEnd;
    }

    /**
     * Percent change of bid from m_QuoteEnd, or 0 while m_QuoteEnd is 0 to avoid dividing by zero:
     * bid 1050 against 1000 gives 5.0.
     */
    public double getQuoteDelta()
    {
        double result = 0;
        if (m_QuoteEnd != 0)
        {
            result = (100.0 * (m_Bid - m_QuoteEnd)) / m_QuoteEnd;
        }
        return result;
    }

    public int getQuoteMin()
    {
        return m_QuoteMin;
    }

    public int getQuoteMax()
    {
        return m_QuoteMax;
    }

    public Object getTag()
    {
        return m_Tag;
    }

    public void setTag(Object value)
    {
        m_Tag = value;
    }

    public boolean isStock()
    {
        return m_IsStock;
    }

    private boolean m_IsObsolete;

    public boolean IsObsolete()
    {
        return m_IsObsolete;
    }

    public float getClearRate()
    {
        return m_ClearRate;
    }

    public Matrix getMatrix()
    {
        return m_Matrix;
    }

    public boolean getPositionsDisabled()
    {
        return m_ArePositionsDisabled;
    }

    public boolean getShortPositionsDisabled()
    {
        return m_AreShortPositionsDisabled;
    }

    public int getSlippageBidMax()
    {
        return m_SlippageBidMax;
    }

    public int getSlippageAskMax()
    {
        return m_SlippageAskMax;
    }

    public double getToBalanceK()
    {
        return m_ToBalanceK;
    }

    public double getMargin(double price)
    {
        double result = 0.0;
        // The fixed part is spread per lot unit and skipped when the lot size is 0: fix margin 50
        // with lot size 100 adds 0.5, then points margin times price times m_ToBalanceK is added.
        result += m_LotSize != 0 ? m_FixMargin / (double) m_LotSize : 0.0;
        result += m_PtsMargin * price * m_ToBalanceK;
        return result;
    }

    /**
     * Each attribute id maps to one field and only ids present in the node overwrite state; the
     * casts throw ClassCastException if a value has another type. Id 1 is read first, so a name in
     * the same packet is already in place for the chart forwarding at the end.
     */
    public void applyDelta(PacketNode node)
    {
        NodeAttribute attr = null;
        attr = node.getAttributes().getNodeAttribute(1);
        if (attr != null)
        {
            setName((String) attr.getValue());
        }

        attr = node.getAttributes().getNodeAttribute(2);
        if (attr != null)
        {
            setDecimals((Integer) attr.getValue());
        }

        attr = node.getAttributes().getNodeAttribute(3);
        if (attr != null)
        {
            m_LotSize = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(4);
        if (attr != null)
        {
            // Trend changes only when both the old and new price are nonzero and differ, so the
            // first quote after zero leaves it alone: ask 100 then 103 gives 1, 103 then 101 gives
            // -1.
            int old = m_Ask;
            m_Ask = (Integer) attr.getValue();
            if ((m_Ask != 0) && (old != 0) && (m_Ask != old))
            {
                m_Trend = (int) Math.signum(m_Ask - old);
            }
        }

        attr = node.getAttributes().getNodeAttribute(5);
        if (attr != null)
        {
            m_DeltaBidLimit = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(6);
        if (attr != null)
        {
            m_DeltaAskLimit = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(7);
        if (attr != null)
        {
            m_Active = (Boolean) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(8);
        if (attr != null)
        {
            m_Actual = (Boolean) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(9);
        if (attr != null)
        {
            m_OrdersAllowed.setValue((Integer) attr.getValue());
        }

        attr = node.getAttributes().getNodeAttribute(10);
        if (attr != null)
        {
            m_DeltaBidSLTP = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(11);
        if (attr != null)
        {
            m_DeltaAskSLTP = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(12);
        if (attr != null)
        {
            m_QuoteTime = (java.util.Date) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(13);
        if (attr != null)
        {
            // The bid is handled after the ask, so when both move in one packet the bid direction
            // decides m_Trend.
            int old = m_Bid;
            m_Bid = (Integer) attr.getValue();
            if ((m_Bid != 0) && (old != 0) && (m_Bid != old))
            {
                m_Trend = (int) Math.signum(m_Bid - old);
            }
        }

        attr = node.getAttributes().getNodeAttribute(14);
        if (attr != null)
        {
            m_FixMargin = (Double) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(15);
        if (attr != null)
        {
            m_QuoteEnd = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(16);
        if (attr != null)
        {
            m_QuoteMin = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(17);
        if (attr != null)
        {
            m_QuoteMax = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(18);
        if (attr != null)
        {
            m_DeltaBidStop = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(19);
        if (attr != null)
        {
            m_DeltaAskStop = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(20);
        if (attr != null)
        {
            m_DeltaBidMax = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(21);
        if (attr != null)
        {
            m_DeltaAskMax = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(22);
        if (attr != null)
        {
            m_IsStock = (Boolean) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(23);
        if (attr != null)
        {
            // The attribute is an Integer widened into the long volume field.
            m_Volume = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(24);
        if (attr != null)
        {
            m_PtsMargin = (Double) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(25);
        if (attr != null)
        {
            m_ToBalanceK = (Double) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(26);
        if (attr != null)
        {
            m_OpenTime = (java.util.Date) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(27);
        if (attr != null)
        {
            m_CloseTime = (java.util.Date) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(28);
        if (attr != null)
        {
            m_Paused = (Boolean) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(29);
        if (attr != null)
        {
            m_IsOpen = (Boolean) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(30);
        if (attr != null)
        {
            m_GtcAllowed.setValue((Integer) attr.getValue());
        }

        attr = node.getAttributes().getNodeAttribute(31);
        if (attr != null)
        {
            m_DailyAllowed.setValue((Integer) attr.getValue());
        }
        attr = node.getAttributes().getNodeAttribute(32);
        if (attr != null)
        {
            m_ClearRate = (Float) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(34);
        if (attr != null)
        {
            m_AreShortPositionsDisabled = (Boolean) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(35);
        if (attr != null)
        {
            m_ArePositionsDisabled = (Boolean) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(37);
        if (attr != null)
        {
            m_SlippageAskMax = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(38);
        if (attr != null)
        {
            m_SlippageBidMax = (Integer) attr.getValue();
        }

        attr = node.getAttributes().getNodeAttribute(39);
        if (attr != null)
        {
            m_Deliverable = (Boolean) attr.getValue();
        }

        // The Matrix receives the same node after this object's fields are updated, so it sees the
        // new decimals and prices.
        m_Matrix.applyDelta(node);

        // Child nodes with id 2 carry chart updates; attribute 0 of each is the period, and each
        // goes to Data with this instrument's name.
        PacketNode[] nodes = node.getNodes().GetNodesById(2);
        for (PacketNode _node : nodes)
        {
            int period = (Integer) _node.getAttributeValues().getAttributeValue(0);
            trader.applyChartDelta(m_Name, period, _node);
        }
    }

    /**
     * value is in points. The result has the fraction digits of the current decimals.
     */
    public String formatValue(double value)
    {
        // Converts points to a price with the current decimals: 12345 points at 2 decimals gives
        // "123.45".
        double d = value * m_PointWeight;
        return df.format(d);
    }
    public String formatValue(double value, int extraPrecision)
    {
        double d = value * m_PointWeight;
        // df_precision is shared by all precision calls, so its digits are reset on every call
        // before formatting.
        df_precision.setMinimumFractionDigits(extraPrecision);
        df_precision.setMaximumFractionDigits(extraPrecision);
        return df_precision.format(d);
    }

    public String formatSignedValue(double value)
    {
        // The builder is reused across calls, so it is emptied first; only positive values get
        // "+", zero gets no sign and negatives keep the minus from DecimalFormat.
        stringBuilder.delete(0, stringBuilder.length());
        if (value > 0)
        {
            stringBuilder.append("+");
        }
        stringBuilder.append(formatValue(value));
        return stringBuilder.toString();
    }
    
    public String formatSignedValue(double value, int extraPrecision)
    {
        stringBuilder.delete(0, stringBuilder.length());
        if (value > 0)
        {
            stringBuilder.append("+");
        }
        stringBuilder.append(formatValue(value, extraPrecision));
        return stringBuilder.toString();
    }
    public String formatSignedPrecision(double value, int extraPrecision)
    {
        // Unlike formatSignedValue, the value is not scaled by m_PointWeight; it is formatted as
        // given.
        stringBuilder.delete(0, stringBuilder.length());
        if (value > 0)
        {
            stringBuilder.append("+");
        }
        df_precision.setMinimumFractionDigits(extraPrecision);
        df_precision.setMaximumFractionDigits(extraPrecision);
        stringBuilder.append(df_precision.format(value));
        return stringBuilder.toString();
    }
}
