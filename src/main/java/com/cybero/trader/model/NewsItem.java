/*
 * One news headline read from a packet node: its id, time, caption, optional URL and the ids of
 * the channels it belongs to.
 */
package com.cybero.trader.model;

import com.cybero.trader.protocol.NodeAttribute;
import com.cybero.trader.protocol.PacketNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class NewsItem {

	private int m_NewsId;
	private Date m_Time;
	private String m_Caption;
	private String m_Url;
	private ArrayList<Integer> m_Channels = new ArrayList<Integer>();

	/**
	 * Attributes 0 to 2 must be present, because their values are read without a check; attribute
	 * 3, the URL, may be absent and then stays null. Each child node with id 1 adds one channel
	 * id, taken from its attribute 0.
	 */
	public NewsItem(PacketNode node) {
		NodeAttribute attr = node.getAttributes().getNodeAttribute(0);
		m_NewsId = (Integer) attr.getValue();
		m_Time = (Date) node.getAttributes().getNodeAttribute(1).getValue();
		m_Caption = (String) node.getAttributes().getNodeAttribute(2)
				.getValue();
		attr = node.getAttributes().getNodeAttribute(3);
		m_Url = attr != null ? (String) attr.getValue() : null;
		for (PacketNode pn : node.getNodes().GetNodesById(1)) {
			attr = pn.getAttributes().getNodeAttribute(0);
			m_Channels.add((Integer) attr.getValue());
		}
	}

	public int getNewsId() {
		return m_NewsId;
	}

	public Date getTime() {
		return m_Time;
	}

	public void setTime(final Date value) {
		m_Time = value;
	}

	public String getCaption() {
		return m_Caption;
	}

	public void setCaption(final String value) {
		m_Caption = value;
	}

	public String getUrl() {
		return m_Url;
	}

	public void setUrl(final String value) {
		m_Url = value;
	}

	public Collection<Integer> getChannels() {
		return m_Channels;
	}


}
