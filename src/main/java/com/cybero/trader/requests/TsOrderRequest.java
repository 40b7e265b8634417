/*
 * Request that sends a ts command with the account id, the instrument name and a non-negative
 * integer value. applyDelta applies the base attributes and then notifies the calling
 * StopLossActivity.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Instrument;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.StopLossActivity;

public class TsOrderRequest extends Request {
    private Instrument m_Instrument;
    /**
     * Defaults to 0. setValue is the only writer and rejects negatives.
     */
    private int        m_Value;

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

    public int getValue() {
        return m_Value;
    }
    public void setValue(int value) throws Exception{
        checkLocked();
        // Because negatives are refused here, the ts line is always included in the command.
        if (value < 0) throw new Exception("value");
        m_Value    = value;
    }

    @Override
    public void applyDelta(PacketNode packetNode) {
        super.applyDelta(packetNode);
        // The caller is notified after every delta, whatever the state.
        onComplete();
    }

    protected String getCommand() throws Exception {
        StringBuilder cmd = new StringBuilder();
        cmd.append("command=ts\r\n");

        if (getAccount() == null) throw new Exception("account");
        cmd.append("account=" + getAccount().getId() + "\r\n");

        if (m_Instrument == null) throw new Exception("instrument");
        cmd.append("symbol=" + m_Instrument.getName() + "\r\n");

        if (m_Value >= 0) {
            cmd.append("ts=" + m_Value + "\r\n");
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
