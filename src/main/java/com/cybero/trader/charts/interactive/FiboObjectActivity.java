/*
 * Loads the named object's settings from the preferences and fills both spinner groups, one for
 * the main line and one for the levels. On save, it copies all six spinner values back before
 * writing.
 */
package com.cybero.trader.charts.interactive;

import android.content.SharedPreferences;

/**
 * Editor of a Fibonacci object (FiboLine, FiboFan, FiboArc): the main line's style and the
 * levels' style, kept in FiboObjectSettings.
 */
public abstract class FiboObjectActivity extends ChartObjectActivity {

	private final FiboObjectSettings m_Settings = new FiboObjectSettings();

	@Override
	protected boolean hasFiboLevels() {
		// Makes the base class show the level spinners, which showFiboStyle and the getFibo
		// getters depend on.
		return true;
	}

	@Override
	protected void onLoad(SharedPreferences sp) {
		m_Settings.load(sp, getObjectName());
		showStyle(m_Settings.getColor(), m_Settings.getLineWidth(), m_Settings.getLinePattern());
		showFiboStyle(m_Settings.getFiboColor(), m_Settings.getFiboLineWidth(),
				m_Settings.getFiboLinePattern());
	}

	@Override
	protected void onSave(SharedPreferences sp) {
		m_Settings.setColor(getColor());
		m_Settings.setLineWidth(getLineWidth());
		m_Settings.setLinePattern(getLinePattern());
		m_Settings.setFiboColor(getFiboColor());
		m_Settings.setFiboLineWidth(getFiboLineWidth());
		m_Settings.setFiboLinePattern(getFiboLinePattern());
		// All six setters run before save, so that one write stores the whole edit.
		m_Settings.save(sp, getObjectName());
	}
}
