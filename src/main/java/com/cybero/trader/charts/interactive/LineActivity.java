package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;

/** Editor of a Line's colour, width and pattern; the rest of its settings is kept as it is. */
public class LineActivity extends ChartObjectActivity {

	private final LineSettings m_Settings = new LineSettings();

	@Override
	protected String getObjectName() {
		return "Line";
	}

	@Override
	protected void onLoad(SharedPreferences sp) {
		m_Settings.load(sp, getObjectName());
		showStyle(m_Settings.getColor(), m_Settings.getLineWidth(), m_Settings.getLinePattern());
	}

	@Override
	protected void onSave(SharedPreferences sp) {
		m_Settings.setColor(getColor());
		m_Settings.setLineWidth(getLineWidth());
		m_Settings.setLinePattern(getLinePattern());
		m_Settings.save(sp, getObjectName());
	}
}
