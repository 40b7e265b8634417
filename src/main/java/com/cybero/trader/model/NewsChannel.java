/*
 * A news channel with a fixed id, a display name and a subscribed flag that News sets from
 * preferences or from setSubscription; toString gives the name, which is null until setName runs.
 */
package com.cybero.trader.model;

public class NewsChannel {

	private String m_Name;
	private int m_ChannelId;
	private boolean m_Subscribed;

	public NewsChannel(final int channelId) {
		m_ChannelId = channelId;
	}

	@Override
	public String toString() {
		return m_Name;
	}


	public int getChannelId() {
		return m_ChannelId;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(final String value) {
		m_Name = value;
	}

	public boolean isSubscribed() {
		return m_Subscribed;
	}

	public void setSubscribe(final boolean value) {
		m_Subscribed = value;
	}


}
