/*
 * Holds the RSI period and line colour and reads and writes them under "Period" and "Color", with
 * defaults 14 and red. It builds a RelativeStrengthIndex from itself and names
 * RelativeStrengthIndexActivity as its editing screen.
 */
package com.cybero.trader.charts.indicators;

import android.graphics.Color;

public class RelativeStrengthIndexSettings extends IndicatorSettings {

  private int m_Period;

  private int m_Color;

  public RelativeStrengthIndexSettings() {
    super("CybeRo.RSI", "Relative Strength Index", false);
  }

  @Override
  protected void onLoad(ParamsReader reader) {
    // Load and save must use the same key names, or saved values fall back to these defaults.
    m_Period = reader.getInt("Period", 14);

    m_Color = reader.getInt("Color", Color.RED);
  }

  @Override
  protected void onSave(ParamsWriter writer) {
    writer.setInt("Period", m_Period);

    writer.setInt("Color", m_Color);
  }

  @Override
  protected Indicator onCreate() {
    return new RelativeStrengthIndex(this);
  }

  public int getPeriod() {
    return m_Period;
  }

  public void setPeriod(int v) {
    m_Period = v;
  }

  public int getColor() {
    return m_Color;
  }

  public void setColor(int v) {
    m_Color = v;
  }
  
  @Override
	protected Class<?> onGetActivityClass() {
		return RelativeStrengthIndexActivity.class;
	}

}
