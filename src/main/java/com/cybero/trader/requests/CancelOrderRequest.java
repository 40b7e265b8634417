/*
 * Builds the text of an order-cancel command from a stored Order and passes the result to the
 * screen that started the request once the server's delta reply has been applied. The order's kind
 * picks that screen: kinds 4 and 7 go to a LimitOrder, kind 0 goes to a MarketOrder, and any other
 * kind gets no callback.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Order;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.LimitOrder;
import com.cybero.trader.ui.MarketOrder;

/**
 * Запрос на удаление ордера
 */
public class CancelOrderRequest extends Request {
    /** Ордер*/
    private Order m_Order;

    /**
     * Возвращает Order
     */
    public Order getOrder() {
        return m_Order;
    }

    /**
     * Устанавливает Order
     */
    public void setOrder(Order value) {
        // If checkLocked throws, the exception is only printed and the order is still assigned.
        try {checkLocked();} catch (Exception e) {e.printStackTrace();};
        m_Order = value;
    }

    /**
     * Возвращает текст запроса на удаление ордера
     */
    protected String getCommand() {
        StringBuilder sb = new StringBuilder();
        sb.append("command=cancel\r\n");

        if (m_Order == null) throw new NullPointerException("order");
        sb.append("order=" + m_Order.getOrderID() + "\r\n");
        // The account comes from the order itself, not from the request's own account.
        if (m_Order.getAccount() == null) throw new NullPointerException("account");
        sb.append("account=" + m_Order.getAccount().getId() + "\r\n");

        return sb.toString();
    }

    /**
     * Разбирает Delta-пакет с ответом на запрос
     */
    public void applyDelta(PacketNode node) {
        super.applyDelta(node);
        onComplete();
    }
    public void onComplete() {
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
