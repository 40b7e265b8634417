package com.cybero.trader.protocol.types;

/**
 * Типы пакетов
 */
public abstract class DataPacketTypes {
    /** Пакет инициализации */
    public static final int INIT = 0;

    /** Пакет авторизации */
    public static final int LOGIN = 1;

    /** Пакет обновления инструментов */
    public static final int UPDATE_INSTRUMENTS = 2;

    /** Пакет конца рукопожатия */
    public static final int END_OF_HANDSHAKE = 3;

    /** Дельта */
    public static final int DELTA = 100;

    /** Chart */
    public static final int CHART = 101;

    /** Почта */
    public static final int MAIL = 103;

    /** Новости */
    public static final int NEWS = 104;

    /** Вызов */
    public static final int ON_CALL = 0xFE;

    /** Пакет PING */
    public static final int PING = 0xFF;
}
