package com.cybero.trader.protocol.types;

/**
 * Протокольные типы данных
 */
public class DataFormat {
    /** Типы данных */
    public enum AttributeType {
        /** Неизвестный */
        Unknown,

        /** Boolean */
        Boolean,

        /** Int32 */
        Int32,
        
        /** Int64 */
        Int64,

        /** Currency */
        Currency,

        /** Single */
        Single,

        /** Double */
        Double,

        /** DateTime */
        DateTime,

        /** String */
        String,
        
        /** Бинарные данные */
        ByteArray,
        
        /** StringBuilder */
        StringBuilder
    }
}
