/*
 * Changes the stop-loss and take-profit of an existing order with an osltp command that names the
 * account and the order number; a null level is left out of the command. The delta reply replaces
 * both levels. onComplete picks the callback screen from the order's kind.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Order;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.LimitOrder;
import com.cybero.trader.ui.MarketOrder;

/**
 * Запрос на изменение SL/TP ордера
 */
public class ModifyOrderRequest extends Request {
    /** Ордер */
    private Order m_Order;

    /** SL */
    private Double m_SLPrice;

    /** TP */
    private Double m_TPPrice;

    /**
     * Возвращает номер ордера и имя инструмента
     */
    public String toString() {
        // Formats as number, dash, name: order 42 on instrument X gives 42-X. An unset order gives
        // an empty string.
        return m_Order == null ? "" : String.format("%d-%s", m_Order.getOrderID(), m_Order.getInstrument().getName());
    }

    /**
     * Возвращает Order
     */
    public Order getOrder() {
        return m_Order;
    }
    /**
     * Устанавливает Order
     */
    public void setOrder(Order value) throws Exception{
        checkLocked();
        m_Order = value;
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
    public void setSLPrice(Double value) throws Exception {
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
     * Разбирает полученный пакет
     */
    public void applyDelta(PacketNode node) {
        super.applyDelta(node);

        // Levels arrive as Integer and are widened to double. An absent one becomes 0.0, not null,
        // so a later getCommand sends it as sl=0.0 or tp=0.0.
        NodeAttribute attr = node.getAttributes().getNodeAttribute(12);
        if (attr != null) {
           m_SLPrice = ((Integer)attr.getValue()).doubleValue();

        }
            else m_SLPrice = 0.0;

        attr = node.getAttributes().getNodeAttribute(13);
        if (attr != null)
        {
            m_TPPrice = ((Integer)attr.getValue()).doubleValue();
        }
            else m_TPPrice = 0.0;

        // Вызвать событие
        onComplete();
    }

    /**
     * Возвращает текст запроса на модификацию ордера SL/TP
     */
    protected String getCommand() throws Exception {
        StringBuilder sb = new StringBuilder();

        sb.append("command=osltp\r\n");
        // Account is checked before order, so when both are missing the Exception is named
        // account.
        if (this.getAccount() == null) throw new Exception("account");
        sb.append("account=" + this.getAccount().getId() + "\r\n");
        if (m_Order == null) throw new Exception("order");
        sb.append("order=" + m_Order.getOrderID() + "\r\n");

        // Double.toString produces the text, so 1.25 is sent as sl=1.25 and a whole 2 as sl=2.0.
        if (m_SLPrice != null) {
            String slPrice = Double.toString(m_SLPrice).replace(",", ".");
            sb.append("sl=" + slPrice + "\r\n");
        }
        if (m_TPPrice != null) {
            String tpPrice = Double.toString(m_TPPrice).replace(",", ".");
            sb.append("tp=" + tpPrice + "\r\n");
        }
        return sb.toString();
    }
    /**
     * Вызывает ответное событие
     */
    public void onComplete() {
        // Kinds 4 and 7 go to a LimitOrder and kind 0 goes to a MarketOrder; any other kind gets
        // no callback.
        if (m_Order.getKind() == 4 || m_Order.getKind() == 7) {
            if ((LimitOrder) caller != null && !((LimitOrder) caller).isFinishing())
                ((LimitOrder) caller).onComplete(this);
        }
        else if (m_Order.getKind() == 0) {
            if ((MarketOrder) caller != null && !((MarketOrder) caller).isFinishing())
                ((MarketOrder) caller).onComplete(this);
        }
    }
}
