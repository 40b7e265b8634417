/*
 * Keeps the news list and the news channels with their subscription flags, fetching both through
 * call objects run against the trading data object. init requests the channel list and, when
 * enabled, resends subscriptions and asks for old news. The completion callbacks then merge the
 * channel list or replace the news. proceedNews appends items that arrive in packets, and every
 * change to the list ends with a message to the trading object.
 */
package com.cybero.trader.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybero.trader.Data;
import com.cybero.trader.MainService;
import com.cybero.trader.model.calls.GetNewsChannelListCall;
import com.cybero.trader.model.calls.GetOldNewsCall;
import com.cybero.trader.model.calls.SetNewsSubscriptionsCall;
import com.cybero.trader.protocol.DataPacket;
import com.cybero.trader.protocol.PacketNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class News {
	ArrayList<NewsItem> news_list = new ArrayList<NewsItem>();
	private boolean m_Enabled = true;
	private ArrayList<NewsChannel> m_Channels = new ArrayList<NewsChannel>();

	private Context m_Context;

	private Data m_Trader;

	public News(Data trader, MainService mainService) {
		m_Context = mainService.getBaseContext();
		m_Trader = trader;
	}

	public void getOldNews(int timeBack) {
		GetOldNewsCall call = new GetOldNewsCall(this, timeBack);
		call.execute(m_Trader);
	}

	/**
	 * Sorts the stored list in place, newest time first, and returns that same list rather than a
	 * copy.
	 */
	public List<NewsItem> getNewsItems() {

		Collections.sort(news_list, new Comparator<NewsItem>() {
			@Override
			public int compare(NewsItem n1, NewsItem n2) {
				Date d1 = n1.getTime();
				Date d2 = n2.getTime();

				return d2.compareTo(d1);
			}

		});

		return news_list;
	}

	public void init() {
		GetNewsChannelListCall call = new GetNewsChannelListCall(this);
		call.execute(m_Trader);
		if (m_Enabled) {
			renewSubscription();
			getOldNews(1);
		}
	}

	/**
	 * Called by clear, getOldNewsCompleted and proceedNews after each of them changes news_list.
	 */
	private void onReceive() {
		m_Trader.sendMessage(7);
	}

	public void clear() {
		news_list.clear();
		onReceive();
	}

	/**
	 * Replaces the current list with the fetched items rather than adding to it.
	 */
	public void getOldNewsCompleted(final Object sender) {
		GetOldNewsCall call = (GetOldNewsCall) sender;
		if (call != null) {
			if (news_list == null)
				news_list = new ArrayList<NewsItem>();
			news_list.clear();
			for (NewsItem item : call.getItems()) {
				news_list.add(item);
			}
			onReceive();
		}
	}

	/**
	 * Runs only when the call reports error 0. It merges the received channels into m_Channels,
	 * keeping existing objects and removing channels the call no longer returns. Each subscribed
	 * flag is read from shared preferences under the channel name joined with the stored
	 * connection address, and defaults to true.
	 */
	public void getNewsChannelListCallCompleted(final Object sender) {
		GetNewsChannelListCall call = (GetNewsChannelListCall) sender;
		if (call != null && call.getError() == 0) {
			List<NewsChannel> deleted = new ArrayList<NewsChannel>(m_Channels);
			for (NewsChannel channel : call.getItems()) {
				NewsChannel nc = findChannel(channel.getChannelId());
				if (nc != null) {
					deleted.remove(nc);
				} else {
					nc = new NewsChannel(channel.getChannelId());
					m_Channels.add(nc);
				}
				nc.setName(channel.getName());
				SharedPreferences settings = m_Context.getSharedPreferences(
						"CybeRoPrefs", 0);
				// A function call to get a value from
				// SharedPreferences
				String AddresConnection = settings.getString(
						"AddresConnection", null);
				nc.setSubscribe(settings.getBoolean(channel.getName() + AddresConnection, true));
			}

			for (NewsChannel channel : deleted) {
				m_Channels.remove(channel);
			}

			renewSubscription();
		}
	}

	public NewsChannel findChannel(int channelId) {
		NewsChannel result = null;
		for (NewsChannel channel : m_Channels) {
			if (channel.getChannelId() == channelId) {
				result = channel;
				break;
			}
		}
		return result;
	}

	/**
	 * Every known channel is unsubscribed first, so the argument is the complete new set of
	 * subscriptions, not an addition.
	 */
	public void setSubscription(Iterable<NewsChannel> newsChannels) {
		for (NewsChannel channel : m_Channels) {
			channel.setSubscribe(false);
		}

		for (NewsChannel channel : newsChannels) {
			channel.setSubscribe(true);
		}
		if (m_Enabled) {
			renewSubscription();
		}
	}

	/**
	 * Sends all subscribed channels each time, and sends an empty list when none is subscribed.
	 */
	private void renewSubscription() {
		List<NewsChannel> list = new ArrayList<NewsChannel>();
		for (NewsChannel channel : m_Channels) {
			if (channel.isSubscribed())
				list.add(channel);
		}

		SetNewsSubscriptionsCall call = new SetNewsSubscriptionsCall(list);
		call.execute(m_Trader);
	}


	/**
	 * Appends each child node with id 1 as a new item, unlike getOldNewsCompleted, which replaces
	 * the list.
	 */
	public void proceedNews(DataPacket packet) {
		if (news_list == null) {
			news_list = new ArrayList<NewsItem>();
		}
		PacketNode[] nodes = packet.getNodes().GetNodesById(1);
		for (PacketNode node : nodes) {
			NewsItem news = new NewsItem(node);
			news_list.add(news);
		}
		onReceive();
	}

	public Iterable<NewsChannel> getChannels() {
		return m_Channels;
	}

	public void subscribeNewsChannels(int channelId, boolean state) {
		findChannel(channelId).setSubscribe(state);
		renewSubscription();
	}

}
