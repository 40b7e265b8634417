/*
 * Request that sets or clears the take-profit price for one instrument on an account. It sends the
 * same psltp command as the stop-loss request, but with a tp line. applyDelta applies the base
 * attributes, then replaces the price from tag 13 and notifies the calling TakeProfitActivity.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Instrument;
import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.TakeProfitActivity;

public class TpOrderRequest extends Request {
    private Instrument m_Instrument;
    /**
     * Nullable: null means the tp line is left out of the command.
     */
    private Integer    m_TPPrice;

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

    public Integer getTPPrice() {
        return m_TPPrice;
    }
    public void setTPPrice(Integer value) throws Exception{
        checkLocked();
        m_TPPrice    = value;
    }

    @Override
    public void applyDelta(PacketNode packetNode) {
        super.applyDelta(packetNode);

        // tag 13: take profit price
        NodeAttribute attr = packetNode.getAttributes().getNodeAttribute(13);
        if (attr != null) {
            m_TPPrice = (Integer)attr.getValue();
        } else {
            // A reply without tag 13 clears the price instead of keeping the old one.
            m_TPPrice = null;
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

        if (m_TPPrice != null) {
            // Any comma in the formatted price becomes a dot, so "1,2345" is sent as "1.2345".
            cmd.append("tp=" + m_Instrument.formatValue(m_TPPrice).replace(",", ".") + "\r\n");
        }
        return cmd.toString();
    }

    /**
     * The caller must be a TakeProfitActivity. Nothing happens when there is no caller or the
     * activity is finishing.
     */
    public void onComplete() {
        if (caller == null) return;
        if (((TakeProfitActivity)caller).isFinishing()) return;
        ((TakeProfitActivity)caller).onComplete(this);
    }
}
