/*
 * Describes a pending order at a set price and turns it into a limit command. Every setter throws
 * when checkLocked fails, and getCommand rejects an action other than 1 or -1 and a duration other
 * than 0 or 1. The server's delta reply supplies the order number and the stop-loss and
 * take-profit levels. onComplete then notifies whichever LimitOrder or OrderChartActivity screen
 * started the request.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Instrument;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.LimitOrder;
import com.cybero.trader.ui.OrderChartActivity;

/**
 * Запрос на создание отложенного ордера
 */
public class LimitOrderRequest extends Request {
    /** Инструмент */
    private Instrument m_Instrument;

    /** Действие */
    private int m_Action;

    /** Объем */
    private int m_Volume;

    /** Цена */
    private int m_Price;

    /** SL */
    private double m_SLPrice;

    /** TP */
    private double m_TPPrice;

    /** Действительность ордера */
    private int m_Duration = 0; // 0 - Good till cancel, 1 - Daily.

    /** Номер ордера */
    private int m_OrderID = -1;

    /**
     * Возвращает имя инструмента
     */
    public String toString() {
        return m_Instrument == null ? "" : m_Instrument.getName();
    }

    /**
     * Возвращает Instrument
     */
    public Instrument getInstrument() {
        return m_Instrument;
    }
    /**
     * Устанавливает Instrument
     */
    public void setInstrument(Instrument value) throws Exception{
        checkLocked();
        m_Instrument = value;
    }

    /**
     * Возвращает Action
     */
    public int getAction() {
        return m_Action;
    }
    /**
     * Устанавливает Action
     */
    public void setAction(int value) throws Exception{
        checkLocked();
        m_Action = value;
    }

    /**
     * Возвращает Volume
     */
    public int getVolume() {
        return m_Volume;
    }
    /**
     * Устанавливает Volume
     */
    public void setVolume(int value) throws Exception {
        checkLocked();
        m_Volume = value;
    }

    /**
     * Возвращает Price
     */
    public int getPrice() {
        return m_Price;
    }
    /**
     * Устанавливает Price
     */
    public void setPrice(int value) throws Exception{
        checkLocked();
        m_Price = value;
    }

    /**
     * Возвращает SL
     */
    public Double getSLPrice() {
        return m_SLPrice;
    }
    /**
     * Устанавливает SL
     */
    public void setSLPrice(Double value) throws Exception{
        checkLocked();
        m_SLPrice = value;
    }

    /**
     * Возвращает TP
     */
    public Double getTPPrice() {
        return m_TPPrice;
    }
    /**
     * Устанавливает TP
     */
    public void setTPPrice(Double value) throws Exception{
        checkLocked();
        m_TPPrice = value;
    }

    /**
     * Возвращает Duration
     */
    public int getDuration() {
        return m_Duration;
    }
    /**
     * Устанавливает Duration
     */
    public void setDuration(int value) throws Exception{
        checkLocked();
        m_Duration = value;
    }

    /**
     * Возвращает OrderID
     */
    public int getOrderID() {
        return m_OrderID;
    }

    /**
     * Разбирает Delta-пакет
     */
    public void applyDelta(PacketNode node) {
        super.applyDelta(node);

        // Attribute 11 is read as an Integer order number. When it is absent, m_OrderID keeps its
        // last value, which is -1 on a fresh request.
        NodeAttribute attr = node.getAttributes().getNodeAttribute(11);
        if (attr != null) m_OrderID = (Integer)attr.getValue();

        // Attributes 12 and 13 are parsed from their string form, so any value whose text is a
        // number works. An absent one resets the level to 0: a reply with only 12 holding 1.25
        // gives SL 1.25 and TP 0.0.
        attr = node.getAttributes().getNodeAttribute(12);

        if (attr != null) {
            m_SLPrice = Double.parseDouble(attr.getValue().toString());
        } else m_SLPrice = Double.valueOf(0);

        attr = node.getAttributes().getNodeAttribute(13);

        if (attr != null) {
            m_TPPrice = Double.parseDouble(attr.getValue().toString());
        } else m_TPPrice = Double.valueOf(0);

        onComplete();
    }

    /**
     * Возвращает текст запроса
     */
    protected String getCommand() throws Exception {
        // For account 5, action 1, volume 3 and duration 0 the text runs command=limit, account=5,
        // symbol, action=buy, volume=3, price, duration=gtc, then optional sl and tp lines, each
        // ending in CR LF.
        StringBuilder sb = new StringBuilder();
        sb.append("command=limit\r\n");
        if (this.getAccount() == null   ) throw new Exception("account");
        sb.append("account=" + this.getAccount().getId() +   "\r\n");
        if (m_Instrument == null        ) throw new Exception("instrument");
        sb.append("symbol="  + m_Instrument.getName() + "\r\n");
        switch (m_Action)
        {
            case 1:
                sb.append("action=buy\r\n");
                break;
            case -1:
                sb.append("action=sell\r\n");
                break;
            default:
                throw new Exception("action");
        }
        // объем
            if (m_Volume <= 0)
                throw new Exception("volume");
            sb.append("volume=" + m_Volume + "\r\n");

        // цена
            String price = m_Instrument.formatValue(m_Price).replace(",", ".");
            // The instrument's formatValue turns the int price into text, and any comma becomes a
            // dot, so a locale decimal comma never reaches the server.
            sb.append("price=" + price + "\r\n");

        // время сделки
            switch (m_Duration)
            {
                // Duration 0 is sent as gtc and 1 as daily; any other value throws an Exception
                // named duration before any text is returned.
                case 0:
                    sb.append("duration=gtc\r\n");
                    break;
                case 1:
                    sb.append("duration=daily\r\n");
                    break;
                default:
                    throw new Exception("duration");
            }
        // сопутствующие ордера

        if (!Double.isNaN(m_SLPrice)) {

            // SL and TP are primitive doubles that start at 0.0, so a line is written unless the
            // value was set to NaN; a fresh request sends sl=0.0 and tp=0.0.
            String slPrice = Double.toString(m_SLPrice).replace(",", ".");
            sb.append("sl=" + slPrice + "\r\n");
        }
        if (!Double.isNaN(m_TPPrice)) {
            String tpPrice = Double.toString(m_TPPrice).replace(",", ".");
            sb.append("tp=" + tpPrice + "\r\n");
        }
        return sb.toString();
    }

    /**
     * Вызывает событие в ответ
     */
    public void onComplete() {
        // The cast to LimitOrder throws ClassCastException when caller is an OrderChartActivity.
        // Each dispatch has its own try block, so that exception is printed and the other dispatch
        // still runs.
        try{if((LimitOrder) caller != null && !((LimitOrder) caller).isFinishing())
            ((LimitOrder) caller).onComplete(this);}catch(Exception e){e.printStackTrace();}
        try{if((OrderChartActivity) caller != null && !((OrderChartActivity) caller).isFinishing())
            ((OrderChartActivity) caller).onComplete(this);}catch(Exception e){e.printStackTrace();}

    }


}
