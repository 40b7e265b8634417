package com.cybero.trader.requests;

/**
 * These are the mode values for MarketOrderRequest. Only Instant (0) makes getCommand add price
 * and slippage.
 */
public abstract class MarketOrderRequestMode {
    /**
     * Мгновенное исполнение: передаются цена и проскальзывание
     */
    public static final int Instant = 0;

    /**
     * Запрос котировки
     */
    public static final int AskQuote = 1;
    /**
     * Запрос цены
     */
    public static final int AskPrice = 2;
    /**
     * Без подтверждения
     */
    public static final int Unattended = 3;

}
