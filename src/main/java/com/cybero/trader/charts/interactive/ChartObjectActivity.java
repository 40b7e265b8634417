package com.cybero.trader.charts.interactive;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.cybero.trader.ActivityEx;
import com.cybero.trader.R;

/**
 * Editor of a drawing object's colour, line width and line pattern (and, for the Fibonacci
 * objects, those of the levels). ChartActivity hands the object over in prefs file
 * "SelectedObject" under the object's name; the editor reads it there, writes the edit back on
 * leaving, and ChartActivity applies it when it resumes.
 */
public abstract class ChartObjectActivity extends ActivityEx {

	private Spinner m_ColorSpinner;
	private Spinner m_WidthSpinner;
	private Spinner m_PatternSpinner;
	private Spinner m_FiboColorSpinner;
	private Spinner m_FiboWidthSpinner;
	private Spinner m_FiboPatternSpinner;

	/** The object's name, the key of its fields in "SelectedObject", e.g. "Line". */
	protected abstract String getObjectName();

	/** Reads the object's settings from sp and shows them with showStyle/showFiboStyle. */
	protected abstract void onLoad(SharedPreferences sp);

	/** Stores the shown style into the object's settings and writes them to sp. */
	protected abstract void onSave(SharedPreferences sp);

	/** Whether the object has Fibonacci levels with a style of their own. */
	protected boolean hasFiboLevels() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawobject_activity);
		this.customizeActionBar();
		setTitle(getObjectName());

		m_ColorSpinner = (Spinner) findViewById(R.id.drawobject_color);
		m_WidthSpinner = (Spinner) findViewById(R.id.drawobject_width);
		m_PatternSpinner = (Spinner) findViewById(R.id.drawobject_pattern);
		m_FiboColorSpinner = (Spinner) findViewById(R.id.drawobject_fibo_color);
		m_FiboWidthSpinner = (Spinner) findViewById(R.id.drawobject_fibo_width);
		m_FiboPatternSpinner = (Spinner) findViewById(R.id.drawobject_fibo_pattern);
		findViewById(R.id.drawobject_fibo_group).setVisibility(
				hasFiboLevels() ? View.VISIBLE : View.GONE);

		onLoad(getSharedPreferences("SelectedObject", Context.MODE_PRIVATE));
	}

	@Override
	protected void onPause() {
		super.onPause();
		onSave(getSharedPreferences("SelectedObject", Context.MODE_PRIVATE));
	}

	protected void showStyle(int color, int width, LinePattern pattern) {
		m_ColorSpinner.setSelection(DefaultColor.indexOf(color));
		m_WidthSpinner.setSelection(widthPosition(width));
		m_PatternSpinner.setSelection(LinePattern.indexOf(pattern));
	}

	protected void showFiboStyle(int color, int width, LinePattern pattern) {
		m_FiboColorSpinner.setSelection(DefaultColor.indexOf(color));
		m_FiboWidthSpinner.setSelection(widthPosition(width));
		m_FiboPatternSpinner.setSelection(LinePattern.indexOf(pattern));
	}

	protected int getColor() {
		return DefaultColor.values()[m_ColorSpinner.getSelectedItemPosition()].getColor();
	}

	protected int getLineWidth() {
		return m_WidthSpinner.getSelectedItemPosition() + 1;
	}

	protected LinePattern getLinePattern() {
		return LinePattern.values()[m_PatternSpinner.getSelectedItemPosition()];
	}

	protected int getFiboColor() {
		return DefaultColor.values()[m_FiboColorSpinner.getSelectedItemPosition()].getColor();
	}

	protected int getFiboLineWidth() {
		return m_FiboWidthSpinner.getSelectedItemPosition() + 1;
	}

	protected LinePattern getFiboLinePattern() {
		return LinePattern.values()[m_FiboPatternSpinner.getSelectedItemPosition()];
	}

	/** Spinner position of a line width 1..3. */
	private static int widthPosition(int width) {
		return Math.max(1, Math.min(3, width)) - 1;
	}
}
