/*
 * App-wide keys and IDs as compile-time constants; being static final strings and ints, they are
 * inlined into each class that uses them at compile time.
 */
package com.cybero.trader;

/***
 * Этот класс содержит глобальные константы, которые используются мобильным приложением.
 */

public final class Globals {
    public static final String APP_ID = "YOUR_ANALYTICS_TRACKING_ID";
    public static final String KALITA_YOUTUBE_CHANNEL_NAME = "ExampleChannel";
    public static final String PREFS_NAME = "CybeRoPrefs";
    public static final String SENT_TOKEN_TO_DEMO = "sentTokenToDemo";
    public static final String SENT_TOKEN_TO_REAL = "sentTokenToReal";
    public static final String YandexMetricaAPI_Key = "YOUR_YANDEX_METRICA_API_KEY";
    /**
     * Two different values so the ongoing and the default notification can be posted, updated or
     * cancelled independently.
     */
    public static final int ONGOING_NOTIFICATION_ID = 0;
    public static final int DEFAULT_NOTIFICATION_ID = 1;
    public static final String GCM_TOKEN = "GCM_TOKEN";
}
