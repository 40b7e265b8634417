/*
 * Asks the server to close a position by sending a market command in mode 3 with an instrument,
 * volume and direction. It then takes the fill price and order number from the delta reply and
 * notifies the Position screen that made the call. getCommand checks account, instrument and
 * volume in that order and throws a plain Exception named after the first one that is missing.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Instrument;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.Position;

/**
 * Запрос на закрытие позиции
 */
public class ClosePositionRequest extends Request {
    /** Инструмент */
    private Instrument m_Instrument;

    /** Объем */
    private int m_Volume;

    /** Цена */
    private int m_Price;

    /** Действие */
    private int m_Action;

    /** OrderID */
    private int m_OrderID = -1;

    /**
     * Возвращает имя инструмента
     */
    public String toString() {
        // An unset instrument gives an empty string, so the request can be printed before it is
        // filled in.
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
        // A checkLocked failure is only printed and the value is written anyway; every setter in
        // this class does the same.
        try {checkLocked();} catch (Exception e) {e.printStackTrace();};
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
        try {checkLocked();} catch (Exception e) {e.printStackTrace();};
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
        try {checkLocked();} catch (Exception e) {e.printStackTrace();};
        m_Price = value;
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
        try {checkLocked();} catch (Exception e) {e.printStackTrace();};
        m_Action = value;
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

        // Attribute 8 carries the price and attribute 11 the order number. An absent attribute
        // keeps the old value, so m_OrderID stays -1 when no number comes back.
        NodeAttribute attr = node.getAttributes().getNodeAttribute(8);
        if (attr != null) m_Price = (Integer)attr.getValue();

        attr = node.getAttributes().getNodeAttribute(11);
        if (attr != null) m_OrderID = (Integer)attr.getValue();

        onComplete();
    }

    /**
     * Возвращает текст запроса
     */
    protected String getCommand() throws Exception {
        if (this.getState() == 2) ;

        StringBuilder sb = new StringBuilder();
        sb.append("command=market\r\n");
        // Mode 3 is the value MarketOrderRequestMode names Unattended.
        sb.append("mode=3\r\n");
        if (this.getAccount() == null) throw new Exception("account");
        sb.append("account=" + this.getAccount().getId() + "\r\n");
        if (m_Instrument == null) throw new Exception("Instrument");
        sb.append("symbol=" + m_Instrument.getName() + "\r\n");
        if (m_Volume <= 0) throw new Exception("Volume");
        sb.append("volume=" + m_Volume + "\r\n");
        // Only 1 and -1 are mapped; any other action adds no action line and raises no error. For
        // account 5, volume 2 and action -1 the text ends with volume=2 and then action=sell, each
        // line closed by CR LF.
        switch (m_Action)
        {
            case 1:
                sb.append("action=buy\r\n");
                break;
            case -1:
                sb.append("action=sell\r\n");
                break;
        }
        return sb.toString();
    }
    /**
     * Вызывает ответное событие
     */
    public void onComplete() {
        if ((Position) caller != null && !((Position) caller).isFinishing())
            ((Position) caller).onComplete(this);
    }
}
