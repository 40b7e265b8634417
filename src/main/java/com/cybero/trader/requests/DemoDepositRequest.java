/*
 * Requests a credit to a demo account. The constructor fixes the account and the amount,
 * getCommand writes them as three CR LF lines, and the delta reply triggers the Replenish screen's
 * callback.
 */
package com.cybero.trader.requests;

import com.cybero.trader.model.Account;
import com.cybero.trader.protocol.PacketNode;
import com.cybero.trader.ui.Replenish;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Запрос на зачисление средств на демо-счет
 */
public class DemoDepositRequest extends Request {
    /** Сумма зачисления */
    private BigDecimal m_Deposit;

    /**
     * Конструктор. NULL-счет исключительная ситуация
     */
    public DemoDepositRequest(Account account, BigDecimal deposit) throws Exception{
        if (account == null) throw new Exception("account");
        setAccount(account);
        m_Deposit = deposit;
    }
    /**
     * Форматированный вывод числа с точкой
     */
    public String formatDouble(double d, int dz) {
        // Fixed fraction digits, no grouping and a dot separator give text that does not depend on
        // the locale: formatDouble(1234.5, 2) returns 1234.50, not a grouped or comma form.
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(dz);
        df.setMaximumFractionDigits(dz);
        df.setGroupingUsed(false);
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return df.format(d);
    }
    /**
     * Разбирает Delta-пакет
     */
    public void applyDelta(PacketNode node) {
        super.applyDelta(node);
        onComplete();
    }
    /**
     * Возвращает текст запроса на зачисление
     */
    protected String getCommand() {
        // For account 7 and a deposit of 100 the result is command=demodeposit, account=7,
        // volume=100.00, each ending in CR LF. The amount is converted to double before it is
        // formatted.
        String s = "account=" + Integer.toString(this.getAccount().getId()) + "\r\n";
        String s1 = "volume=" + formatDouble(m_Deposit.doubleValue(), 2) + "\r\n";
        return "command=demodeposit\r\n" + s + s1;
    }

    /** Сумма */
    public BigDecimal getDeposit() {
        return m_Deposit;
    }
    /**
     * Вызывает событие между клиентом и сервером
     */
    public void onComplete() {
        if ((Replenish) caller != null && !((Replenish) caller).isFinishing())
            ((Replenish) caller).onComplete(this);
    }
}
