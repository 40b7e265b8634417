/*
 * Describes one available indicator by its key, display name, embedded flag and enabled state.
 * Subclasses supply hooks to create the Indicator, name its settings activity, and load or save
 * their own parameters. CreateIndicators builds one instance of each known settings class in a
 * fixed order. load and save store the enabled flag under the key and hand the subclass hooks a
 * reader or writer tied to that key.
 */
package com.cybero.trader.charts.indicators;

import android.content.SharedPreferences;

import java.util.ArrayList;

public abstract class IndicatorSettings {

	public static IndicatorSettings[] CreateIndicators() {
		final ArrayList<IndicatorSettings> al = new ArrayList<IndicatorSettings>();
		al.add(new AccelerationDecelerationSettings());
		al.add(new AlligatorSettings());
		al.add(new AverageDirectionalMovementIndexSettings());
		al.add(new AverageTrueRangeSettings());
		al.add(new AwesomeOscillatorSettings());
		al.add(new BearsPowerSettings());
		al.add(new BollingerBandsSettings());
		al.add(new BullsPowerSettings());
		al.add(new ClosePriceSettings());
		al.add(new CommodityChannelIndexSettings());
		al.add(new DeMarkerSettings());
		al.add(new EnvelopesSettings());
		al.add(new ForceIndexSettings());
		al.add(new FractalsSettings());
		al.add(new MACDSettings());
		al.add(new MarketFacilitationIndexSettings());
		al.add(new MomentumSettings());
		al.add(new MoneyFlowIndexSettings());
		al.add(new MovingAveragesSettings());
		al.add(new MovingAveragesSettings2());
		al.add(new MovingAveragesSettings3());
		al.add(new OnBalanceVolumeSettings());
		al.add(new ParabolicSettings());
		al.add(new RateOfChangeSettings());
		al.add(new RelativeStrengthIndexSettings());
		al.add(new RelativeVigorIndexSettings());
		al.add(new StandardDeviationSettings());
		al.add(new StochasticOscillatorSettings());
		al.add(new StochasticRSISettings());
		al.add(new SupportLineSettings());
		al.add(new UltimateOscillatorSettings());
		al.add(new VolumeSettings());
		al.add(new WilliamsPercentRangeSettings());
		return al.toArray(new IndicatorSettings[0]);
	}

	protected abstract Indicator onCreate();

	protected abstract Class<?> onGetActivityClass();

	private String m_Name;
	private String m_Key;
	private boolean m_Enabled = false;
	private boolean m_Embedded;

	@Override
	public String toString() {
		return m_Name;
	}

	protected IndicatorSettings(final String key, final String name, final boolean embedded) {
		m_Name = name;
		m_Key = key;
		m_Embedded = embedded;
	}

	public boolean getEmbedded() {
		return m_Embedded;
	}

	public String getName() {
		return m_Name;
	}

	public boolean getEnabled() {
		return m_Enabled;
	}

	public void setEnabled(final boolean value) {
		m_Enabled = value;
	}

	protected void onLoad(final ParamsReader reader) {
	}

	protected void onSave(final ParamsWriter writer) {
	}

	public final void load(final SharedPreferences sp) {
		// Enabled defaults to false when the key is absent.
		m_Enabled = sp.getBoolean(m_Key, false);
		final ParamsReader reader = new ParamsReader(sp, m_Key);
		onLoad(reader);
	}

	public final void save(final SharedPreferences.Editor editor) {
		editor.putBoolean(m_Key, m_Enabled);
		final ParamsWriter writer = new ParamsWriter(editor, m_Key);
		onSave(writer);
		// Commits after the subclass has written its parameters, so callers need not commit
		// themselves.
		editor.commit();
	}

	public final Indicator create() {
		final Indicator i = onCreate();
		// Sets the key on every created Indicator; the indicator's toString returns it.
		i.setKey(m_Key);
		return i;
	}

	public final Class<?> getActivityClass() {
		return onGetActivityClass();
	}
	
}
