/*
 * Request that sets or clears the stop-loss price for one instrument on an account. getCommand
 * builds a psltp command from the account id, the instrument name and an optional sl line.
 * applyDelta first applies the base attributes. It then replaces the price from tag 12 and
 * notifies the calling StopLossActivity.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Instrument;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.StopLossActivity;

public class SlOrderRequest extends Request {
    private Instrument m_Instrument;
    /**
     * Nullable: null means the sl line is left out of the command.
     */
    private Integer    m_SLPrice;

    @Override
    public String toString() {
        return m_Instrument == null ? "" : m_Instrument.getName();
    }

    public Instrument getInstrument() {
        return m_Instrument;
    }
    public void setInstrument(Instrument value) throws Exception {
        checkLocked();
        m_Instrument = value;
    }

    public Integer getSLPrice() {
        return m_SLPrice;
    }
    public void setSLPrice(Integer value) throws Exception{
        checkLocked();
        m_SLPrice    = value;
    }

    @Override
    public void applyDelta(PacketNode packetNode) {
        super.applyDelta(packetNode);

        // tag 12: stop loss price
        NodeAttribute attr = packetNode.getAttributes().getNodeAttribute(12);
        if (attr != null) {
            m_SLPrice = (Integer)attr.getValue();
        } else {
            // A reply without tag 12 clears the price instead of keeping the old one.
            m_SLPrice = null;
        }
        // The caller is notified after every delta, whatever the state.
        onComplete();
    }

    protected String getCommand() throws Exception {
        StringBuilder cmd = new StringBuilder();
        cmd.append("command=psltp\r\n");

        if (getAccount() == null) throw new Exception("account");
        cmd.append("account=" + getAccount().getId() + "\r\n");

        if (m_Instrument == null) throw new Exception("instrument");
        cmd.append("symbol=" + m_Instrument.getName() + "\r\n");

        if (m_SLPrice != null) {
            // Any comma in the formatted price becomes a dot, so "1,2345" is sent as "1.2345".
            cmd.append("sl=" + m_Instrument.formatValue(m_SLPrice).replace(",", ".") + "\r\n");
        }
        return cmd.toString();
    }

    /**
     * The caller must be a StopLossActivity. Nothing happens when there is no caller or the
     * activity is finishing.
     */
    public void onComplete() {
        if (caller == null) return;
        if (((StopLossActivity)caller).isFinishing()) return;
        ((StopLossActivity)caller).onComplete(this);
    }
}
