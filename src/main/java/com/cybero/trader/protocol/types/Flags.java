package com.cybero.trader.protocol.types;

/**
 * Параметры каналов
 */
public class Flags {
    /** 00000001 - данные с повышенным приоритетом */
    public static final int DataHighPrior = 1;

    /** 00000000 - данные с обычным приоритетом */
    public static final int DataLowPrior = 0;

    /** 10000000 - запрос на открытие канала */
    public static final int OpenChannelQuery = 0x80;

    /** 10000001 - канал открыт */
    public static final int ChannelOpened = 0x81;

    /** 10000010 - остановка канала */
    public static final int StopChannel = 0x82;

    /** PING */
    public static final int PING = 0xFF;
}
