/*
 * Models a market order whose send mode decides which fields go out. getCommand always writes
 * account, symbol, volume and target=auto; it adds price only in mode 0 or when the inherited
 * state is 2, and slippage only in mode 0. The server's delta reply refreshes price, bid, ask,
 * order number and SL/TP, and then onComplete notifies a MarketOrder or OrderChartActivity screen.
 * That screen can accept the quoted terms with agree, which resends the built command, or refuse
 * them with decline.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Instrument;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.MarketOrder;
import com.cybero.trader.ui.OrderChartActivity;

/**
 * Запрос на создание рыночного ордера
 */
public class MarketOrderRequest extends Request {
    /** Mode */
    private int m_Mode;
    public int getMode() {
        return m_Mode;
    }
    public void setMode(int value) {
        // A lock failure is printed and the method returns, so the mode is left unchanged; every
        // setter in this class follows this pattern.
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;};
        m_Mode = value;
    }

    /** Инструмент */
    private Instrument m_Instrument;

    /** Действие */
    private int m_Action;

    /** Объем */
    private int m_Volume;

    /** Цена */
    private int m_Price;

    /** Проскальзывание */
    private int m_Slippage;

    /** Bid */
    private int m_Bid;

    /** Ask */
    private int m_Ask;

    /** SL */
    private Integer m_SLPrice = null;

    /** TP */
    private Integer m_TPPrice = null;

    /** OrderID */
    private int m_OrderID = -1;

    /**
     * Возвращает имя инструмента по-умолчанию
     */
    public String toString() {
        return m_Instrument != null ? m_Instrument.getName() : new String();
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
    public void setInstrument(Instrument value) {
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;};
        m_Instrument = value;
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
    public void setVolume(int value) {
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;};
        m_Volume = value;
    }

    /**
     * Возвращает Цену
     */
    public int getPrice() {
        return m_Price;
    }
    /**
     * Устанавливает Цену
     */
    public void setPrice(int value) {
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;};
        m_Price = value;
    }
    /** Свойство Slippage */
    public int getSlippage() {
        return m_Slippage;
    }
    public void setSlippage(int value) {
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;}
        // Negative slippage is clamped to zero, so setSlippage(-5) stores 0 while 10 stays 10.
        m_Slippage = value < 0 ? 0 : value;
    }

    /** Свойство Bid */
    public int getBid() {
        return m_Bid;
    }

    /** Свойство Ask */
    public int getAsk() {
        return m_Ask;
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
    public void setAction(int value) {
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;}
        m_Action = value;
    }

    /**
     * Возвращает SL
     */
    public Integer getSLPrice() {
        return m_SLPrice;
    }
    /**
     * Устанавливает SL
     */
    public void setSLPrice(Integer value) {
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;}
        m_SLPrice = value;
    }

    /**
     * Возвращает TP
     */
    public Integer getTPPrice() {
        return m_TPPrice;
    }
    /**
     * Устанавливает TP
     */
    public void setTPPrice(Integer value) {
        try {checkLocked();} catch (Exception e) {e.printStackTrace(); return;}
        m_TPPrice = value;
    }


    /**
     * Возвращает OrderID
     */
    public int getOrderID() {
        return m_OrderID;
    }

    /**
     * Согласиться с параметрами ордера
     */
    public void agree() throws Exception{
        // The command text is rebuilt from the current fields, including values the last delta
        // reply wrote, such as the price.
        send(getCommand());
    }

    /**
     * Отказаться от параметров ордера
     */
    public void decline() throws Exception{
        // The refusal is a single line with no trailing CR LF.
        send("command=decline");
    }

    /**
     * Разбирает Delta-пакет
     */
    public void applyDelta(PacketNode node){
        super.applyDelta(node);

        // Attributes 8 to 11 fill price, bid, ask and order number as Integers; any absent one
        // keeps its previous value.
        NodeAttribute attr = node.getAttributes().getNodeAttribute(8);
        if (attr != null) m_Price = (Integer)attr.getValue();

        attr = node.getAttributes().getNodeAttribute(9);
        if (attr != null) m_Bid = (Integer)attr.getValue();

        attr = node.getAttributes().getNodeAttribute(10);
        if (attr != null) m_Ask = (Integer)attr.getValue();

        attr = node.getAttributes().getNodeAttribute(11);
        if (attr != null) m_OrderID = (Integer)attr.getValue();

        // SL and TP are set to null when absent, so the next getCommand leaves out their lines. A
        // reply carrying only attribute 12 keeps an SL and drops the TP.
        attr = node.getAttributes().getNodeAttribute(12);
        if (attr != null) {
                                                 m_SLPrice = (Integer)attr.getValue();
        }
            else m_SLPrice = null;

        attr = node.getAttributes().getNodeAttribute(13);
        if (attr != null) {
            m_TPPrice = (Integer)attr.getValue();
        }
            else m_TPPrice = null;

        // Вызов события из пакета Delta
        onComplete();
    }

    /**
     * Возвращает текст запроса на создание ордера
     */
    protected String getCommand() throws Exception {
        // A state of 2 forces the price line even outside mode 0.
        boolean resend = this.getState() == 2;

        StringBuilder sb = new StringBuilder();
        // In mode 0 with account 5, volume 1, action 1 and slippage 3, the text runs
        // command=market, mode=0, account=5, symbol, volume=1, action=buy, target=auto, price,
        // slippage=3, then sl/tp pairs if they are set. Mode 1 with a state other than 2 drops
        // both price and slippage.
        sb.append("command=market\r\n");
        sb.append("mode=" + m_Mode + "\r\n");

        if (this.getAccount() == null) throw new Exception("account");
        sb.append("account=" + this.getAccount().getId() + "\r\n");
        if (m_Instrument      == null) throw new Exception("Instrument");
        sb.append("symbol="    + m_Instrument.getName() + "\r\n");
        if         (m_Volume       <= 0) throw new Exception("Volume");
        sb.append("volume="  + m_Volume + "\r\n");
        // Only 1 and -1 produce an action line; other values send the order without one and raise
        // no error.
        switch (m_Action)
        {
            // Купля
            case 1:
                sb.append("action=buy\r\n");
                break;
            // Продажа
            case -1:
                sb.append("action=sell\r\n");
                break;
        }

        // Построчно добавить параметры к ордеру

        sb.append("target=auto\r\n");


        // цена
        if (m_Mode == 0 || resend) sb.append("price=" + m_Instrument.formatValue(m_Price).replace(",", ".") + "\r\n");

        // проскальзывание
        if (m_Mode == 0) sb.append("slippage=" + Integer.toString(m_Slippage).replace(",", ".") + "\r\n");

        // SL and TP are int prices formatted by the instrument in the same way as the main price,
        // and each is followed by a fixed slippage allowance of 1000.
        if (m_SLPrice != null) {
            sb.append("sl=" + m_Instrument.formatValue(m_SLPrice.intValue()).replace(",", ".") + "\r\n");
            sb.append("slslippage=" + 1000 + "\r\n");
        }

        if (m_TPPrice != null) {
            sb.append("tp=" + m_Instrument.formatValue(m_TPPrice.intValue()).replace(",", ".") + "\r\n");
            sb.append("tpslippage=" + 1000 + "\r\n");
        }
        return sb.toString();
    }

    /**
     * Вызывает ответное событие
     */
    public void onComplete() {
        // Each cast is in its own try block, so when caller is an OrderChartActivity the failed
        // MarketOrder cast is printed and the second dispatch still reaches it.
        try{if((MarketOrder) caller != null && !((MarketOrder) caller).isFinishing())
            ((MarketOrder) caller).onComplete(this);}catch(Exception e){e.printStackTrace();}

        try{if((OrderChartActivity) caller != null && !((OrderChartActivity) caller).isFinishing())
            ((OrderChartActivity) caller).onComplete(this);}catch(Exception e){e.printStackTrace();}
    }
}
