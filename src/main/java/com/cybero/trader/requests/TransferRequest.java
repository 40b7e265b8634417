/*
 * Request that moves an amount from the request's account (the source) to a target account.
 * getCommand checks the source, the target and a positive amount, then writes the amount with two
 * decimals and a dot separator. Every applyDelta notifies the calling Transfer screen.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Account;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.Transfer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TransferRequest extends Request {
    private Account    m_Target;
    private BigDecimal m_Value;

    /**
     * Formats with exactly n fraction digits, no grouping and a dot separator, so
     * formatDouble(1234.5, 2) gives "1234.50".
     */
    public String formatDouble(double d, int n) {
        DecimalFormat leftFormat = new DecimalFormat();
        leftFormat.setMinimumFractionDigits(n);
        leftFormat.setMaximumFractionDigits(n);
        leftFormat.setGroupingUsed(false);
        DecimalFormatSymbols symbols = leftFormat.getDecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        leftFormat.setDecimalFormatSymbols(symbols);
        return leftFormat.format(d);
    }

    @Override
    public void applyDelta(PacketNode packetNode) {
        super.applyDelta(packetNode);
        onComplete();
    }

    @Override
    protected String getCommand() throws Exception {
        StringBuilder cmd = new StringBuilder();
        cmd.append("command=transfer\r\n");

        if (getAccount() == null) throw new Exception("account");
        cmd.append("source=" + getAccount().getId() + "\r\n");

        if (m_Target == null) throw new Exception("target");
        cmd.append("target=" + m_Target.getId() + "\r\n");

        // The amount must be set before posting. Zero and negative amounts are rejected.
        if (m_Value.signum() <= 0) throw new Exception("value");
        // The amount is converted to double before formatting, so 12.5 is sent as "12.50".
        cmd.append("volume=" + formatDouble(m_Value.doubleValue(),2) + "\r\n");

        return cmd.toString();
    }

    /**
     * The caller must be a Transfer. Nothing happens when there is no caller or it is finishing.
     */
    public void onComplete() {
        if (caller == null) return;
        if (((Transfer)caller).isFinishing()) return;
        ((Transfer)caller).onComplete(this);
    }

    public Account getTarget() { return m_Target; }
    public void setTarget(Account value) throws Exception{
        checkLocked();
        m_Target = value;
    }

    public BigDecimal getValue() { return m_Value; }
    public void setValue(BigDecimal value) throws Exception{
        checkLocked();
        m_Value = value;
    }
}
