/*
 * Typed getters over SharedPreferences, each looking up the base-prefixed key and returning the
 * caller's default when the entry is absent.
 */
package com.cybero.trader.charts.indicators;

import android.content.SharedPreferences;

import com.cybero.trader.charts.ChartPoint;

/**
 * Reads indicator parameters from preferences under the base key. For example, base
 * "CybeRo.SAR" and "Limit" give "CybeRo.SAR.Limit". The key scheme must match
 * ParamsWriter.
 */
public class ParamsReader {

    private SharedPreferences m_Preferences;
    private String m_BaseKey;

    public ParamsReader(SharedPreferences preferences, String baseKey) {

	m_Preferences = preferences;
	m_BaseKey = baseKey;

    }

    private String getKey(String key) {

	return m_BaseKey + "." + key;

    }

    public boolean getBoolean(String key, boolean defValue) {

	return m_Preferences.getBoolean(getKey(key), defValue);

    }

    public float getFloat(String key, float defValue) {

	return m_Preferences.getFloat(getKey(key), defValue);

    }

    public int getInt(String key, int defValue) {

	return m_Preferences.getInt(getKey(key), defValue);

    }

    public String getString(String key, String value) {

	return m_Preferences.getString(getKey(key), value);

    }

    /**
     * A point is stored as two entries, the key plus .time and the key plus .value; a null default
     * counts as time 0 and value 0. The value is read as a float, so it comes back with float
     * precision, e.g. 1.123456789 returns near 1.1234568.
     */
    public ChartPoint getChartPoint(String key, ChartPoint defValue) {

	int time;
	double value;

	if (defValue == null) {

	    time = 0;
	    value = 0;

	} else {

	    time = defValue.getTime();
	    value = defValue.getValue();

	}

	time = m_Preferences.getInt(getKey(key) + ".time", time);
	value = m_Preferences.getFloat(getKey(key) + ".value", (float) value);

	return new ChartPoint(time, value);

    }

    public int getColor(String key, int defValue) {

	int color;

	color = m_Preferences.getInt(getKey(key), defValue);

	return color;
    }

    /**
     * Returns defValue when clazz is null, when the key is missing, or when the trimmed text names
     * no constant of clazz. The name must match exactly, including case.
     */
    public <T extends Enum<T>> T getEnum(String key, Class<T> clazz, T defValue) {

	T e = defValue;

	String str = m_Preferences.getString(getKey(key), null);

	if (clazz != null && str != null) {

	    try {
		e = Enum.valueOf(clazz, str.trim());
	    } catch (IllegalArgumentException ex) {
	    }

	}

	return e;

    }

}
