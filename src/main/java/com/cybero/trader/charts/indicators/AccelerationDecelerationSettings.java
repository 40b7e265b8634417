/*
 * Holds the oscillator's up and down pen colours, which are read and written by key through the
 * base settings' reader and writer. It also builds the indicator and names its editor activity.
 */
package com.cybero.trader.charts.indicators;

public class AccelerationDecelerationSettings extends IndicatorSettings
{
	private int m_UPen;
	private int m_DPen;

	public AccelerationDecelerationSettings()
	{
		super("CybeRo.AC","Accelerator Oscillator",false);
	}

	@Override
	protected void onLoad(ParamsReader reader)
	{
		// The second arguments are the fallback colours passed to the reader.
		m_DPen = reader.getInt("DPen", 0xFFFF0000);
		m_UPen = reader.getInt("UPen", 0xFF00FF00);
	}

	@Override
	protected void onSave(ParamsWriter writer)
	{
		writer.setInt("DPen", m_DPen);
		writer.setInt("UPen", m_UPen);
	}

	@Override
	protected Indicator onCreate()
	{
		return new AccelerationDeceleration(this);
	}

	int getDPen() { return m_DPen; }
	void setDPen(int value) { m_DPen = value; }

	int getUPen() { return m_UPen; }
	void setUPen(int value) { m_UPen = value; }

	@Override
	protected Class<?> onGetActivityClass() {
		return AccelerationDecelerationActivity.class;
	}
}
