/*
 * Typed setters that write into a SharedPreferences editor under the base key plus a dot plus the
 * name, the same scheme ParamsReader reads. Each setter commits at once, so every call is a
 * synchronous write.
 */
package com.cybero.trader.charts.indicators;

import android.content.SharedPreferences;

import com.cybero.trader.charts.ChartPoint;

public class ParamsWriter {

    private SharedPreferences.Editor m_Editor;
    private String m_BaseKey;

    public ParamsWriter(SharedPreferences.Editor editor, String baseKey) {

	m_Editor = editor;
	m_BaseKey = baseKey;

    }

    private String getKey(String key) {

	return m_BaseKey + "." + key;

    }

    public void setBoolean(String key, boolean value) {

	m_Editor.putBoolean(getKey(key), value);
	m_Editor.commit();

    }

    public void setFloat(String key, float value) {

	m_Editor.putFloat(getKey(key), value);
	m_Editor.commit();

    }

    public void setInt(String key, int value) {

	m_Editor.putInt(getKey(key), value);
	m_Editor.commit();

    }

    public void setString(String key, String value) {

	m_Editor.putString(getKey(key), value);
	m_Editor.commit();

    }

    /**
     * Splits the point into .time and .value entries and narrows the value to float to match
     * getChartPoint.
     */
    public void setChartPoint(String key, ChartPoint value) {

	m_Editor.putInt(getKey(key) + ".time", value.getTime());
	m_Editor.putFloat(getKey(key) + ".value", (float) value.getValue());
	m_Editor.commit();

    }

    public void setColor(String key, int value) {

	m_Editor.putInt(getKey(key), value);
	m_Editor.commit();

    }

    public void setEnum(String key, Enum<?> value) {

	// ParamsReader.getEnum parses this with Enum.valueOf, so the pair round-trips only when
	// toString returns the constant's name.
	String str = value.toString();
	m_Editor.putString(getKey(key), str);
	m_Editor.commit();

    }

}
